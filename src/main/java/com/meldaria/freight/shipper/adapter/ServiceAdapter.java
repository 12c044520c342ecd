/*
 * Fills a grid or list with nine fixed service icons, pairing the drawable at each position with
 * the title at the same index of the given list.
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

import java.util.List;

public class ServiceAdapter extends BaseAdapter {

	/**
	 * The last two entries share one drawable. The array length sets getCount, so titles needs at
	 * least nine entries.
	 */
	private int[] ids={R.drawable.serve01,R.drawable.serve02,R.drawable.serve03,R.drawable.serve04,R.drawable.serve05,
			R.drawable.serve06,R.drawable.serve07,R.drawable.serve,R.drawable.serve};
	private Context context;
	private List<String> titles;
	
	public ServiceAdapter(Context con,List<String> list){
		context=con;
		titles=list;
	}
	
	public int getCount() {
		return ids.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the drawable resource id for the position, while getItemId returns the position
		// itself.
		return ids[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHelper helper;
		// Views and their holder are created only for fresh rows. Recycled rows take the holder
		// back from the tag.
		if(view==null){
			helper=new ViewHelper();
			view=LayoutInflater.from(context).inflate(R.layout.service_item, null);
			helper.service_image=(ImageView) view.findViewById(R.id.service_image);
			helper.service_title=(TextView) view.findViewById(R.id.service_title);
			view.setTag(helper);
		}else{
			helper=(ViewHelper) view.getTag();
		}
		helper.service_image.setImageResource(ids[position]);
		helper.service_title.setText(titles.get(position));
		return view;
	}

	class ViewHelper{
		public ImageView service_image;
		public TextView service_title;
	}
}
