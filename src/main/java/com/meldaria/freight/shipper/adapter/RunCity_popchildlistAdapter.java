/*
 * Second-level list of the region popup. It starts with no list, so getCount reports zero until
 * setList supplies entries.
 */
package com.meldaria.freight.shipper.adapter;

import android.content.Context;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.vo.BaseData;

import java.util.List;

/**
 * 地区弹出框的二级（市）列表
 */
public class RunCity_popchildlistAdapter extends TextListAdapter<BaseData.District.ChildDis> {

	public RunCity_popchildlistAdapter(Context context) {
		super(context, null, R.layout.item_runcity, R.id.name);
	}

	/**
	 * Only swaps the reference and does not notify observers, so the list redraws only when the
	 * caller calls notifyDataSetChanged.
	 */
	public void setList(List<BaseData.District.ChildDis> list) {
		this.list = list;
	}

	@Override
	protected String textOf(BaseData.District.ChildDis item) {
		return item.getDistName();
	}
}
