/*
 * Binds a list of BackCars.source records to reusable item_backcar rows in an Android list. Each
 * row shows length, car number with contact, type, load weight, route, publish age, status and a
 * car-type image. The caller hands in the list through setList before the adapter is attached, and
 * getView reads every field straight from that list by position. Tapping the row or its edit label
 * opens UpdateBackCarActivity for that record through the hosting Activity, so the result returns
 * there. Tapping share builds a text message and opens a SharePopupWindow anchored on the share
 * label.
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
import com.meldaria.freight.shipper.UpdateBackCarActivity;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.DateUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ImageResourceUtils;
import com.meldaria.freight.shipper.view.SharePopupWindow;
import com.meldaria.freight.shipper.vo.BackCars;

import java.util.List;

public class ShowBackCarsAdapter extends BaseAdapter {
    /**
     * Held as an Activity rather than a plain Context because the click handlers call
     * startActivityForResult on it.
     */
    private Activity context;
    /**
     * Stays null until setList is called. The caller's list is kept by reference, so changes to it
     * show up once the list view redraws.
     */
    private List<BackCars.source> list;

    public ShowBackCarsAdapter(Activity context) {
        this.context = context;
    }

    public void setList(List<BackCars.source> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // Throws NullPointerException if setList has not been called yet, so the list must be set
        // before the list view asks for rows.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; rows are bound from the list by index, so nothing here relies on getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHelper vh = null;
        // View holder pattern: only a freshly inflated row pays for the findViewById lookups, and
        // a recycled row gets its holder back from the tag.
        if (convertView == null) {
            vh = new viewHelper();
            // Inflated with a null parent, so the layout_ attributes on the item's root are not
            // resolved against the list.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_backcar, null);
            vh.back_length = (TextView) convertView
                    .findViewById(R.id.backcar_length);
            vh.back_number = (TextView) convertView
                    .findViewById(R.id.backcar_number);
            vh.back_lin2 = (TextView) convertView.findViewById(R.id.back_lin2);
            vh.back_type = (TextView) convertView.findViewById(R.id.backcar_type);
            vh.back_weight = (TextView) convertView
                    .findViewById(R.id.backcar_weight);
            vh.back_update = (TextView) convertView
                    .findViewById(R.id.backcar_update);
            vh.backcar_share = (TextView) convertView.findViewById(R.id.backcar_share);
            vh.backcar_image = (ImageView) convertView.findViewById(R.id.backcar_image);
            vh.departure_place = (TextView) convertView.findViewById(R.id.departure_place);
            vh.backcar_time = (TextView) convertView.findViewById(R.id.backcar_time);
            vh.back_rel = (LinearLayout) convertView.findViewById(R.id.backcar_mainrel);
            convertView.setTag(vh);
        } else {
            vh = (viewHelper) convertView.getTag();
        }
        // Every field is reset on each bind because a recycled row still holds the previous
        // record's text; the publish timestamp goes through DateUtils.daysBetween for display.
        vh.backcar_time.setText(DateUtils.daysBetween(list.get(position).getPublishTime()));
        String lenght = list.get(position).getCarLength();
        // The raw length is passed with the fallback text 车长不详 (length unknown) and the unit 米
        // (metres), and the result is shown as returned.
        lenght = BaseDataUtils.setInfoToPoint(lenght, "车长不详", "米");
        vh.back_length.setText(lenght);
        String person = list.get(position).getLinkMan();
        // With no contact name the label shows only the car number; otherwise number and name are
        // joined by four spaces, as in "number    name".
        if (person == null || "".equals(person)) {
            vh.back_number.setText(list.get(position).getCarNo());
        } else {
            vh.back_number.setText(list.get(position).getCarNo() + "    "
                    + person);
        }
        vh.back_type.setText(list.get(position).getCarTypeName());
        String weight = list.get(position).getLoadWeight();
        weight = BaseDataUtils.setInfoToPoint(weight);
        // Unknown weight is detected only by the formatted value equalling "0", which shows 载重不详
        // (load unknown); a value of 12.5 would show 载12.5吨.
        if ("0".equals(weight)) {
            vh.back_weight.setText("载重不详");
        } else {
            vh.back_weight.setText("载" + weight + "吨");
        }
        // A missing destination still prints the arrow, leaving "origin-->" with nothing after it.
        if (list.get(position).getToPlace() == null || "".equals(list.get(position).getToPlace())) {
            vh.departure_place.setText(list.get(position).getFromPlace() + "-->");
        } else {
            vh.departure_place.setText(list.get(position).getFromPlace() + "-->" + list.get(position).getToPlace());
        }
        // Only status "3" gets the 已发布 (published) label; any other value shows 已关闭 (closed), and
        // both branches set the same 修改 (edit) text.
        if (list.get(position).getStatus().equals("3")) {
            vh.back_lin2.setText("已发布");
            vh.back_update.setText(" 修改");
        } else {
            vh.back_lin2.setText("已关闭");
            vh.back_update.setText(" 修改");
        }
        list.get(position).getCarPhoto();
        // The thumbnail is chosen from the car type through ImageResourceUtils.
        ImageResourceUtils.setCarImage(vh.backcar_image, list.get(position).getCarType());
        //跳转到修改界面
        vh.back_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackCars.source s = list.get(position);
                Intent intent = new Intent(context, UpdateBackCarActivity.class);
                // The whole record travels in the "publish_again" extra, which requires
                // BackCars.source to be Serializable or Parcelable for putExtra to accept it.
                intent.putExtra("publish_again", s);
                // Request code 66 identifies this edit screen when the hosting Activity's
                // onActivityResult is called.
                context.startActivityForResult(intent, 66);
            }
        });
        // The edit label repeats the row handler, so both targets open the same edit screen for
        // the same record.
        vh.back_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackCars.source s = list.get(position);
                Intent intent = new Intent(context, UpdateBackCarActivity.class);
                intent.putExtra("publish_again", s);
                context.startActivityForResult(intent, 66);
            }
        });
        // vh is assigned in both branches, so it is not final and the anonymous listener cannot
        // capture it; this final alias can.
        final viewHelper helper = vh;
        vh.backcar_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //构成回程车分享数据
                String phone = list.get(position).getLinkMobile();
                StringBuilder info = new StringBuilder();
                // The shared text is info content, then the contact label, name and mobile, then a
                // fixed suffix; a null name or phone is appended as the text "null".
                info.append(list.get(position).getInfoContent()).append(" 联系人：").append(list.get(position).getLinkMan()).append(" ").append(phone).append("。http://www.freight-app.example【司机来了】");
                // The popup is anchored on the share label of the row that was tapped.
                SharePopupWindow.instance(context)
                        .openShareWindow(helper.backcar_share, info.toString());
            }
        });
        return convertView;
    }

    /**
     * Holds the looked-up child views of one row, stored as the row's tag and reused when the row
     * is recycled.
     */
    class viewHelper {
        TextView back_length;
        TextView back_number;
        TextView back_type;
        TextView back_weight,back_lin2;
        TextView back_update;
        TextView departure_place;
        TextView backcar_time;
        TextView backcar_share;
        ImageView backcar_image;
        LinearLayout back_rel;
    }

    /**
     * Returns at once for a null or empty id; otherwise passes the built URL, the id and imageId
     * to HttpUtilsManager and shows the delivered bitmap in the given view.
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
