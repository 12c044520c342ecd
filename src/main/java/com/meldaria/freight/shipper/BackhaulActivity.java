/*
 * Shows the user's published return-trip vehicles in a pull-to-refresh list. A refresh first asks
 * the server whether the user has any cars, and once that answer arrives the isCar flag switches
 * later refreshes straight to fetching vehicle sources of type 02. The fetched JSON goes to the
 * handler, which parses it, fills or updates the adapter, and offers to publish when the list is
 * empty. The publish screen opens with request code 66, and any return with that code starts a new
 * refresh. Both dialogs dim the window while shown and restore full opacity on dismiss.
 */
package com.meldaria.freight.shipper;

import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meldaria.freight.shipper.adapter.ShowBackCarsAdapter;
import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.vo.BackCars;
import com.meldaria.freight.shipper.vo.CarVo;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class BackhaulActivity extends AsppActivity implements View.OnClickListener {

	/**
	 * Message code that the handler matches to treat msg.obj as a back-car JSON string.
	 */
	private static final int SEND_BACKCARS_DATA = 1;

	ListView lv;
	ShowBackCarsAdapter adapter;
	private View footerView;
	private TextView footer_click;
	LinearLayout lin_back;
	RelativeLayout rel_add;

	/**
	 * Latest parsed list, replaced on each successful response and handed to the adapter.
	 */
	private List<BackCars.source> list;

	private PtrClassicFrameLayout ptrClassicFrameLayout;

	/**
	 * False until the car-count request succeeds, then true for the rest of the activity's life,
	 * even if the count was zero, so later refreshes skip the car check.
	 */
	private boolean isCar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backhaul);

		LocationApplication application = (LocationApplication) getApplication();
		application.addActivity(this);
		
		lv = (ListView) findViewById(R.id.backhaul_listView);
		lin_back = (LinearLayout) findViewById(R.id.backhaul_back);
		rel_add = (RelativeLayout) findViewById(R.id.backhaul_add);
		// 1、获取下拉刷新的布局
		ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptrClassicFrameLayout);

		// 2、设置最后更新时间的关联对象
		ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);

		// 3、设置关闭头部的时长
		ptrClassicFrameLayout.setDurationToCloseHeader(1000);

		// 4、添加刷新监听事件
		ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {

				// 返回一个boolean的值，来决定是否开始执行刷新逻辑

				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {

				// 做刷新动作

				getData();

			}

		});
		// Posted rather than called directly so it runs after onCreate returns; autoRefresh
		// triggers onRefreshBegin and so getData.
		ptrClassicFrameLayout.postDelayed(new Runnable() {

			@Override
			public void run() {

				ptrClassicFrameLayout.autoRefresh();
			}
		}, 10);

		lin_back.setOnClickListener(this);
		rel_add.setOnClickListener(this);

	}

	/**
	 * Built during activity construction on the main thread, so handleMessage updates the list and
	 * adapter on the UI thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			String jsonString;
			BackCars backcar;
			Gson gson = new Gson();
			switch (msg.what) {
			case SEND_BACKCARS_DATA:

				// 解析json，并填充UI

				jsonString = (String) msg.obj;

				// Gson returns null for null or empty input, which the next check covers.
				backcar = gson.fromJson(jsonString, BackCars.class);

				if (backcar != null) {

					// 解析成功

					list = backcar.getCarSource();

					// Three cases: a non-empty list fills the adapter, an empty list clears it and
					// prompts to publish, and a null list changes nothing.
					if (list != null && list.size() > 0) {

						if (adapter == null) {

							adapter = new ShowBackCarsAdapter(
									BackhaulActivity.this);
							adapter.setList(list);
							// The footer goes in before setAdapter on this first fill;
							// addFooterView adds it only once.
							addFooterView();
							lv.setAdapter(adapter);

						} else {

							adapter.setList(list);
							adapter.notifyDataSetChanged();

						}

					} else if (list != null) {
						
						// A fresh empty list so the adapter shows no rows.
						list = new ArrayList<BackCars.source>();
						
						//未发布回程车
						
						if (adapter == null) {


							adapter = new ShowBackCarsAdapter(
									BackhaulActivity.this);
							adapter.setList(list);
							addFooterView();
							lv.setAdapter(adapter);

						} else {

							adapter.setList(list);
							adapter.notifyDataSetChanged();

						}
						
						// Checked before prompting; showDialog2 checks again right before show.
						if (!isFinishing()) {
							
							showDialog2("亲，您还未发布回程车，\n是否发布回程车？");
							
						}
					}

				}

				break;

			default:
				break;
			}
		}

	};

	/**
	 * Runs one refresh step. Example: the first pull with isCar false asks for the car team; a
	 * reply with code "0" and carCount "3" sets isCar and calls getData again, which now takes the
	 * else branch and requests back cars, and the pull header closes only in that second request's
	 * callback.
	 */
	private void getData() {

		if (BaseDataUtils.isAvailable(this)) {

			String id = BaseDataUtils.getUserId(this);

			if (!isCar) {

				String url = "http://www.shipper-service.example/freight-shipper/carteam/getCarTeam.do?userId="
						+ id;

				HttpUtilsManager.instance().httpToGet(url,
						new HttpUtilsManager.OnDataListener() {

							@Override
							public void getValue(boolean flag, String value) {

								// A false flag means failure; an empty value gets a generic
								// message, otherwise value itself is shown as the error text.
								if (!flag) {

									if ("".equals(value)) {

										ToastManager
												.makeText(BackhaulActivity.this,
														"请求失败，请稍后重试",
														Toast.LENGTH_SHORT)
												.show();

									} else {
										ToastManager.makeText(
												BackhaulActivity.this, value,
												Toast.LENGTH_SHORT)
												.show();
									}

									ptrClassicFrameLayout.refreshComplete();

								} else {

									// Set before parsing, so a zero count or a non-"0" code still
									// leaves later refreshes on the back-car request.
									isCar = true;

									// 判断用户是否添加过车辆

									Gson gson = new Gson();
									CarVo vo = gson.fromJson(value, CarVo.class);

									if (vo != null && "0".equals(vo.getCode())) {

										// 获取车辆数量

										String num = vo.getCarCount();

										// A null or "0" count means no car, so the user is asked
										// to add one and the header closes here, since no second
										// request follows.
										if (num == null
												|| num.equals("0")) {

											if (!isFinishing()) {

												showDialog("亲，抱歉，\n请先添加车辆，再发布回程车");

											}

											ptrClassicFrameLayout
													.refreshComplete();

										} else {

											// 此时用户添加的有车辆数据，拥有添加回程车数据，所以请求回程车数据

											getData();

										}

									} else {

										// 请求失败

										ToastManager.makeText(
												BackhaulActivity.this,
												"请求失败，请稍后重试",
												Toast.LENGTH_SHORT)
												.show();

										// A non-"0" code or a null parse result closes the screen
										// instead of retrying.
										BackhaulActivity.this.finish();

									}

								}

							}
						});

			} else {

				String url = "http://www.shipper-service.example/freight-shipper/carsource/getCarSources.do?userId="
						+ id + "&sourceType=02";

				HttpUtilsManager.instance().httpToGet(url,
						new HttpUtilsManager.OnDataListener() {

							@Override
							public void getValue(boolean flag, String value) {

								if (!flag) {

									if ("".equals(value)) {

										ToastManager
												.makeText(BackhaulActivity.this,
														"请求失败，请稍后重试",
														Toast.LENGTH_SHORT)
												.show();

									} else {
										ToastManager.makeText(
												BackhaulActivity.this, value,
												Toast.LENGTH_SHORT)
												.show();
									}

								} else {

									// Parsing is left to the handler; the refreshComplete below
									// runs right after posting, before the list is filled.
									handler.sendMessage(handler.obtainMessage(
											SEND_BACKCARS_DATA, value));

								}
								ptrClassicFrameLayout.refreshComplete();

							}
						});

			}

		} else {

			// Offline: no request is made, so the header is closed here.
			ToastManager.makeText(this, "网络连接异常", Toast.LENGTH_SHORT)
					.show();

			ptrClassicFrameLayout.refreshComplete();

		}

	}

	/**
	 * Inflates the footer once; the null check keeps repeated fills from stacking footers.
	 */
	private void addFooterView() {

		if (footerView == null) {

			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			footerView = layoutInflater.inflate(R.layout.item_footer, null);

			footer_click = (TextView) footerView.findViewById(R.id.footer_click);
			footer_click.setText(R.string.footer_all);
			lv.addFooterView(footerView);

		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any return from the publish screen reloads the list, whatever the resultCode; 66 is the
		// code used by both onClick and showDialog2.
		if (requestCode == 66) {
			
			ptrClassicFrameLayout.postDelayed(new Runnable() {

				@Override
				public void run() {

					ptrClassicFrameLayout.autoRefresh();
				}
			}, 10);
			
		}
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.backhaul_back:
			finish();

			break;
		case R.id.backhaul_add:

			Intent intent = new Intent(this, PublishBackCarActivity.class);
			startActivityForResult(intent, 66);

			break;

		default:
			break;
		}
	}

	/**
	 * Car-missing prompt in which every exit ends the activity: confirm opens AddCarActivity with
	 * addState "back", cancel just closes, and releasing Back dismisses and closes too.
	 */
	private void showDialog(String text) {
		
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// Dims the activity window; the dismiss listener sets alpha back to 1.0.
		layoutParams.alpha = 0.8f;
		getWindow().setAttributes(layoutParams);

		View view = LayoutInflater.from(this)
				.inflate(R.layout.layout_dialog, null);

		TextView message = (TextView) view.findViewById(R.id.dialog_message);
		TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm);
		TextView cancal = (TextView) view.findViewById(R.id.dialog_cancal);

		message.setText(text);

		final LoadDialog dialog = new LoadDialog(this, R.style.dialog);

		dialog.setView(view);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {

				WindowManager.LayoutParams layoutParams = getWindow()
						.getAttributes();
				layoutParams.alpha = 1.0f;
				getWindow().setAttributes(layoutParams);

			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(BackhaulActivity.this, AddCarActivity.class);
				intent.putExtra("addState", "back");
				startActivity(intent);

				dialog.dismiss();
				
				finish();

			}
		});

		cancal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				BackhaulActivity.this.finish();
			}
		});
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				
				// Acts only on the Back key's ACTION_UP, so one press is handled once; returning
				// false leaves the event unconsumed.
				if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
					return false;
				}
				
				dialog.dismiss();
				BackhaulActivity.this.finish();
				
				return false;
			}
		});

		// The prompt comes from an async callback, so the activity may already be finishing.
		if (!isFinishing())

			dialog.show();

	}
	
	/**
	 * Empty-list prompt: confirm opens the publish screen for result 66 and keeps this activity,
	 * so its return triggers a refresh, while cancel closes the activity. Unlike showDialog, no
	 * key listener is set.
	 */
	private void showDialog2(String text) {
		
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.alpha = 0.8f;
		getWindow().setAttributes(layoutParams);

		View view = LayoutInflater.from(this)
				.inflate(R.layout.layout_dialog, null);

		TextView message = (TextView) view.findViewById(R.id.dialog_message);
		TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm);
		TextView cancal = (TextView) view.findViewById(R.id.dialog_cancal);

		message.setText(text);

		final LoadDialog dialog = new LoadDialog(this, R.style.dialog);

		dialog.setView(view);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {

				WindowManager.LayoutParams layoutParams = getWindow()
						.getAttributes();
				layoutParams.alpha = 1.0f;
				getWindow().setAttributes(layoutParams);

			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Dismissed first so the window alpha is restored before the publish screen opens.
				dialog.dismiss();
				
				Intent intent = new Intent(BackhaulActivity.this, PublishBackCarActivity.class);
				startActivityForResult(intent, 66);
				

			}
		});

		cancal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				BackhaulActivity.this.finish();
			}
		});
		

		if (!isFinishing())

			dialog.show();

	}

}
