/*
 * Fills item_options rows from a list of BackCars.source records. Each row shows car length, car
 * number with contact name, type, load weight, publish age, route, a status label and a type-based
 * car image. The list comes in through setList and is read by position on every bind, so it must
 * be set before the adapter serves rows. The row body and the edit label both launch
 * UpdateOptionsActivity with the tapped record, and the result is delivered to the hosting
 * Activity. The share label opens a SharePopupWindow with a text built from the record.
 */
package com.meldaria.freight.shipper.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.UpdateOptionsActivity;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.DateUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ImageResourceUtils;
import com.meldaria.freight.shipper.view.SharePopupWindow;
import com.meldaria.freight.shipper.vo.BackCars;

import java.util.List;

public class ShowOptionsAdapter extends BaseAdapter {
    /**
     * An Activity is required, not just a Context, so that startActivityForResult is available to
     * the click handlers.
     */
    private Activity context;
    /**
     * The same list object the caller passed in, not a copy; it is null until setList runs.
     */
    private List<BackCars.source> list;

    public ShowOptionsAdapter(Activity context) {
        this.context = context;
    }

    public void setList(List<BackCars.source> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // Size of the supplied list; calling this before setList throws NullPointerException.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; getView reads records from the list by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHelper vh = null;
        // Inflation and the findViewById lookups run only for a new row; a recycled row gets its
        // holder back from the tag.
        if (convertView == null) {
            vh = new viewHelper();
            // No parent is passed, so the root's layout_ attributes are not applied against the
            // list.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_options, null);
            vh.back_length = (TextView) convertView
                    .findViewById(R.id.backcar_length);
            vh.back_number = (TextView) convertView
                    .findViewById(R.id.backcar_number);
            vh.back_lin2 = (TextView) convertView.findViewById(R.id.back_lin2);
            vh.back_type = (TextView) convertView.findViewById(R.id.backcar_type);
            vh.back_weight = (TextView) convertView
                    .findViewById(R.id.backcar_weight);
            vh.backcar_time = (TextView) convertView
                    .findViewById(R.id.backcar_time);
            vh.departure_place = (TextView) convertView.findViewById(R.id.departure_place);
            vh.back_update = (TextView) convertView
                    .findViewById(R.id.backcar_update);
            vh.backcar_share = (TextView) convertView.findViewById(R.id.backcar_share);
            vh.backcar_image = (ImageView) convertView.findViewById(R.id.backcar_image);
            vh.back_rel = (LinearLayout) convertView.findViewById(R.id.backcar_mainrel);
            convertView.setTag(vh);
        } else {
            vh = (viewHelper) convertView.getTag();
        }
        String lenght = list.get(position).getCarLength();
        // The raw length is passed with the fallback text 车长不详 (length unknown) and the unit 米
        // (metres) to BaseDataUtils.setInfoToPoint, and the result is shown unchanged.
        lenght = BaseDataUtils.setInfoToPoint(lenght, "车长不详", "米");
        vh.back_length.setText(lenght);
        String person = list.get(position).getLinkMan();
        // A null or empty contact shows the car number alone; otherwise the row shows the number,
        // four spaces, then the name.
        if (person == null || "".equals(person)) {
            vh.back_number.setText(list.get(position).getCarNo());
        } else {
            vh.back_number.setText(list.get(position).getCarNo()
                    + "    " + person);
        }
        vh.back_type.setText(list.get(position).getCarTypeName());
        String weight = list.get(position).getLoadWeight();
        weight = BaseDataUtils.setInfoToPoint(weight);
        // Unknown weight is detected only by the formatted value equalling "0"; any other value is
        // wrapped, e.g. 20 becomes 载20吨 (loads 20 tonnes).
        if ("0".equals(weight)) {
            vh.back_weight.setText("载重不详");
        } else {
            vh.back_weight.setText("载" + weight + "吨");
        }

        // Every field is set again on each bind because a recycled row keeps the text of its
        // previous record.
        vh.backcar_time.setText(DateUtils.daysBetween(list.get(position).getPublishTime()));
        // Without a destination the route reads the origin followed by "-->" and nothing else.
        if (list.get(position).getToPlace() == null || "".equals(list.get(position).getToPlace())) {
            vh.departure_place.setText(list.get(position).getFromPlace() + "-->");
        } else {
            vh.departure_place.setText(list.get(position).getFromPlace() + "-->" + list.get(position).getToPlace());
        }
        // Status "3" shows 已发布 (published) and anything else 已关闭 (closed); the edit label reads 修改
        // (edit) in both cases.
        if (list.get(position).getStatus().equals("3")) {
            vh.back_lin2.setText("已发布");
            vh.back_update.setText(" 修改");
        } else {
            vh.back_lin2.setText("已关闭");
            vh.back_update.setText(" 修改");
        }
        // The picture is chosen from the car type through ImageResourceUtils.
        ImageResourceUtils.setCarImage(vh.backcar_image, list.get(position).getCarType());
        list.get(position).getCarPhoto();
        //跳转到修改界面
        vh.back_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackCars.source s = list.get(position);
                Intent intent = new Intent(context, UpdateOptionsActivity.class);
                // The record goes in the "publish_again" extra, which needs a Serializable or
                // Parcelable type.
                intent.putExtra("publish_again", s);
                // The result returns to the hosting Activity under request code 66.
                context.startActivityForResult(intent, 66);
            }
        });
        // Same action as the row body, so either tap target opens the edit screen for this record.
        vh.back_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackCars.source s = list.get(position);
                Intent intent = new Intent(context, UpdateOptionsActivity.class);
                intent.putExtra("publish_again", s);
                context.startActivityForResult(intent, 66);
            }
        });
        // vh is assigned in two branches, so the anonymous class cannot capture it; this final
        // copy can.
        final viewHelper helper = vh;
        vh.backcar_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //构成回程车分享数据
                String phone = list.get(position).getLinkMobile();
                StringBuilder info = new StringBuilder();
                // Message layout: info content, " 联系人：" (contact), the name, a space, the mobile,
                // then a fixed suffix; null parts print as "null".
                info.append(list.get(position).getInfoContent()).append(" 联系人：").append(list.get(position).getLinkMan()).append(" ").append(phone).append("。http://www.freight-app.example【司机来了】");
                // The share window is anchored on this row's share label.
                SharePopupWindow.instance(context)
                        .openShareWindow(helper.backcar_share, info.toString());
            }
        });
        return convertView;
    }

    /**
     * Per-row cache of child views, kept as the row's tag.
     */
    class viewHelper {
        TextView back_length;
        TextView back_number;
        TextView back_type;
        TextView back_weight, back_lin2;
        TextView back_update;
        TextView departure_place;
        TextView backcar_time;
        TextView backcar_share;
        ImageView backcar_image;
        LinearLayout back_rel;
    }

    /**
     * Returns at once for a null or empty id; otherwise hands the built request URL, the id and
     * imageId to HttpUtilsManager and puts the delivered bitmap into the given view.
     */
    private void downImage(String carid, final ImageView image, final int imageId) {
        if (carid == null || "".equals(carid)) {
            return;
        }
        String url = "http://www.freight-app.example/freight-shipper/base/server/downLoad.do?id=" + carid + "&accessToken=";
        HttpUtilsManager.instance(context).httpToImageAndToken(url, carid, imageId, new HttpUtilsManager.OnBitmapDataListener() {
            @Override
            public void getBitmap(Bitmap bitmap) {
                image.setImageBitmap(bitmap);
            }
        });
    }
}
