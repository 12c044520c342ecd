/*
 * Lets the shipper pick a vehicle for publishing cargo. onCreate derives a source type from the
 * launching intent and fetches the user's publishable cars over HTTP. A successful response body
 * is handed to the main-thread handler, which parses it with Gson and fills a single-choice list;
 * when there are no cars it shows a prompt leading to AddCarActivity instead. A loading dialog
 * covers the request, and onDestroy closes it and cancels the request.
 */
package com.meldaria.freight.shipper;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.http.HttpHandler;
import com.meldaria.freight.shipper.adapter.SelectCarAdapter;
import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.vo.CanPublishCar;

import java.util.List;

/**
 * 选择车辆界面
 * 
 */
public class SelectCarNumActivity extends AsppActivity {

	// 选择车辆listview
	ListView lv;
	// 发布货源所需车辆信息
	private List<CanPublishCar.PublishCar> carList;
	// 返回按钮
	LinearLayout lin_back;
	// 界面传到来的车牌号
	private String carNo;
	// 区分货源 集中、进出港
	String type;
	// 返回Handler
	private Handler handler;
	// 等待进度框
	private LoadDialog loadDialog;
	//网络请求
	private HttpHandler<String> httpHandler;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_car_num);
		// 添加到销毁容器
		LocationApplication app = (LocationApplication) getApplication();
		app.addActivity(this);

		lv = (ListView) findViewById(R.id.selectcar_listView);
		// 返回上一级
		lin_back = (LinearLayout) findViewById(R.id.selectcar_back);
		lin_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// A non-empty "carno" extra selects type "02" and becomes carNo; a null or empty one falls
		// back to the "optionno" extra with type "01".
		String backno = getIntent().getStringExtra("carno");
		String opno = getIntent().getStringExtra("optionno");
		//选择获取集中车辆
		if (backno != null && !backno.equals("")) {
			carNo = backno;
			type = "02";
			
		} else {
			//界面填入的车牌号
			carNo = opno;
			//进出港标识1
			type = "01";
		}

		if (BaseDataUtils.isAvailable(this)) {
			showLoadDialog();
			// The user id and the type chosen above go into the query string as they are, without
			// encoding.
			final String url = "http://www.freight-service.example/freight-shipper"
					+ "/carsource/getCanPublishCars.do?userId="
					+ BaseDataUtils.getUserId(this) + "&sourceType=" + type;
			httpHandler = HttpUtilsManager.instance().httpToGet(url,
					new HttpUtilsManager.OnDataListener() {
						
						@Override
						public void getValue(boolean resuest, String result) {
							// A failed request with an empty message gets a generic retry toast,
							// otherwise the returned text is shown; the loading dialog is closed
							// here because the handler is not involved on failure.
							if (!resuest) {
								if ("".equals(result)) {
									ToastManager.makeText(
											SelectCarNumActivity.this,
											"请求失败，请稍后重试", Toast.LENGTH_SHORT)
											.show();
								} else {
									ToastManager.makeText(
											SelectCarNumActivity.this, result,
											Toast.LENGTH_SHORT).show();
								}
								closeLoadDialog();
							} else {
								// Success is forwarded as message 1 with the raw JSON string as
								// obj, so parsing and list updates happen in handleMessage.
								handler.sendMessage(handler.obtainMessage(1,
										result));
							}
						}
					});
		} else {
			ToastManager.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
		}

		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Message 1 carries a response body; message 2 only closes the dialog and shows a
				// timeout toast.
				switch (msg.what) {
				case 1:
					closeLoadDialog();
					Gson gson = new Gson();
					String CarStr = (String) msg.obj;
					CanPublishCar car = gson.fromJson(CarStr,
							CanPublishCar.class);

					// Any response code other than "0" is treated as a failed fetch and closes the
					// screen.
					if (!"0".equals(car.getCode())) {
						ToastManager.makeText(SelectCarNumActivity.this,
								"获取失败，请稍后重试！", Toast.LENGTH_SHORT).show();
						finish();
					}
					carList = car.getPublishCars();
					// The adapter also receives carNo from the intent; a null or empty list shows
					// the no-vehicle prompt instead of the list.
					if (carList != null && carList.size() > 0) {
						SelectCarAdapter adapter = new SelectCarAdapter(
								SelectCarNumActivity.this, carList, carNo);
						lv.setAdapter(adapter);
						// 设置ListView为单选
						lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

					} else {
						// 出现弹出框
						showDialog();
					}

					break;
				case 2:
					closeLoadDialog();
					ToastManager.makeText(SelectCarNumActivity.this, "请求超时！",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeLoadDialog();
		// httpHandler stays null when there was no network, so the cancel only runs for a request
		// that was started.
		if (httpHandler != null) {
			httpHandler.cancel();
		}
	}

	/**
	 * 当没有可供选择的车辆时弹出框提示信息
	 */
	private void showDialog() {
		// Dims the whole window to 80% opacity while the prompt is up; DialogDismissListener sets
		// it back to 1.0 on every dismissal, whichever button caused it.
		final WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.8f;
		getWindow().setAttributes(params);

		LayoutInflater inflater = LayoutInflater.from(this); // 获取Activity中布局对象
		final View view = inflater.inflate(R.layout.layout_dialog, null);
		TextView message = (TextView) view.findViewById(R.id.dialog_message);
		TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm);
		TextView cancal = (TextView) view.findViewById(R.id.dialog_cancal);
		message.setText("亲，抱歉，\n您没有可供发布的车辆");

		final LoadDialog dialog = new LoadDialog(this, R.style.dialog);
		dialog.setView(view);
		dialog.setOnDismissListener(new DialogDismissListener());
		dialog.show();
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelectCarNumActivity.this,
						AddCarActivity.class);
				// Finishing right after starting AddCarActivity removes this screen from the back
				// stack.
				intent.putExtra("addState", "selectcar");
				startActivity(intent);
				dialog.dismiss();
				SelectCarNumActivity.this.finish();
			}
		});
		cancal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SelectCarNumActivity.this.finish();
			}
		});
	}

	/**
	 * 弹出框消失时恢复窗口透明度
	 */
	class DialogDismissListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface arg0) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 1.0f;
			getWindow().setAttributes(params);
		}

	}

	/**
	 * Nulling the field after dismissing lets the failure callback, the handler and onDestroy all
	 * call this without dismissing twice.
	 */
	private void closeLoadDialog() {
		if (loadDialog != null) {
			loadDialog.dismiss();
			loadDialog = null;
		}
	}

	private void showLoadDialog() {
		loadDialog = new LoadDialog(this, R.style.dialog);
		loadDialog.setView(R.layout.layout_loading);
		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// A first back press (not an auto-repeat) cancels the request and closes the
				// screen, returning false so the dialog's own back handling still runs; every
				// other key returns true and is consumed.
				boolean flag = true;
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					// 取消请求并退出界面
					if (httpHandler != null) httpHandler.cancel();
					SelectCarNumActivity.this.finish();
					flag = false;
				}
				return flag;
			}
		});
		loadDialog.show();
	}

}
