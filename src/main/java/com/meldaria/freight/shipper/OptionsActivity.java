/*
 * Shows the signed-in user's published vehicle sources in a pull-to-refresh list. A refresh first
 * asks the server about the user's car team and only then fetches the sources, using isCar to skip
 * the team check after the first usable answer. The source response is passed through handler,
 * which fills or replaces the adapter. Dialogs either send the user to add a car, prompt them to
 * publish a source, or close the screen. Publishing is launched with request code 66, and
 * onActivityResult refreshes the list for that code.
 */
package com.meldaria.freight.shipper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meldaria.freight.shipper.adapter.ShowOptionsAdapter;
import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager.OnDataListener;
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

public class OptionsActivity extends AsppActivity implements OnClickListener {

	LinearLayout options_back;
	RelativeLayout options_add;
	ListView options_listView;
	ShowOptionsAdapter adapter;
	private View footerView;
	private TextView footer_click;
	/**
	 * Holds the most recent source list from the server; an empty server list is replaced with a
	 * fresh empty ArrayList.
	 */
	List<BackCars.source> list;
	private boolean isCar;// 是否已查询过车辆
	private PtrClassicFrameLayout ptrClassicFrameLayout;

	/**
	 * The no-argument Handler is bound to the looper of the thread that builds the activity, so
	 * the list and adapter updates below run there whichever thread the HTTP callback uses.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Gson gson = new Gson();
			switch (msg.what) {
			// Only what == 1 is handled; msg.obj carries the raw JSON string from the sources
			// request in getData.
			case 1:
				String es = (String) msg.obj;
				BackCars backcar = gson.fromJson(es, BackCars.class);
				if (backcar != null) {
					list = backcar.getCarSource();
					// A null list from a parsed response changes nothing on screen.
					if (list != null) {
						if (list.size() > 0) {
							// The adapter stays null until the first response; after that, the
							// same adapter gets the new list and is notified.
							if (adapter == null) {
								adapter = new ShowOptionsAdapter(
										OptionsActivity.this);
								adapter.setList(list);
								// The footer is added before setAdapter, which is the order older
								// ListView versions require.
								addFooterView();
								options_listView.setAdapter(adapter);
							} else {
								adapter.setList(list);
								adapter.notifyDataSetChanged();
							}
						} else {
							// An empty result still installs an adapter, so the footer appears,
							// and then the user is asked whether to publish a source.
							list = new ArrayList<BackCars.source>();
							if (adapter == null) {
								adapter = new ShowOptionsAdapter(
										OptionsActivity.this);
								adapter.setList(list);
								addFooterView();
								options_listView.setAdapter(adapter);
							} else {
								adapter.setList(list);
								adapter.notifyDataSetChanged();
							}

							// isFinishing guards the dialog because the response can arrive after
							// the screen has begun closing.
							if (!isFinishing()) {
								showDialog2("亲，您还未发布车源，\n是否发布车源？");
							}
						}
					}
				}
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_options);
		// The activity is registered with the application object.
		LocationApplication myApplication = (LocationApplication) getApplication();
		myApplication.addActivity(OptionsActivity.this);
		options_back = (LinearLayout) findViewById(R.id.options_back);
		options_add = (RelativeLayout) findViewById(R.id.options_add);
		options_listView = (ListView) findViewById(R.id.options_listView);
		ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptrClassicFrameLayout);
		ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
		ptrClassicFrameLayout.setDurationToCloseHeader(1000);
		// Each pull and each autoRefresh goes through onRefreshBegin into getData, and every
		// branch of getData calls refreshComplete or finishes the screen.
		ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getData();
			}

		});

		// The 10 ms delay posts the first autoRefresh to run after onCreate returns rather than
		// during it.
		ptrClassicFrameLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				ptrClassicFrameLayout.autoRefresh();
			}
		}, 10);
		options_back.setOnClickListener(this);
		options_add.setOnClickListener(this);

	}

	/**
	 * 请求车源
	 */
	private void getData() {
		// With no network, only a toast appears and the refresh header closes at once.
		if (BaseDataUtils.isAvailable(OptionsActivity.this)) {// 是否有网络
			String userId = BaseDataUtils.getUserId(OptionsActivity.this);
			// Because of isCar, the first refresh makes two requests: getCarTeam, then
			// getCarSources through the recursive getData call. Later refreshes make only the
			// second request.
			if (!isCar) {// 尚未查询车辆，先请求车队信息
				String url2 = "http://www.freight.example/freight-shipper/"
						+ "carteam/getCarTeam.do?userId=" + userId;
				HttpUtilsManager.instance().httpToGet(url2,
						new OnDataListener() {

							@Override
							public void getValue(boolean canBeUse, String result) {
								// An empty failure result gets a generic retry message; any other
								// failure text is shown as it stands.
								if (!canBeUse) {
									if ("".equals(result)) {
										ToastManager.makeText(
												OptionsActivity.this, "请求失败，请稍后重试",
												Toast.LENGTH_SHORT)
												.show();

									} else {
										ToastManager.makeText(
												OptionsActivity.this, result,
												Toast.LENGTH_SHORT)
												.show();
									}
									ptrClassicFrameLayout.refreshComplete();
								} else {
									// isCar is set for any usable response, before the code is
									// checked.
									isCar = true;
									Gson gson = new Gson();
									CarVo carVo = gson.fromJson(result,
											CarVo.class);
									// A null CarVo, or a code other than "0", shows a toast and
									// closes the screen.
									if (carVo != null
											&& "0".equals(carVo.getCode())) {
										String count = carVo.getCarCount();
										// A null or "0" car count opens the add-car dialog instead
										// of loading sources.
										if (count == null || count.equals("0")) {
											if (!isFinishing()) {
												showDialog("亲，抱歉，\n请先添加车辆，再发布车源");
											}
											ptrClassicFrameLayout
													.refreshComplete();
										} else {
											// With isCar now true, this call takes the sources
											// branch, and that branch closes the refresh header.
											getData();
										}
									} else {
										ToastManager.makeText(
												OptionsActivity.this,
												"请求失败，请稍后重试",
												Toast.LENGTH_SHORT)
												.show();
										finish();
									}
								}
							}
						});

			} else {
				// sourceType=01 selects which sources are listed; the parameter is passed as
				// given.
				String url = "http://www.freight.example/freight-shipper/"
						+ "carsource/getCarSources.do?userId=" + userId
						+ "&sourceType=01";
				HttpUtilsManager.instance().httpToGet(url, new OnDataListener() {

					@Override
					public void getValue(boolean canBeUse, String result) {
						if (!canBeUse) {
							if ("".equals(result)) {
								ToastManager.makeText(OptionsActivity.this,
										"请求失败，请稍后重试",
										Toast.LENGTH_SHORT).show();

							} else {
								ToastManager.makeText(OptionsActivity.this,
										result, Toast.LENGTH_SHORT)
										.show();
							}
						} else {

							// The raw JSON goes to the handler instead of being parsed in this
							// callback.
							handler.sendMessage(handler.obtainMessage(1, result));
						}
						// The header is closed on both success and failure of the sources request.
						ptrClassicFrameLayout.refreshComplete();
					}
				});

			}

		} else {
			ToastManager.makeText(OptionsActivity.this, "网络连接异常",
					Toast.LENGTH_SHORT).show();
			ptrClassicFrameLayout.refreshComplete();
		}

	}

