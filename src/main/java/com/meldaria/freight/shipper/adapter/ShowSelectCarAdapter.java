/*
 * Shows CarVo.Cars records as item_sele_car rows with a check box and keeps the multi-selection in
 * a map from list position to driver phone. Tapping the row or the box updates the map and the box
 * together. getView re-applies the box state from the map whenever a row is bound, so recycled
 * rows show the selection for their current position. getMap hands out the live map for the caller
 * to read the selected phones, and setCarList must run before the list asks for rows.
 */
package com.meldaria.freight.shipper.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.DateUtils;
import com.meldaria.freight.shipper.vo.CarVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowSelectCarAdapter extends BaseAdapter {
    Context context;
    List<CarVo.Cars> carList;
    /**
     * A key present means that position is selected; the value is the driver phone captured at
     * bind time and may be null. setCarList does not clear this map, so entries stay keyed by
     * position across list changes.
     */
    private Map<Integer, String> map = new HashMap<Integer, String>();

    private Handler handler;

    public ShowSelectCarAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void setCarList(List<CarVo.Cars> carList) {
        this.carList = carList;
    }

    /**
     * Returns the adapter's own map, not a copy; entries the caller removes are unchecked at those
     * rows' next bind.
     */
    public Map<Integer, String> getMap() {
        return map;
    }

    @Override
    public int getCount() {
        // Throws NullPointerException until setCarList has supplied a list.
        return carList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position,  View view, ViewGroup parent) {
        Helper helper;
        if (view == null) {
            helper = new Helper();
            // Only new rows are inflated and looked up; recycled rows get the holder from their
            // tag.
            view = LayoutInflater.from(context).inflate(R.layout.item_sele_car, null);
            helper.tv_carNo = (TextView) view.findViewById(R.id.car_number);
            helper.tv_carType = (TextView) view
                    .findViewById(R.id.car_type);
            helper.tv_carHeight = (TextView) view
                    .findViewById(R.id.car_height);
            helper.tv_carWeight = (TextView) view
                    .findViewById(R.id.car_weight);
            helper.car_phone = (TextView) view.findViewById(R.id.car_phone);
            helper.car_address = (TextView) view
                    .findViewById(R.id.car_address);
            helper.car_date = (TextView) view.findViewById(R.id.car_date);
            helper.car_rel = (LinearLayout) view.findViewById(R.id.show_car_rel);
            helper.car_date_layout = (LinearLayout) view
                    .findViewById(R.id.car_date_layout);
            helper.car_check = (CheckBox) view.findViewById(R.id.car_check);
            view.setTag(helper);
        } else {
            helper = (Helper) view.getTag();
        }
        String lenght = carList.get(position).getCarLength();
        lenght = BaseDataUtils.setInfoToPoint(lenght, "车长不详", "米");
        helper.tv_carHeight.setText(lenght);
        String weight = carList.get(position).getLoadWeight();
        weight = BaseDataUtils.setInfoToPoint(weight);
        // A formatted weight of "0" shows 载重不详 (load unknown); otherwise e.g. 15 shows 载15吨.
        if ("0".equals(weight)) {
            helper.tv_carWeight.setText("载重不详");
        } else {
            helper.tv_carWeight.setText("载" + weight + "吨");
        }
        helper.tv_carNo.setText(carList.get(position).getCarNo());
        helper.tv_carType.setText(carList.get(position).getCarTypeName());
        String address = carList.get(position).getLocationName();
        // A null or empty location shows 未开启定位 (location off).
        if (address != null && !"".equals(address)) {
            helper.car_address.setText(address);
        } else {
            helper.car_address.setText("未开启定位");
        }
        long date = carList.get(position).getLocateTime();
        // A locate time of 0 hides the whole time block; a nonzero time shows it, and VISIBLE is
        // set explicitly because a recycled row may have been hidden by an earlier record.
        if (date != 0) {
            String schedule = DateUtils.daysBetween(date);
            helper.car_date.setText(schedule);
            helper.car_date_layout.setVisibility(View.VISIBLE);
        } else {
            helper.car_date_layout.setVisibility(View.GONE);
        }
        final String mobile = carList.get(position).getDriverPhone();
        // A final alias lets the anonymous listeners reach this row's check box; setChecked fires
        // no OnClickListener, so restoring the state from the map does not change the map.
        final Helper helper1 = helper;
        // recycled rows must show the selection of the current position
        helper1.car_check.setChecked(map.containsKey(position));
        helper.car_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap toggles by hand: with position 4 unchecked, the first tap stores 4
                // with its phone and checks the box, and a second tap removes 4 and unchecks it.
                if (helper1.car_check.isChecked()) {
                    map.remove(position);
                    helper1.car_check.setChecked(false);
                } else {
                    map.put(position, mobile);
                    helper1.car_check.setChecked(true);
                }
            }
        });
        // Replaced on every bind, so it always uses the position and phone of the record now shown
        // in this row.
        helper.car_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the check box has already toggled itself when this runs
                if (helper1.car_check.isChecked()) {
                    map.put(position, mobile);
                } else {
                    map.remove(position);
                }
            }
        });
        String person = carList.get(position).getDriver();
        // The driver's name, not the phone, is shown in the car_phone view.
        helper.car_phone.setText(person);
        return view;
    }

    /**
     * Child views of one item_sele_car row, including the selection check box, cached in the row's
     * tag.
     */
    class Helper {
        TextView tv_carNo;
        TextView tv_carType;
        TextView tv_carHeight;
        TextView tv_carWeight;
        TextView car_phone;
        TextView car_address;
        TextView car_date;
        LinearLayout car_date_layout;
        LinearLayout car_rel;
        CheckBox car_check;
    }
}
