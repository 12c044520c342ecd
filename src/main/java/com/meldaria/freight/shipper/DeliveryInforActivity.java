/*
 * Collects a consignee's name, phone, postal code and address for redeeming a points gift. It
 * posts them together with gift details taken from the "kindinfo" string array. The four fields
 * are checked in order, and the first empty one stops the submission with its own message; a
 * network check comes after them. On a success code the screen shows a toast, sends a broadcast
 * carrying the list position received as "changeposition", and closes. The handler gives a second
 * path for the same response type: it closes the dialog and finishes on code 0.
 */
package com.meldaria.freight.shipper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.vo.ResgiterVO;

import java.util.HashMap;

/**
 * 填写收货信息并兑换积分礼品
 */
public class DeliveryInforActivity extends Activity implements View.OnClickListener {

	LinearLayout delivery_back;
	EditText delivery_persion;
	EditText delivery_phone;
	EditText delivery_Zipcode;
	EditText delivery_address;
	Button sure_exchange;
	/**
	 * Must hold at least five entries in this order: user id, gift id, gift name, exchange score
	 * and login user name.
	 */
	private String[] infos;
	/**
	 * Set to -1 when the extra is missing. It is only echoed back in the success broadcast.
	 */
	private int position;
	private LoadDialog loadDialog;
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deliveryinfor);
		LocationApplication application = (LocationApplication) getApplication(); // App应用程序类      
		// Registers this screen in the application object's activity list.
		application.addActivity(this);
		delivery_back = (LinearLayout) findViewById(R.id.delivery_back);
		delivery_persion = (EditText) findViewById(R.id.delivery_persion);
		delivery_phone = (EditText) findViewById(R.id.delivery_phone);
		delivery_Zipcode = (EditText) findViewById(R.id.delivery_Zipcode);
		delivery_address = (EditText) findViewById(R.id.delivery_address);
		sure_exchange = (Button) findViewById(R.id.sure_exchange);
		infos = getIntent().getStringArrayExtra("kindinfo");
		position = getIntent().getIntExtra("changeposition", -1);
		delivery_back.setOnClickListener(this);
		sure_exchange.setOnClickListener(this);
		handler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only what == 1 is handled, and it expects a ResgiterVO in obj. A null obj only
				// closes the dialog.
				switch (msg.what) {
				case 1:
					if (loadDialog != null) {
						loadDialog.dismiss();
					}
					ResgiterVO r = (ResgiterVO) msg.obj;
					if (r != null) {
						if ("0".equals(r.getCode())) {
							finish();
						} else {
							ToastManager.makeText(DeliveryInforActivity.this,
									r.getMsg(), Toast.LENGTH_SHORT)
									.show();
						}

					}
					break;
				}
			}
		};
	}

	/**
	 * 触摸空白区域隐藏软键盘
	 */

	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
		im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);    
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delivery_back:
			finish();
			break;
		case R.id.sure_exchange:
			String name = delivery_persion.getText().toString();
			String phone = delivery_phone.getText().toString();
			String zipcode = delivery_Zipcode.getText().toString();
			String address = delivery_address.getText().toString();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", infos[0]);
			map.put("giftId", infos[1]);
			map.put("giftName", infos[2]);
			map.put("exchangeScore", infos[3]);
			map.put("loginUserName", infos[4]);
			// The gift type is fixed for every exchange sent from this form.
			map.put("giftType", "02");
			// Checks run in nested order: name, then phone, then postal code, then address. Each
			// else shows the message for the first empty field, and later fields are not checked.
			if (name != null && !"".equals(name)) {
				map.put("consigneeName", name);
				if (phone != null && !"".equals(phone)) {
					map.put("consigneePhone", phone);
					if (zipcode != null && !"".equals(zipcode)) {
						map.put("zipCode", zipcode);
						if (address != null && !"".equals(address)) {
							map.put("consigneeAddress", address);
							// The loading dialog and the request start only when a network is
							// available.
							if (BaseDataUtils.isAvailable(this)) {
								loadDialog = new LoadDialog(this, R.style.dialog);
								loadDialog.setView(R.layout.layout_loading);
								loadDialog.show();
								HttpUtilsManager manager = HttpUtilsManager
										.instance();
								manager.httpToPost("http://freight.example/freight-shipper/user/score/exchange.do",
										map, new HttpUtilsManager.OnDataListener() {

											@Override
											public void getValue(boolean flag,
													String value) {
												// On failure, an empty value gets a generic retry
												// message. Any other value is shown as the error
												// itself.
												if (!flag) {
													if ("".equals(value)) {
														ToastManager.makeText(
																DeliveryInforActivity.this,
																"请求失败，请稍后重试",
																Toast.LENGTH_SHORT).show();
													} else {
														ToastManager.makeText(
																DeliveryInforActivity.this,
																value,
																Toast.LENGTH_SHORT).show();
													}
													if (loadDialog != null) {
														loadDialog.dismiss();
													}
												} else {
													Gson gson = new Gson();
													// Gson parses the body. A non-zero code shows the
													// server message and keeps the form open.
													ResgiterVO r = gson.fromJson(
															value, ResgiterVO.class);
													if (r != null) {
														if (loadDialog != null) {
															loadDialog.dismiss();
														}
														if ("0".equals(r.getCode())) {
															ToastManager
																	.makeText(
																			DeliveryInforActivity.this,
																			"兑换成功",
																			Toast.LENGTH_SHORT)
																	.show();
															// The broadcast carries position under "position"
															// with action com.lzz.exchange.success, for any
															// receiver registered for that action.
															Intent intent=new Intent();
															intent.putExtra("position",position);
															intent.setAction("com.lzz.exchange.success"); //设置Intent的action属性
															sendBroadcast(intent);															
															finish();
														} else {
															ToastManager
																	.makeText(
																			DeliveryInforActivity.this,
																			r.getMsg(),
																			Toast.LENGTH_SHORT)
																	.show();
														}
													}
												}
											}
										});
							} else {
								Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(this, "收货地址不能为空",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, "邮编不能为空", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(this, "联系电话不能为空", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(this, "收货人不能为空", Toast.LENGTH_SHORT).show();
			}
			break;

		}
	}

}
