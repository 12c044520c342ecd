/*
 * Lists car-type choices in the popup row layout. TextListAdapter handles view reuse, and each row
 * shows only the item's getValName.
 */
package com.meldaria.freight.shipper.adapter;

import android.content.Context;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.vo.BaseData;

import java.util.List;

/**
 * 弹出框中的车型选项
 */
public class CarTypeAdapter extends TextListAdapter<BaseData.CarType> {

	public CarTypeAdapter(Context context, List<BaseData.CarType> list) {
		super(context, list, R.layout.item_popup, R.id.tx);
	}

	@Override
	protected String textOf(BaseData.CarType item) {
		return item.getValName();
	}
}
