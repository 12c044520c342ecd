/*
 * Shows the signed-in user's cars in a pull-to-refresh list and lets them pick recipients to text
 * or open a car for editing. Each refresh, whether pulled, started automatically on create or
 * started after returning from AddCarActivity, runs getData, which fetches the list by HTTP GET
 * and rebuilds the adapter. The adapter reports item taps back through the handler field, which
 * opens AddCarActivity with that car. The send button reads the adapter's selected phone numbers
 * and hands them to the SMS app. An empty result offers a dialog for adding a first car.
 */
package com.meldaria.freight.shipper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.http.HttpHandler;
import com.meldaria.freight.shipper.adapter.ShowSelectCarAdapter;
import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.vo.CarVo;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 显示并选择车辆管理的类
 *
 */
public class ShowSelectCarActivity extends Activity implements View.OnClickListener {
	/** 请求码 */
	private static final int SHOWCARCODE = 1;
	/** 显示的listview */
	private ListView list;
	/** listview的adapter */
	private ShowSelectCarAdapter adapter;
	/** 发送短信的按钮 */
	private TextView show_car_send;
	/** 返回按钮 */
	private LinearLayout car_show_back;
	/** listview的尾部视图 */
	private View footerView;
	/** 尾部视图中的提示信息 */
	private TextView footer_click;
	/** 车辆的列表显示对象 */
	private List<CarVo.Cars> carList;
	/** 下拉的视图 */
	private PtrClassicFrameLayout ptrClassicFrameLayout;
	/** 下拉请求的地址 */
	private String url = "";
	/** 当前请求的httphandler */
	private HttpHandler<String> httpHandler;

