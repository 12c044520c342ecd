/*
 * Lists cars to choose from for a shipment, each row with a checkbox. The selection is kept in two
 * lists indexed by row position: isCheckeds holds each checkbox state and ids holds the chosen car
 * id. setList fills both lists with one entry per car before any rows are drawn. getView reads
 * isCheckeds to restore a recycled checkbox, and both click handlers update the two lists
 * together. getInfo turns the selected ids into one comma-separated string.
 */
package com.meldaria.freight.shipper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.vo.WaitCarVo;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 选车发运适配器
 */
public class WaitCarAdapter extends BaseAdapter {
    private List<WaitCarVo.WaitCar> list;
    private Context context;
    private List<Boolean> isCheckeds = new ArrayList<Boolean>();
    /**
     * Per-position id: "" until the row is first touched, "-1" after it is deselected, or the car
     * id while it is selected.
     */
    private List<String> ids=new ArrayList<String>();
    private onIsCheckedListener listener;

    public WaitCarAdapter(Context context, onIsCheckedListener listener) {
        this.context = context;
        this.listener = listener;
    }


    public void setList(List<WaitCarVo.WaitCar> list) {
        this.list = list;
        // Adds one unchecked, empty entry per car so that the get and set calls by position in
        // getView have a slot to work on.
        for (int i = 0; i < list.size(); i++) {
            isCheckeds.add(false);
            ids.add("");
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    // 获得选中id的数组
    public String getInfo() {
        // Each kept id is prefixed with a comma and the first comma is then cut off. For example,
        // ids ["12","-1","","7"] give ",12,7" and then "12,7". With nothing selected, info stays
        // empty and "" is returned.
        String info = "";
        for (String str : ids) {
            if (!"".equals(str) && !"-1".equals(str)) {
                info += "," + str;
            }
        }
        if (info.length() > 1)
            return info.substring(1, info.length());
        return "";
    }
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Helper helper;
        if (view == null) {
            helper = new Helper();
            view = LayoutInflater.from(context).inflate(R.layout.item_selectcar, null);
            helper.tv_carNo = (TextView) view
                    .findViewById(R.id.selectcar_number);
            helper.tv_carType = (TextView) view
                    .findViewById(R.id.selectcar_type);
            helper.tv_carHeight = (TextView) view
                    .findViewById(R.id.selectcar_height);
            helper.tv_carWeight = (TextView) view
                    .findViewById(R.id.selectcar_weight);
            helper.release_box = (CheckBox) view.
                    findViewById(R.id.checkBox1);
            helper.backcar_mainrel = (RelativeLayout) view.findViewById(R.id.backcar_mainrel);
            view.setTag(helper);
        } else {
            helper = (Helper) view.getTag();
        }
        helper.tv_carHeight.setText(list.get(position).getCarLength() + "米");
        String weightStr=list.get(position).getLoadWeight();
        weightStr= BaseDataUtils.setInfoToPoint(weightStr);
        // A formatted weight of "0" is shown as an unknown load instead of as a number.
        if (!"0".equals(weightStr)){
            helper.tv_carWeight.setText("载"+weightStr + "吨");
        }else {
            helper.tv_carWeight.setText("载重不详");
        }
        helper.tv_carNo.setText(list.get(position).getCarNo());
        helper.tv_carType.setText(list.get(position).getCarTypeName());
        // Keeping the checkbox unfocusable lets the row itself still receive the clicks handled
        // below.
        helper.release_box.setFocusable(false);
        helper.release_box.setChecked(isCheckeds.get(position));
        // A final copy is needed because helper is assigned in two branches, and the anonymous
        // listeners can only capture a final local.
        final Helper helper1=helper;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row click flips the checkbox by hand and records the new state and id to
                // match.
                boolean isChecked = helper1.release_box.isChecked();
                if (isChecked) {
                    ids.set(position, "-1");
                    helper1.release_box.setChecked(false);
                    isCheckeds.set(position, false);
                } else {
                    ids.set(position, list.get(position).getId()+"");
                    helper1.release_box.setChecked(true);
                    isCheckeds.set(position, true);
                }
            }
        });
        helper.release_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before this listener runs, so isChecked already holds
                // the new state.
                boolean isChecked = helper1.release_box.isChecked();
                if (isChecked) {
                    ids.set(position, list.get(position).getId()+"");
                    isCheckeds.set(position, true);
                } else {
                    ids.set(position, "-1");
                    isCheckeds.set(position, false);
                }
            }
        });
        return view;
    }

    class Helper {
        TextView tv_carNo;
        TextView tv_carType;
        TextView tv_carHeight;
        TextView tv_carWeight;
        CheckBox release_box;
        RelativeLayout backcar_mainrel;
    }

    /**
     * Callback that receives a checked state and the row position.
     */
    public interface onIsCheckedListener {
        void isChecked(boolean isChecked, int position);
    }
}
