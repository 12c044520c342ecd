/*
 * Binds grab-order waybill entries to rows showing the info text, the total distance and how many
 * drivers have grabbed the order. Rows are inflated once, and their views are cached in a
 * HodlerView kept as the view's tag. A row click posts message 1 carrying the entry's info id to
 * the handler given at construction. setList must be called before the adapter is used.
 */
package com.meldaria.freight.shipper.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.vo.WaitWayBiVo;

import java.util.List;

/**
 * @Description: 等待板块抢单adapter
 */
public class WaitWayBiAdapter extends BaseAdapter {
    private Context context;
    private List<WaitWayBiVo.WaitWayBi> list;
    private Handler handler;
    private HodlerView hodler;

    /**
     * Caches one row's three text views so that recycled rows skip findViewById.
     */
    private class HodlerView {
        TextView wait_info;// 类型
        TextView wait_kilometers;// 运单公里数
        TextView wait_person;// 抢单人数
    }

    public WaitWayBiAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void setList(List<WaitWayBiVo.WaitWayBi> list) {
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
                    .inflate(R.layout.item_wait_waybi, null);
            hodler.wait_kilometers = (TextView) convertView
                    .findViewById(R.id.wait_kilometers);
            hodler.wait_info = (TextView) convertView
                    .findViewById(R.id.wait_info);
            hodler.wait_person = (TextView) convertView
                    .findViewById(R.id.wait_person);
            convertView.setTag(hodler);
        } else {
            // A recycled row returns the holder stored by setTag when the row was first inflated.
            hodler = (HodlerView) convertView.getTag();
        }
        hodler.wait_info.setText(list.get(position).getInfoContent());
        hodler.wait_kilometers.setText("共" + list.get(position).getDistance()
                + "公里");
        String num = list.get(position).getTotalNum();
        // A null or empty count becomes "", so the text shows no number instead of "null".
        if (num == null || "".equals(num)) {
            num = "";
        }
        // The text goes through Html.fromHtml, so any markup inside it is rendered rather than
        // shown literally.
        hodler.wait_person.setText(Html.fromHtml("共" + num + "个司机抢单"));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the waiting list, the message object here is the entry's info id, not the
                // row position.
                handler.sendMessage(handler.obtainMessage(1, list.get(position).getInfoId()));
            }
        });
        return convertView;
    }
}
