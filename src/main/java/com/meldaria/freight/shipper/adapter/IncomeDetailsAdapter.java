/*
 * Binds trade records into rows of a layout shared with the score list, showing trade name,
 * relative trade time, a status label and a signed amount. The type string given to the
 * constructor picks the sign: "1" prefixes +, "2" prefixes -, and for any other type the amount
 * text is not set at all. getView recycles rows through the incomehelp tag and sets visibility on
 * every bind so the status and amount views show and the plain value view stays hidden.
 */
package com.meldaria.freight.shipper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.utlis.DateUtils;
import com.meldaria.freight.shipper.vo.TradeVo;

import java.util.List;

public class IncomeDetailsAdapter extends BaseAdapter {

	private List<TradeVo.Trade> list;

	private Context context;

	/**
	 * Fixed for the adapter's lifetime; compared only against "1" and "2" when the amount is
	 * written.
	 */
	private String type;
	
	public IncomeDetailsAdapter(Context context, String type) {
		this.context = context;
		this.type = type;
	}

	public void setList(List<TradeVo.Trade> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		incomehelp v;
		// Inflate and look up all five views only when no recycled row is offered; otherwise reuse
		// the holder from the tag.
		if (convertView == null) {
			v = new incomehelp();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_integrasubsidiary, null);
			v.name = (TextView) convertView.findViewById(R.id.item_name);
			v.time = (TextView) convertView.findViewById(R.id.tiem);
			v.value = (TextView) convertView.findViewById(R.id.value);
			v.state = (TextView) convertView.findViewById(R.id.income_state);
			v.income_value = (TextView) convertView.findViewById(R.id.income_value);
			convertView.setTag(v);
		} else {
			v = (incomehelp) convertView.getTag();
		}
		v.name.setText(list.get(position).getTradeName());
		v.time.setText(DateUtils.daysBetween(list.get(position).getTradeTime()));
		// The layout is also used by the score list, which shows the value view instead, so
		// visibility is set on every bind rather than relied on from the layout.
		v.state.setVisibility(View.VISIBLE);
		v.income_value.setVisibility(View.VISIBLE);
		v.value.setVisibility(View.GONE);
		String status = list.get(position).getTradeStatus();
		// Status "1" is failed, "2" succeeded and "3" processing. A null or other status shows
		// empty text.
		v.state.setText("");
		if(status!=null){
			if ("1".equals(status)) {
				v.state.setText("交易失败");
			} else if ("2".equals(status)) {
				v.state.setText("交易成功");
			} else if ("3".equals(status)) {
				v.state.setText("交易处理中");
			}
		}
		if("1".equals(type)){
			// A money value of 50 shows as +50 for type "1" and as -50 for type "2".
			v.income_value.setText("+" + list.get(position).getTradeMoney());
		}else if("2".equals(type)){
			v.income_value.setText("-" + list.get(position).getTradeMoney());
		}
		return convertView;
	}

	class incomehelp {
		TextView name, time, value;
		TextView state, income_value;
	}
}
