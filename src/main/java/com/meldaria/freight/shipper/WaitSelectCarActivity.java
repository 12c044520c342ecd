/*
 * Shows the cars of one driver for a waybill and lets the shipper tick some of them to close the
 * deal. onCreate builds the views and reads the driver id, waybill number and driver name from the
 * launching Intent. netData then loads that driver's cars into WaitCarAdapter. When wait_ok is
 * tapped, the adapter returns the ticked car ids as one string, and dealWayBi sends them with the
 * waybill number. On success the page returns result code 1 with "success" set to true and closes,
 * while a failed car load shows a tappable message that repeats netData.
 */
package com.meldaria.freight.shipper;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.http.HttpHandler;
import com.meldaria.freight.shipper.adapter.WaitCarAdapter;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.vo.BackVo;
import com.meldaria.freight.shipper.vo.WaitCarVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面——成交详情页面
 **/
public class WaitSelectCarActivity extends AsppActivity implements
		View.OnClickListener {

	//数据加载失败提示
	private TextView message;
	private ProgressBar progress;
	private ListView wait_list;
	//车辆列表数据集合
	private List<WaitCarVo.WaitCar> list;
	//用于网络请求中点击后退按钮取消网络请求
	private HttpHandler<String> httpHandler;
	private WaitCarAdapter adapter;
	private TextView wait_ok;
	private RelativeLayout wait_car_back;
	private RelativeLayout wait_info_layout, wait_loading;
	private TextView wait_person;
	/**
	 * Driver id from the Intent; it selects whose cars netData requests.
	 */
	private String userId = "";
    private String loginUserName="";
	private String haulierName = "";
	private LoadDialog loadDialog;
	//运单编号
	private String waybillNo = "";
    /**
     * Gets one empty string per car once the list loads, then grows through the adapter's tick
     * callback; dealWayBi takes its ids from adapter.getInfo() instead.
     */
    private List<String> ids=new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait_selectcar);
		init();// UI渲染
		netData();// 网络请求
	}

	/**
	 * 页面UI初始化(包含UI和监听对事件进行处理)
	 **/
	private void init() {
		wait_info_layout = (RelativeLayout) findViewById(R.id.wait_info_layout);
		wait_car_back = (RelativeLayout) findViewById(R.id.wait_car_back);
		wait_list = (ListView) findViewById(R.id.wait_list);
		wait_loading = (RelativeLayout) findViewById(R.id.wait_loading);
		wait_ok = (TextView) findViewById(R.id.wait_ok);
		wait_person = (TextView) findViewById(R.id.wait_person);
		progress = (ProgressBar) findViewById(R.id.progress);
		message = (TextView) findViewById(R.id.message);
		userId = getIntent().getStringExtra("userId");
        loginUserName= BaseDataUtils.getUserName(this);
		waybillNo = getIntent().getStringExtra("waybillNo");
		haulierName = getIntent().getStringExtra("haulierName");
		// The list page builds this extra with haulierName+"", so a missing name arrives as the
		// text "null" and is blanked here rather than shown.
		if (haulierName == null || "null".equals(haulierName)) {
			haulierName = "";
		}
		wait_person.setText(haulierName);
		// The adapter reports each tick change with the row position, which indexes list.
		adapter = new WaitCarAdapter(this, new WaitCarAdapter.onIsCheckedListener() {
			// 接口回调
			@Override
			public void isChecked(boolean isChecked, int position) {
				Log.i("isChecked", isChecked + "   " + position);

				if (isChecked) {
                    // Inserts the ticked car's id, as text, at the row's position.
                    ids.add(position,list.get(position).getId()+"");
				} else {
                    ids.add(position,"");
				}
			}
		});
		wait_car_back.setOnClickListener(this);
		wait_ok.setOnClickListener(this);
	}

	/**
	 * 网络请求、获取车辆列表数据
	 **/
	private void netData() {
		// The car list is keyed only by the driver id from the Intent, and no handler is kept for
		// this request.
		String url = "http://shipper.example/freight-shipper/waybill/getDriverCars.do?"
				+ "userId=" + userId;
		HttpUtilsManager.instance().httpToGet(url, new HttpUtilsManager.OnDataListener() {
			@Override
			public void getValue(boolean result, String getResult) {
				if (!result) {
					// An empty failure text means there is no server message, so a fixed prompt is
					// shown; otherwise the server's own text is shown.
					if ("".equals(getResult)) {
						setMsg("数据加载失败\n点击重试");
						ToastManager.makeText(WaitSelectCarActivity.this,
								"请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
					} else {
						setMsg("数据加载失败\n点击重试");
						ToastManager.makeText(WaitSelectCarActivity.this,
								getResult, Toast.LENGTH_SHORT).show();
					}
				} else {
					Gson gson = new Gson();
					WaitCarVo vo = gson.fromJson(getResult, WaitCarVo.class);
					// Only code "0" counts as success; a null parse or any other code keeps the
					// loading area and shows the retry message.
					if (vo != null && "0".equals(vo.getCode())) {

						list = vo.getCars();

						if (list != null) {
							// One empty slot per car, so ids has the same length as list before
							// any tick.
							for(int i=0;i<list.size();i++){
                                ids.add("");
							}
							adapter.setList(list);
							wait_list.setAdapter(adapter);

						} else {
							ToastManager.makeText(WaitSelectCarActivity.this,
									"请求失败，请稍后重试",
									Toast.LENGTH_SHORT).show();
						}

						// The loading panel is hidden even when the car list is null, so the page
						// shows an empty list after the toast.
						wait_loading.setVisibility(View.GONE);
						wait_info_layout.setVisibility(View.VISIBLE);

					} else {
						setMsg("数据加载失败\n点击重试");
						ToastManager.makeText(WaitSelectCarActivity.this,
								"数据获取失败，请重试！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * Swaps the spinner for the given text and makes that text tappable; onClick's message case
	 * restores the spinner and calls netData again.
	 */
	private void setMsg(String msgStr) {
		message.setText(msgStr);
		progress.setVisibility(View.GONE);
		message.setVisibility(View.VISIBLE);
		message.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wait_car_back:
			finish();
			break;
		case R.id.wait_ok:
			// getInfo gives the ticked car ids as one string; null or empty means nothing is
			// ticked, so no request is sent.
			String carIds = adapter.getInfo();

			if (carIds == null || "".equals(carIds)) {
				ToastManager.makeText(WaitSelectCarActivity.this, "请勾选车辆再成交",
						Toast.LENGTH_SHORT).show();
			} else {
				dealWayBi(carIds);
			}
			break;
		case R.id.message:
			progress.setVisibility(View.VISIBLE);
			message.setVisibility(View.GONE);
			netData();
			break;
		default:
			break;
		}

	}
 

	/**
	 * 网络请求、运单成交
	 **/
	private void dealWayBi(String carIds) {
		showLoadDialog();
		// userId here is the logged-in shipper's id from BaseDataUtils, not the driver id from the
		// Intent that netData used.
		String url = "http://shipper.example/freight-shipper/waybill/dealWaybill.do?"
				+ "userId=" + BaseDataUtils.getUserId(this) + "&loginUserName="+loginUserName+"&waybillNo="+waybillNo+"&carIds=" + carIds;
		
		// The handler is kept so the load dialog's back key can cancel this request.
		httpHandler = HttpUtilsManager.instance().httpToGet(url,
				new HttpUtilsManager.OnDataListener() {

					@Override
					public void getValue(boolean result, String getResult) {
						if (!result) {
							if ("".equals(getResult)) {
								ToastManager.makeText(WaitSelectCarActivity.this,
										"请求失败，请稍后重试",
										Toast.LENGTH_SHORT).show();
							} else {
								ToastManager.makeText(WaitSelectCarActivity.this,
										getResult, Toast.LENGTH_SHORT)
										.show();
							}
							closeLoadDialog();// 直接关掉dialog
						} else {
							Gson gson = new Gson();
							BackVo back = gson.fromJson(getResult,
									BackVo.class);
							if (back != null) {
								if ("0".equals(back.getCode())) {
									ToastManager.makeText(
											WaitSelectCarActivity.this, "成交成功",
											Toast.LENGTH_SHORT).show();
									
									Intent intent = new Intent();
									intent.putExtra("success", true);
									// Result code 1 with success=true tells the calling list page
									// to drop this waybill's row.
									setResult(1, intent);
									finish();// 返回成交
								} else {
									ToastManager.makeText(
											WaitSelectCarActivity.this,
											back.getMsg() + "",
											Toast.LENGTH_SHORT).show();
									closeLoadDialog(); // 返回msg，Dialog消失
								}
							} else {
								ToastManager.makeText(WaitSelectCarActivity.this,
										"成交失败，请稍后重试",
										Toast.LENGTH_SHORT).show();
								closeLoadDialog();// dialog消失
							}
						}
					}
				});
	}

	/**
	 * The field is nulled after dismiss, so a second call does nothing.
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
				// Only the first back press (repeat count 0) cancels the pending deal request;
				// returning false lets the dialog handle back as usual, while every other key
				// returns true and is swallowed.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					if (httpHandler != null) {
						httpHandler.cancel();
					}
					return false;
				}
				return true;
			}
		});

		loadDialog.show();
	}

}
