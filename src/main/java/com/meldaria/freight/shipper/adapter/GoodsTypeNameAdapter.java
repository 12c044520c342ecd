/*
 * Backs both the goods-type popup and the goods-name popup with one adapter over WholeInfo items.
 * TextListAdapter builds the rows, and each row shows the item's getValName.
 */
package com.meldaria.freight.shipper.adapter;

import android.content.Context;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.vo.BaseData;

import java.util.List;

/**
 * 弹出框中的货物类型、货物名称选项
 */
public class GoodsTypeNameAdapter extends TextListAdapter<BaseData.WholeInfo> {

	public GoodsTypeNameAdapter(Context context, List<BaseData.WholeInfo> list) {
		super(context, list, R.layout.item_popup, R.id.tx);
	}

	@Override
	protected String textOf(BaseData.WholeInfo item) {
		return item.getValName();
	}
}
