/*
 * Shows each WholeInfo's value name as a single text row, reusing a recycled row through the
 * holder stored as its tag.
 */
package com.meldaria.freight.shipper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.vo.BaseData;

import java.util.List;

public class PhraselistAdapter extends BaseAdapter {
	private Context context;
	private List<BaseData.WholeInfo> list;
	public PhraselistAdapter(Context context, List<BaseData.WholeInfo> lists){
		this.context = context;
		this.list = lists;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		// getItem gives null and getItemId gives 0 for every row, so item lookups through the
		// adapter carry no data.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		viewh h;
		if(view==null){
			h = new viewh();
			view = LayoutInflater.from(context).inflate(R.layout.item_runcitypop, null);
			h.fulVal = (TextView) view.findViewById(R.id.runcity_pop_cityname);
			
			view.setTag(h);
		}else{
			h = (viewh) view.getTag();
		}
		// Color and a 15sp size are applied on every bind, so each row is restyled whatever its
		// layout default is.
		h.fulVal.setText(list.get(position).getValName());
		h.fulVal.setTextColor(context.getResources().getColor(R.color.phrasetext));
		h.fulVal.setTextSize(15);
		return view;
	}
	class viewh{
		TextView fulVal;
	}

}
