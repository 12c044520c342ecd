/*
 * Lets the user top up a balance. onCreate registers the screen with the application, binds the
 * amount field and the channel label, and sends three kinds of click to onClick. Tapping the
 * channel row moves to the next entry in CHANNELS. Confirming parses the amount and rejects
 * anything not above zero, then hands the channel name and the trimmed text to PayService.pay. Its
 * callback shows the outcome, sets RESULT_OK or RESULT_CANCELED for the caller and closes the
 * screen.
 */
package com.meldaria.freight.shipper;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.ToastManager;

import pay.PayService;

/**
 * 充值：输入金额、选择支付方式，交给支付服务，结束后回到钱包
 */
public class PayActivity extends AsppActivity implements View.OnClickListener {
	private static final String[] CHANNELS = { "支付宝", "网银支付" };
	private EditText pay_num;
	private TextView pay_choice;
	/**
	 * Index into CHANNELS. It starts at 0 and is changed only by the modulo step in onClick, so it
	 * stays in range: with two entries it goes 0, 1, 0.
	 */
	private int channel = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((LocationApplication) getApplication()).addActivity(this);
		setContentView(R.layout.activity_pay);
		pay_num = (EditText) findViewById(R.id.pay_num);
		pay_choice = (TextView) findViewById(R.id.pay_choice);
		pay_choice.setText(CHANNELS[channel]);
		findViewById(R.id.pay_back).setOnClickListener(this);
		findViewById(R.id.pay_choice_layout).setOnClickListener(this);
		findViewById(R.id.pay_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_back:
			finish();
			break;
		case R.id.pay_choice_layout:
			channel = (channel + 1) % CHANNELS.length;
			pay_choice.setText(CHANNELS[channel]);
			break;
		case R.id.pay_confirm:
			String amount = pay_num.getText().toString().trim();
			double money = 0;
			try {
				money = Double.parseDouble(amount);
			} catch (NumberFormatException e) {
				// 非数字按 0 处理
			}
			if (money <= 0) {
				ToastManager.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
				return;
			}
			// The trimmed text is sent rather than the parsed double, so input such as "10.50"
			// reaches the service exactly as typed.
			PayService.pay(CHANNELS[channel], amount, new PayService.PayListener() {
				@Override
				public void onPayResult(boolean paid) {
					ToastManager.makeText(PayActivity.this, paid ? "充值成功" : "支付未完成", Toast.LENGTH_SHORT).show();
					setResult(paid ? RESULT_OK : RESULT_CANCELED);
					finish();
				}
			});
			break;
		default:
			break;
		}
	}
}
