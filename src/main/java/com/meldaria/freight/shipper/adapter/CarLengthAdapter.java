/*
 * Lists car-length choices in the popup row layout. TextListAdapter handles counting and view
 * reuse, and each row's text comes from the item's getValName.
 */
package com.meldaria.freight.shipper.adapter;

import android.content.Context;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.vo.BaseData;

import java.util.List;

/**
 * 弹出框中的车长选项
 */
public class CarLengthAdapter extends TextListAdapter<BaseData.CarLength> {

	public CarLengthAdapter(Context context, List<BaseData.CarLength> list) {
		super(context, list, R.layout.item_popup, R.id.tx);
	}

	@Override
	protected String textOf(BaseData.CarLength item) {
		return item.getValName();
	}
}
