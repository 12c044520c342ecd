/*
 * Shows a list of CityVo.City entries as one-text rows, filling each with getDistName and painting
 * at most one chosen row orange. setList must be called before the list is shown, because getCount
 * reads the list size directly. setCount takes the index of the row to highlight; the default of
 * -1 highlights none.
 */
package com.meldaria.freight.shipper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.vo.CityVo;

import java.util.List;

public class CityAdapter extends BaseAdapter{

	
	/** 高亮显示的item位置 */
	private int count = -1;
	/** 信息集合 对象 */
	private List<CityVo.City> list;
	/** 上下文 */
	private Context context;
	
	public CityAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<CityVo.City> list) {
		this.list = list;
	}

	

	public void setCount(int count) {
		this.count = count;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The Helper is created once per inflated row and kept in the view's tag, so recycled rows
		// skip the findViewById lookup.
		Helper h;
		if (convertView==null) {
			
			h = new Helper();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.item_city, null);
			
			h.carName = (TextView) convertView.findViewById(R.id.city_name);
			
			convertView.setTag(h);
		}else{
			h = (Helper) convertView.getTag();
		}
		
		h.carName.setText(list.get(position).getDistName());
		// Recycled rows keep their old background, so both branches must set it: with count 2,
		// only position 2 turns city_orange and every other row is reset to the write color.
		if (count>=0
			&& count==position
			) {
			h.carName.setBackgroundResource(R.color.city_orange);
		}else{
			h.carName.setBackgroundResource(R.color.write);
		}
		
		return convertView;
	}
	
	class Helper{
		TextView carName;
	}

}
