/*
 * First-level list of the region popup. It is empty until setList is called. It reuses
 * TextListAdapter's rows and repaints each row's background whenever getView binds it.
 */
package com.meldaria.freight.shipper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.vo.BaseData;

import java.util.List;

/**
 * 地区弹出框的一级（省）列表，选中的一行以白色底显示
 */
public class RunCity_poplistAdapter extends TextListAdapter<BaseData.District> {
	/**
	 * Row 0 is highlighted until setSelectedPosition is called. Like setList, that call does not
	 * trigger a redraw.
	 */
	private int selectedPosition = 0;

	public RunCity_poplistAdapter(Context context) {
		super(context, null, R.layout.item_runcity, R.id.name);
	}

	public void setList(List<BaseData.District> list) {
		this.list = list;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	protected String textOf(BaseData.District item) {
		return item.getDistName();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Set on every bind, not only for the selected row, so a recycled view that was white
		// turns gray again.
		view.setBackgroundResource(position == selectedPosition ? R.color.run_pop_write : R.color.run_pop_gray);
		return view;
	}
}
