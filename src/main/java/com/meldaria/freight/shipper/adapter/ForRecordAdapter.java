/*
 * Lists ScoreExchangeRec.ExchangeRec records, showing gift name, exchange score and exchange time
 * in item_integral_record rows. The list comes either from the two-argument constructor or from
 * setList, and one of them must run before display because getCount reads the list size directly.
 */
package com.meldaria.freight.shipper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.vo.ScoreExchangeRec;

import java.util.List;

public class ForRecordAdapter extends BaseAdapter{
	private Context context;
	private List<ScoreExchangeRec.ExchangeRec> list;
	public ForRecordAdapter(Context context) {
		super();
		this.context = context;
	}
	/**
	 * This constructor sets the list up front, so setList is needed only to replace it later.
	 */
	public ForRecordAdapter(List<ScoreExchangeRec.ExchangeRec> list,Context con) {
		super();
		this.list=list;
		this.context = con;
	}
	public void setList(List<ScoreExchangeRec.ExchangeRec> list) {
		this.list=list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		rechelp rh;
		// Only a new row is inflated and looked up; a recycled row reuses the rechelp from its
		// tag.
		if (convertView==null) {
			rh = new rechelp();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_integral_record, null);
			rh.img= (ImageView) convertView.findViewById(R.id.record_kind_img);
			rh.name= (TextView) convertView.findViewById(R.id.record_kind_name);
			rh.sroce= (TextView) convertView.findViewById(R.id.record_kind_needsroce);
			rh.time= (TextView) convertView.findViewById(R.id.record_time);
			convertView.setTag(rh);	
		}else {
			rh = (rechelp)convertView.getTag();		
		}
		// Each bind overwrites name, score and time, so a recycled row shows no text from its
		// previous record.
		rh.name.setText(list.get(position).getGiftName());
		rh.sroce.setText(list.get(position).getExchangeScore());
		rh.time.setText(list.get(position).getExchangeTime());
		list.get(position).getGiftImg();
		return convertView;
	}
	
	class rechelp{
		ImageView img;
		TextView name;
		TextView sroce;
		TextView time;
	}
}