	/**
	 * The adapter is given this handler and posts what=0 with a CarVo.Cars as obj. Any other what
	 * value is ignored. Because the edit screen is started with SHOWCARCODE, returning from it
	 * reaches onActivityResult and reloads the list.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/** 接收listviewadapter点击的事件 */
			case 0:
				Intent intent = new Intent(ShowSelectCarActivity.this,
						AddCarActivity.class);
				CarVo.Cars car = (CarVo.Cars) msg.obj;
				intent.putExtra("itemcar", car);
				/** 携带车辆的实体类传递到addcaractivity里边 */
				startActivityForResult(intent, SHOWCARCODE);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sele_car_show);
		/** 添加activity到application中 */
		LocationApplication locationApplication = (LocationApplication) getApplication();
		locationApplication.addActivity(this);
		/** 初始化视图控件 */
		list = (ListView) findViewById(R.id.show_car_list);
		show_car_send = (TextView) findViewById(R.id.show_car_send);
		car_show_back = (LinearLayout) findViewById(R.id.car_show_back);

		ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptrClassicFrameLayout);
		ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
		// Sets how long, in milliseconds, the header takes to close after refreshComplete.
		ptrClassicFrameLayout.setDurationToCloseHeader(1000);
		ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Allows a pull only when the list content cannot be pulled down any further, so
				// ordinary scrolling does not start a reload.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// autoRefresh also ends up here, so every reload path goes through getData.
				getData();
			}
		});

		if (BaseDataUtils.isAvailable(this)) {
			// autoRefresh is posted through the view's queue 10 ms later rather than called inline
			// in onCreate. It shows the header and fires onRefreshBegin.
			ptrClassicFrameLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					ptrClassicFrameLayout.autoRefresh();
				}
			}, 10);
		} else {
			ToastManager.makeText(this, "网络异常，请检查网络!", Toast.LENGTH_SHORT)
					.show();
		}

		/** 为控件注册监听事件 */
		show_car_send.setOnClickListener(this);
		car_show_back.setOnClickListener(this);
	}

	/** 获取数据的方法 */
	private void getData() {
		if (BaseDataUtils.isAvailable(this)) {
			String userID = BaseDataUtils.getUserId(this);
			// The user id is appended to the query string as-is. The URL is kept in the url field.
			url = "http://shipper-api.example/freight-shipper/carteam/getCarTeam.do?userId="
					+ userID;
			/** 使用xutils框架HttpUtils对象分离出去，使用管理类进行请求 */
			httpHandler = HttpUtilsManager.instance().httpToGet(url,
					new HttpUtilsManager.OnDataListener() {
						@Override
						public void getValue(boolean isSuccess, String result) {
							// Each failure branch below also calls refreshComplete, so the header
							// never stays open. An empty result gets a generic message, and any
							// other text is shown as the error.
							if (!isSuccess) {
								if ("".equals(result)) {
									ToastManager.makeText(
											ShowSelectCarActivity.this,
											"请求失败，请稍后重试", Toast.LENGTH_SHORT)
											.show();
								} else {
									ToastManager.makeText(
											ShowSelectCarActivity.this, result,
											Toast.LENGTH_SHORT).show();
								}
								ptrClassicFrameLayout.refreshComplete();
							} else {
								// Gson returns null for an empty body, which the null check below
								// handles. Only a code of "0" counts as success.
								Gson gson = new Gson();
								/** 解析返回的json数据 */
								CarVo carVo = gson.fromJson(result,
										CarVo.class);
								/** 请求数据成功，code为0 */
								if (carVo != null && "0".equals(carVo.getCode())) {
									ptrClassicFrameLayout.refreshComplete();
									// A new adapter is built on every successful load, which
									// replaces the previous adapter and whatever recipients were
									// selected in it.
									adapter = new ShowSelectCarAdapter(
											ShowSelectCarActivity.this, handler);
									// Within getData this runs before list.setAdapter, and the
									// text is reset on each load.
									addFooterView();
									footer_click
											.setText(R.string.footer_all);
									carList = carVo.getCars();
									// A missing cars array is treated like an empty one. The empty
									// adapter is still set, so old rows are cleared while the
									// add-car dialog is shown.
									if (carList == null) {
										carList = new ArrayList<CarVo.Cars>();
									}
									if (carList.size() <= 0) {
										showDialog();
									}
									adapter.setCarList(carList);
									list.setAdapter(adapter);
								} else {
									ToastManager.makeText(
											ShowSelectCarActivity.this,
											"数据获取失败，请重试！",
											Toast.LENGTH_SHORT).show();
									ptrClassicFrameLayout.refreshComplete();
								}
							}
						}

					});
		} else {
			ToastManager.makeText(this, "网络异常，请检查网络!", Toast.LENGTH_SHORT)
					.show();
			ptrClassicFrameLayout.refreshComplete();
		}
	}

	/**
	 * 添加尾部控件
	 */
	private void addFooterView() {
		// The footerView guard makes sure the footer is inflated and attached only once, however
		// many refreshes succeed.
		if (footerView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			footerView = layoutInflater.inflate(R.layout.item_footer, null);
			footer_click = (TextView) footerView.findViewById(R.id.footer_click);
			footer_click.setText(R.string.footer_all);
			list.addFooterView(footerView);
		}
	}

	/** 自定义alertdialog */
	private void showDialog() {
		// Dims the activity window to 0.8 alpha behind the dialog. The dismiss listener restores
		// it to 1, and both buttons dismiss the dialog.
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.alpha = 0.8f;
		getWindow().setAttributes(layoutParams);

		View view = LayoutInflater.from(ShowSelectCarActivity.this).inflate(
				R.layout.layout_dialog, null);
		/** 为自定义alertdailog控件初始化 */
		TextView dialog_message = (TextView) view
				.findViewById(R.id.dialog_message);
		TextView dialog_confirm = (TextView) view
				.findViewById(R.id.dialog_confirm);
		TextView dialog_cancal = (TextView) view
				.findViewById(R.id.dialog_cancal);
		dialog_message
				.setText("亲，您还没有车辆，\n是否添加车辆？");
		/** 自定义弹出对话框 */
		final LoadDialog dialog = new LoadDialog(this, R.style.dialog);
		dialog.setView(view);
		/** 对话框消失后撤销阴影效果 */
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				WindowManager.LayoutParams layoutParams = getWindow()
						.getAttributes();
				layoutParams.alpha = 1f;
				getWindow().setAttributes(layoutParams);
			}
		});
		dialog_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent2 = new Intent(ShowSelectCarActivity.this,
						AddCarActivity.class);
				// Opens AddCarActivity with no car extra, so it adds a new car. SHOWCARCODE makes
				// the list reload afterwards.
				startActivityForResult(intent2, SHOWCARCODE);
				dialog.dismiss();
			}
		});
		/** 为dialog取消按钮添加监听事件 */
		dialog_cancal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		// The network callback can arrive after the activity has started finishing, so the dialog
		// is skipped in that case.
		if (!isFinishing()) {
			dialog.show();
		}
	}

	/** 从添加车辆页面返回后重新刷新列表 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list reloads for this request code whatever the result code is, including a
		// cancelled add or edit.
		if (requestCode == SHOWCARCODE) {
			if (BaseDataUtils.isAvailable(this)) {
				ptrClassicFrameLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						ptrClassicFrameLayout.autoRefresh();
					}
				}, 10);
			} else {
				Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		/** 设置发送短信的按钮事件 */
		case R.id.show_car_send:
			// This local name hides the list field. The adapter is null until the first successful
			// load, which is treated as having no recipients.
			Map<Integer, String> list = adapter != null ? adapter.getMap() : null;
			if (list != null && list.size() > 0) {
				String phone = "";
				// Values are joined in entry-set order with a leading separator. For example,
				// values A and B build ";A;B", and substring(1) then leaves "A;B".
				for (Map.Entry<Integer, String> map : list.entrySet()) {
					phone = phone + ";" + map.getValue();
				}
				phone = phone.substring(1, phone.length());
				Uri uri = Uri.parse("smsto:" + phone);
				Intent send_Message = new Intent(Intent.ACTION_SENDTO, uri);
				// Opens the SMS composer with the recipients filled in and an empty message body.
				send_Message.putExtra("sms_body", "");
				startActivity(send_Message);
			} else {
				ToastManager.makeText(this, "请选择收件人", Toast.LENGTH_SHORT).show();
			}
			break;
		/** 设置返回按钮事件 */
		case R.id.car_show_back:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the request from the most recent getData call so its callback does not touch
		// views after destruction.
		if (httpHandler != null) {
			httpHandler.cancel();
			httpHandler = null;
		}
		super.onDestroy();
	}

}
