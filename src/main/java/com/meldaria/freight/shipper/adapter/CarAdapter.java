/*
 * Shows each plate-region entry in the shared popup row layout. TextListAdapter inflates and
 * recycles the rows; this class only supplies getDataName as the row text.
 */
package com.meldaria.freight.shipper.adapter;

import android.content.Context;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.vo.BaseData;

import java.util.List;

/**
 * 弹出框中的车牌所在地（简称）选项
 */
public class CarAdapter extends TextListAdapter<BaseData.CarNo> {

	public CarAdapter(Context context, List<BaseData.CarNo> list) {
		super(context, list, R.layout.item_popup, R.id.tx);
	}

	@Override
	protected String textOf(BaseData.CarNo item) {
		return item.getDataName();
	}
}
