/*
 * Binds score records into rows showing item name, time and score value, reusing the same item
 * layout as the trade rows. The list comes from the two-argument constructor or from setList;
 * getCount reads its size, so it must be set before the list view queries the adapter.
 */
package com.meldaria.freight.shipper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.vo.ScoreRecsVo;

import java.util.List;

public class IntegralSubsidiaryAdapter extends BaseAdapter {

	private List<ScoreRecsVo.ScoreRecs> list;

	private Context context;
	
	/**
	 * Sets the rows at construction; with the context-only constructor the list stays null until
	 * setList is called.
	 */
	public IntegralSubsidiaryAdapter(List<ScoreRecsVo.ScoreRecs> list, Context context){
		this.list = list;
		this.context = context;
	}
	
	public IntegralSubsidiaryAdapter(Context context){
		this.context = context;
	}
	
	public void setList(List<ScoreRecsVo.ScoreRecs> list) {
		this.list = list;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		vhelp v;
		// Only the name, time and value views are looked up here; the status and amount views of
		// the shared layout keep whatever the layout defines.
		if(convertView==null){
			v = new vhelp();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_integrasubsidiary, null);
			v.name = (TextView) convertView.findViewById(R.id.item_name);
			v.time = (TextView) convertView.findViewById(R.id.tiem);
			v.value = (TextView) convertView.findViewById(R.id.value);
			convertView.setTag(v);
		}else{
			v = (vhelp) convertView.getTag();
		}
		v.name.setText(list.get(position).getScoreItemName());
		// The time is shown exactly as received, unlike the trade rows, which format theirs
		// through DateUtils.
		v.time.setText(list.get(position).getGetScoreTime());
		v.value.setText(list.get(position).getScoreValue());
		return convertView;
	}
	
	class vhelp{
		TextView name,time,value;
	}
}
