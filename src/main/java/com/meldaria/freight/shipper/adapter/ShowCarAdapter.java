/*
 * Binds CarVo.Cars records to item_car rows showing car number, type, length, load weight, driver
 * name, last location and its age. Tapping a row posts the record to the Handler supplied at
 * construction as a message with what 0, and the screen's Handler decides what to do with it.
 * Tapping the call area opens a dialog for the driver's phone through DialogHint. setCarList must
 * run before the list asks for rows, because getCount reads the list directly.
 */
package com.meldaria.freight.shipper.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.DateUtils;
import com.meldaria.freight.shipper.utlis.DialogHint;
import com.meldaria.freight.shipper.vo.CarVo;

import java.util.List;

public class ShowCarAdapter extends BaseAdapter {
    /**
     * Holder of the row being bound, reassigned on every getView call; the listeners capture
     * position and mobile rather than this field, so a later reassignment does not change what
     * they act on.
     */
    private Helper helper;
    Context context;
    List<CarVo.Cars> carList;
    /**
     * Receives the tapped car; it must be non-null because the row listener sends through it
     * without a check.
     */
    private Handler handler;

    public ShowCarAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void setCarList(List<CarVo.Cars> carList) {
        this.carList = carList;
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
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            helper = new Helper();
            // Inflated without a parent; the holder lookups happen only on this path, and recycled
            // rows reuse the tagged holder.
            view = LayoutInflater.from(context).inflate(R.layout.item_car, null);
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
            helper.car_call = (LinearLayout) view.findViewById(R.id.car_call);
            view.setTag(helper);
        } else {
            helper = (Helper) view.getTag();
        }
        String lenght = carList.get(position).getCarLength();
        lenght = BaseDataUtils.setInfoToPoint(lenght, "车长不详", "米");
        helper.tv_carHeight.setText(lenght);
        String weight = carList.get(position).getLoadWeight();
        weight = BaseDataUtils.setInfoToPoint(weight);
        // The formatted weight "0" means unknown and shows 载重不详; any other value is wrapped, e.g.
        // 8 becomes 载8吨.
        if ("0".equals(weight)) {
            helper.tv_carWeight.setText("载重不详");
        } else {
            helper.tv_carWeight.setText("载" + weight + "吨");
        }
        helper.tv_carNo.setText(carList.get(position).getCarNo());
        helper.tv_carType.setText(carList.get(position).getCarTypeName());
        String address = carList.get(position).getLocationName();
        // Location text and its time are set together; with no location the row shows 未开启定位
        // (location off) and 无 (none) for the time.
        if (address != null && !"".equals(address)) {
            helper.car_address.setText(address);
            long date = carList.get(position).getLocateTime();
            // A locate time of 0 is treated as unset, and the current time is passed to
            // daysBetween instead, so the age is computed for zero elapsed time.
            if (date != 0) {
                String schedule = DateUtils.daysBetween(date);
                helper.car_date.setText(schedule);
            } else {
                date = System.currentTimeMillis();
                helper.car_date.setText(DateUtils.daysBetween(date));
            }
        } else {
            helper.car_address.setText("未开启定位");
            helper.car_date.setText("无");
        }
        helper.car_rel.setOnClickListener(new View.OnClickListener() { //传输司机信息（需要车辆VO对象信息）

            @Override
            public void onClick(View v) {
                CarVo.Cars car = carList.get(position);
                // obtainMessage(0, car) fills what with 0 and obj with the car, so the receiving
                // Handler must cast obj back to CarVo.Cars.
                handler.sendMessage(handler.obtainMessage(0, car));
            }
        });
        // Read at bind time and captured as final, so the call listener dials the phone of the
        // record bound at that moment.
        final String mobile = carList.get(position).getDriverPhone();
        String person = carList.get(position).getDriver();
        // The driver's name, not the phone, goes into the car_phone view.
        helper.car_phone.setText(person);
        helper.car_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty phone makes the tap do nothing.
                if (mobile != null && !"".equals(mobile)) {
                    DialogHint.showMobileDialog(context, mobile);
                }
            }
        });
        return view;
    }

    /**
     * Child views of one item_car row, cached in the row's tag.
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
        LinearLayout car_call;
    }
}
