/*
 * Binds each waiting waybill entry to a row showing the driver, waybill number, time waited,
 * plate, car types and last known location. getView inflates a row once, caches its child views in
 * a HodlerView stored as the view's tag, and reuses them when the list recycles that view. A row
 * click and the confirm button both post message 1 with the row position to the handler given at
 * construction. The call button opens a phone dialog, and the location area opens the entry's
 * location URL in a web page. setList must be called before the adapter is queried, since getCount
 * reads the list directly.
 */
package com.meldaria.freight.shipper.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.DateUtils;
import com.meldaria.freight.shipper.utlis.DialogHint;
import com.meldaria.freight.shipper.vo.WaitVo;

import java.util.List;

/**
 * @Description: 等待板块等应货adapter
 */
public class WaitAdapter extends BaseAdapter {
    private Context context;
    private List<WaitVo.Wait> list;
    private Handler handler;
    /**
     * Holder of the row currently being bound; it is reassigned on every getView call, so it is
     * only meaningful within that call.
     */
    private HodlerView hodler;

    /**
     * Caches the child views of one inflated row so findViewById runs only when the row is first
     * created.
     */
    private class HodlerView {
        TextView wait_person;// 司机
        LinearLayout layout_7;
        TextView waite_wayNum;// 运单编号
        TextView waite_date;// 已等待
        TextView waite_IDcard;// 车牌
        TextView waite_hasCar;// 车类型
        TextView waite_address;// 地址
        TextView waite_time;// 地址上传时间
        Button waite_call;// 拨打电话
        ImageView wait_isAuth;// 是否认证
        Button waite_ok;// 确认
        RelativeLayout waite_location;// 获取实时位置
    }

    public WaitAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void setList(List<WaitVo.Wait> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            hodler = new HodlerView();
            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_wait_waybi2, null);
            hodler.wait_person = (TextView) convertView
                    .findViewById(R.id.wait_person);
            hodler.layout_7 = (LinearLayout) convertView
                    .findViewById(R.id.layout_7);
            hodler.waite_wayNum = (TextView) convertView
                    .findViewById(R.id.waite_wayNum);
            hodler.waite_date = (TextView) convertView
                    .findViewById(R.id.waite_date);
            hodler.waite_IDcard = (TextView) convertView
                    .findViewById(R.id.waite_IDcard);
            hodler.waite_hasCar = (TextView) convertView
                    .findViewById(R.id.waite_hasCar);
            hodler.waite_address = (TextView) convertView
                    .findViewById(R.id.waite_address);
            hodler.waite_time = (TextView) convertView
                    .findViewById(R.id.waite_time);
            hodler.waite_call = (Button) convertView
                    .findViewById(R.id.waite_call);
            hodler.wait_isAuth = (ImageView) convertView
                    .findViewById(R.id.wait_isAuth);
            hodler.waite_ok = (Button) convertView.findViewById(R.id.waite_ok);
            hodler.waite_location = (RelativeLayout) convertView
                    .findViewById(R.id.waite_location);
            // Storing the holder as the tag lets a recycled convertView skip all the lookups in
            // the else branch.
            convertView.setTag(hodler);
        } else {
            hodler = (HodlerView) convertView.getTag();
        }
        String isAush = list.get(position).getIsAuth();
        // The badge is hidden for "0" and shown for "1"; any other value leaves its visibility as
        // it already was.
        if ("0".equals(isAush))
            hodler.wait_isAuth.setVisibility(View.GONE);
        if ("1".equals(isAush))
            hodler.wait_isAuth.setVisibility(View.VISIBLE);
        hodler.wait_person.setText(list.get(position).getHaulierName());
        hodler.waite_wayNum.setText(list.get(position).getWaybillNo());
        // The waited text is whatever DateUtils.daysBetween returns for the entry's creation time.
        hodler.waite_date.setText(DateUtils.daysBetween(list.get(position)
                .getCreateTime()));// 等待发布时间
        /**
         * 常用车牌和车车类型
         */
        String IDcard = list.get(position).getIdCarNo();
        hodler.waite_IDcard.setText(IDcard);
        String[] ss = list.get(position).getCarTypeName();
        // count is the slot of the next name within a group of three; null entries and the literal
        // "null" are skipped without advancing it. Names in slots one and two get three trailing
        // spaces. The third closes the group: if the array has more than three entries it gets a
        // line break and count restarts, otherwise it is appended bare. ["A","B","C"] gives "A   B
        // C", and ["A","B","C","D"] gives "A   B   C\nD   ".
        int count = 1;
        String carName = "";
        if (ss != null) {
            for (int i = 0; i < ss.length; i++) {
                if (ss[i] == null || "null".equals(ss[i])) {
                    continue;
                }
                if (count == 3) {
                    if (ss.length > 3) {
                        carName += ss[i] + "\n";
                        count = 1;
                        continue;
                    }
                    carName += ss[i];
                    continue;
                }
                count++;
                carName += ss[i] + "   ";
            }
            for (String str : list.get(position).getCarTypeName()) {
            }
        }
        hodler.waite_hasCar.setText(carName);
        /**
         * 地址和上传时间
         */
        String address = list.get(position).getLocationName();
        // Null, empty and the literal "null" all count as no address; in that case the fallback
        // text is shown and both the time row and the location area are hidden.
        if (address != null && !"".equals(address) && !"null".equals(address)) {
            hodler.waite_address.setText(address);
            String time = DateUtils.daysBetween(list.get(position)
                    .getLocateTime());// 位置定位时间
            // The time row and the clickable location area appear only when both the address and a
            // usable time text are present.
            if (time != null && !"".equals(time) && !"null".equals(time)) {
                hodler.waite_time.setText(time);
                hodler.layout_7.setVisibility(View.VISIBLE);
                hodler.waite_location.setVisibility(View.VISIBLE);// 实时位置可点击
            } else {
                hodler.layout_7.setVisibility(View.GONE);
                hodler.waite_location.setVisibility(View.GONE);// 实时位置不可点击
            }
        } else {
            hodler.waite_address.setText("未开启定位");
            hodler.layout_7.setVisibility(View.GONE);
            hodler.waite_location.setVisibility(View.GONE);// 实时位置不可点击
        }
        /**
         * 拨打电话
         */
        hodler.waite_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is read from the list when the click happens, using the final
                // position captured by this listener.
                DialogHint.showMobileDialog(
                        context,
                        list.get(position).getHaulierPhone());
            }
        });
        /**
         * 最近位置
         */
        hodler.waite_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = list.get(position).getLocationUrl();
                // A missing, empty or "null" URL makes the click do nothing.
                if (url != null && !"".equals(url) && !"null".equals(url))
                    BaseDataUtils.openWeb(context, "最近位置", url, false, true);
            }
        });
        /**
         * 跳转运单详情
         */
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message what is 1, the row position goes in arg1 and arg2 is set to -1.
                handler.sendMessage(handler.obtainMessage(1, position, -1));
            }
        });
        /**
         * 跳转运单详情
         */
        hodler.waite_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same message as a row click, so the handler cannot tell the two apart.
                handler.sendMessage(handler.obtainMessage(1, position, -1));
            }
        });
        return convertView;
    }
}
