/*
 * Lists CarVo.Cars entries as rows showing plate number, vehicle type, length and load weight,
 * with placeholder text wherever a value is missing. setList must be called before display,
 * because getCount reads the list size directly. Rows are recycled through the Helper stored in
 * each view's tag, so every bind overwrites all four fields.
 */
package com.meldaria.freight.shipper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.vo.CarVo;

import java.util.List;

public class DealCarAdapter extends BaseAdapter{

	/** 信息集合 对象 */
	private List<CarVo.Cars> list;
	/** 上下文 对象 */
	private Context context;

	public DealCarAdapter(Context context) {
		
		this.context = context;
	}

	public void setList(List<CarVo.Cars> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		
		return list.size();
	}

	@SuppressWarnings("null")
	@Override
	public Object getItem(int index) {
		
		return null;
	}

	@Override
	public long getItemId(int index) {
		
		return 0;
	}

	@Override
	public View getView(int index, View view, ViewGroup arg2) {
		
		// On a recycled view the Helper comes from the tag set when that view was first inflated.
		Helper h ;
		if (view==null) {
			
			h = new Helper();
			
			view = LayoutInflater.from(context).inflate(R.layout.item_deal_car, null);
			
			h.deal_carNo = (TextView) view.findViewById(R.id.deal_carNo);
			
			h.deal_carType = (TextView) view.findViewById(R.id.deal_carType);
			
			h.deal_carLenght = (TextView) view.findViewById(R.id.deal_carLenght);
			
			h.deal_carWeight = (TextView) view.findViewById(R.id.deal_carWeight);
			
			view.setTag(h);
			
		}else{
			
			h = (Helper) view.getTag();
		}
		
		
		h.deal_carWeight.setText(list.get(index).getCarLengthStr());
		String weight = list.get(index).getLoadWeight();
		// The raw weight passes through BaseDataUtils.setInfoToPoint. A null result or exactly
		// "0.0" shows "载重不详", and any other result is wrapped, so 12.5 displays as "载12.5吨".
		weight = BaseDataUtils.setInfoToPoint(weight);
		if (weight!=null&&!weight.equals("0.0")) {
			weight = "载" + weight + "吨";
		}else {
			weight = "载重不详";
		}
		h.deal_carWeight.setText(weight);
		String len = list.get(index).getCarLengthStr();
		// Length is compared as raw text, so only null or exactly "0.0" gives "车长不限"; "0" or an
		// empty string is shown as it stands.
		if (len==null || len.equals("0.0")) {
			len = "车长不限";
		}
		h.deal_carLenght.setText(len);
		h.deal_carNo.setText(list.get(index).getCarNo());
		String carTypeName = list.get(index).getCarTypeName();
		// Both null and empty type names fall back to "车型不限".
		if (carTypeName==null || "".equals(carTypeName)) {
			h.deal_carType.setText("车型不限");
		}else {
			h.deal_carType.setText(carTypeName);
		}
		
		
		return view;
	}
	
	class Helper{

		TextView deal_carNo,deal_carWeight,deal_carLenght,deal_carType;
		
	}

}
