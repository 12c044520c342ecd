/*
 * Base for popup adapters that show one line of text per item. Subclasses pass a row layout and
 * the id of the TextView inside it, and they implement textOf. getView inflates the layout only
 * when no recycled view is given, then writes textOf(item) into that TextView.
 */
package com.meldaria.freight.shipper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 弹出框中只显示一行名称的选项列表
 */
public abstract class TextListAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> list;
	private final int layout;
	private final int textId;

	protected TextListAdapter(Context context, List<T> list, int layout, int textId) {
		this.context = context;
		this.list = list;
		this.layout = layout;
		this.textId = textId;
	}

	protected abstract String textOf(T item);

	@Override
	public int getCount() {
		// A null list counts as empty, which lets subclasses start without data.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, null);
		}
		TextView text = (TextView) convertView.findViewById(textId);
		text.setText(textOf(list.get(position)));
		return convertView;
	}
}