	private void showDialog(String message) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window is dimmed to 0.8 while the dialog shows, and the dismiss listener below sets
		// it back to 1.
		lp.alpha = 0.8f;
		getWindow().setAttributes(lp);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog,
				null);
		TextView dialog_message = (TextView) view
				.findViewById(R.id.dialog_message);
		TextView dialog_confirm = (TextView) view
				.findViewById(R.id.dialog_confirm);
		TextView dialog_cancal = (TextView) view.findViewById(R.id.dialog_cancal);
		dialog_message.setText(message);
		final LoadDialog dialog = new LoadDialog(OptionsActivity.this,
				R.style.dialog);
		dialog.setView(view);
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		dialog_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The "options" addState extra tells AddCarActivity where it was opened from. This
				// screen then finishes instead of waiting for a result.
				Intent options = new Intent(OptionsActivity.this,
						AddCarActivity.class);
				options.putExtra("addState", "options");
				startActivity(options);
				dialog.dismiss();
				finish();
			}
		});
		dialog_cancal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		// The back key acts on ACTION_UP only, so one press closes the dialog and the screen once,
		// not on both down and up.
		dialog.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					dialog.dismiss();
					finish();
					return true;
				}
				return false;
			}
		});
		// showDialog is called only when the car count is null or "0".
		if (!isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * 加载footer
	 */
	private void addFooterView() {
		// The footer is inflated and attached once; later calls find footerView set and do
		// nothing.
		if (footerView == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			footerView = inflater.inflate(R.layout.item_footer, null);
			footer_click = (TextView) footerView
					.findViewById(R.id.footer_click);
			footer_click.setText(R.string.footer_all);
			options_listView.addFooterView(footerView);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 66 comes from the add button and from the confirm button of showDialog2. The
		// list is refreshed whatever resultCode is.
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
		case R.id.options_back:
			finish();
			break;
		case R.id.options_add:
			Intent addqioption = new Intent(OptionsActivity.this,
					PublishOptionsActivity.class);
			// Launched for result so that onActivityResult reloads the list when publishing
			// returns.
			startActivityForResult(addqioption, 66);
			break;
		}

	}

	/**
	 * Shown when the user has no sources. Unlike showDialog, confirming keeps this screen open and
	 * starts publishing for a result, and no key listener is set here.
	 */
	private void showDialog2(String message) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.8f;
		getWindow().setAttributes(lp);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog,
				null);
		TextView dialog_message = (TextView) view
				.findViewById(R.id.dialog_message);
		TextView dialog_confirm = (TextView) view
				.findViewById(R.id.dialog_confirm);
		TextView dialog_cancal = (TextView) view
				.findViewById(R.id.dialog_cancal);
		dialog_message.setText(message);
		final LoadDialog dialog = new LoadDialog(OptionsActivity.this,
				R.style.dialog);
		dialog.setView(view);
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		// dismiss runs first, which also restores the window alpha before PublishOptionsActivity
		// starts.
		dialog_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent options = new Intent(OptionsActivity.this,
						PublishOptionsActivity.class);
				startActivityForResult(options, 66);
			}
		});
		// Declining to publish closes the screen, since an empty list leaves nothing to show.
		dialog_cancal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		if (!isFinishing()) {
			dialog.show();
		}
	}

}
