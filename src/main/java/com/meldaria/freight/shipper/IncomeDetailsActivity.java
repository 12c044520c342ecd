/*
 * Displays one transaction handed over by IncomeActivity as a Serializable Trade under the
 * "IncomeDetail" extra. onCreate binds the views and the back button, then getvalue fills the
 * fields, mapping pay-way and status codes to fixed labels. Only trades of type "1" are filled in,
 * and a missing extra ends in a failure toast.
 */
package com.meldaria.freight.shipper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldaria.freight.shipper.utlis.DateUtils;
import com.meldaria.freight.shipper.vo.TradeVo.Trade;

public class IncomeDetailsActivity extends Activity {
	TextView income_detail_user, income_detail_type, income_detail_money;
	TextView income_detail_time, income_detail_way, income_detail_name,
			income_detail_num;
	TextView income_detail_state;
	RelativeLayout income_back;
	private Trade trade;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income_details);
		income_back = (RelativeLayout) this.findViewById(R.id.income_back);
		income_detail_user = (TextView) this
				.findViewById(R.id.income_detail_user);
		income_detail_type = (TextView) this
				.findViewById(R.id.income_detail_type);
		income_detail_money = (TextView) this
				.findViewById(R.id.income_detail_money);
		income_detail_time = (TextView) this
				.findViewById(R.id.income_detail_time);
		income_detail_way = (TextView) this
				.findViewById(R.id.income_detail_way);
		income_detail_name = (TextView) this
				.findViewById(R.id.income_detail_name);
		income_detail_num = (TextView) this
				.findViewById(R.id.income_detail_num);
		income_detail_state = (TextView) this
				.findViewById(R.id.income_detail_state);
		// The key must match the one IncomeActivity puts; a missing extra leaves trade null.
		trade = (Trade) getIntent().getSerializableExtra("IncomeDetail");
		income_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IncomeDetailsActivity.this.finish();
			}
		});
		getvalue();
	}

	private void getvalue() {
		if (trade != null) {
			// A trade of any other type leaves every field at its layout default and shows no
			// message.
			if ("1".equals(trade.getTradeType())) {
				income_detail_user.setText(trade.getAccount());
				if ("1".equals(trade.getTradeType())) {
					income_detail_type.setText("收入");
				} else if ("2".equals(trade.getTradeType())) {
					income_detail_type.setText("支出");
				}
				income_detail_money.setText("￥" + trade.getTradeMoney());
				income_detail_time.setText(DateUtils.daysBetween(trade
						.getTradeTime()));
				// Codes "01" to "05" map to five fixed payment labels; any other code leaves the
				// view unchanged.
				if ("01".equals(trade.getPayWay())) {
					income_detail_way.setText("支付宝");
				} else if ("02".equals(trade.getPayWay())) {
					income_detail_way.setText("网银支付");
				} else if ("03".equals(trade.getPayWay())) {
					income_detail_way.setText("银行汇款");
				} else if ("04".equals(trade.getPayWay())) {
					income_detail_way.setText("账户支付");
				} else if ("05".equals(trade.getPayWay())) {
					income_detail_way.setText("系统赠送");
				}
				income_detail_name.setText(trade.getTradeName());
				income_detail_num.setText(trade.getPayRecNo());
				// Status "1" means failure, "2" success and "3" processing; null or any other
				// value leaves the view unchanged.
				String status = trade.getTradeStatus();
				if (status != null) {
					if ("1".equals(status)) {
						income_detail_state.setText("失败");
					} else if ("2".equals(status)) {
						income_detail_state.setText("成功");
					} else if ("3".equals(status)) {
						income_detail_state.setText("处理中");
					}
				}
			}
		}else{
			Toast.makeText(this, "数据获取失败", Toast.LENGTH_SHORT).show();
		}
	}
}
