/*
 * Lists goods sources fetched page by page for the current user id, filtered by a departure and a
 * destination region, in a pull-to-refresh list with a "load more" footer. Pull-to-refresh resets
 * currentPage to 1 and calls netData, which builds the URL from getUrl plus pageNo and then
 * replaces or appends rows in listAll. Picking a region, swapping the two regions or returning
 * from IssueGoodsActivity calls refurbish, which cancels any request in flight and starts the
 * pull-to-refresh again. The paging fields, listAll and the region code strings are shared by
 * these callbacks, and all of them run on the main thread.
 */
package com.meldaria.freight.shipper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.http.HttpHandler;
import com.meldaria.freight.shipper.adapter.GoodsAdapter;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.CityPopupWindow;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.view.PopupWindowManager;
import com.meldaria.freight.shipper.vo.GoodsVo;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class GoodsActivity extends AsppActivity implements View.OnClickListener {
	/**
	 * Request code for every IssueGoodsActivity launch; onActivityResult reloads the list whenever
	 * it comes back, whatever the result code.
	 */
	private static final int GOODSCODE = 1;
	private RelativeLayout goods_back;
	private TextView goods_add;
	private RelativeLayout goods_departure, goods_aim, goods_displace;
	private TextView goods_departure_name;
	private ImageView goods_departure_icon;
	private TextView goods_aim_name;
	private ImageView goods_aim_icon;
	private PopupWindowManager popupWindow;
	private LinearLayout window_layout;
	private PtrClassicFrameLayout ptrClassicFrameLayout;
	private ListView goods_list;
	private GoodsAdapter adapter;
	/**
	 * Handle of the latest request; netData overwrites it on each call and refurbish cancels it
	 * before forcing a reload.
	 */
	private HttpHandler<String> httpHandler = null;
	/**
	 * 初始化总共多少页
	 */
	private int totalPageNum = 1;
	/**
	 * 初始化当前所在页
	 */
	private int currentPage = 1;
	/**
	 * Rows from the last successful response; listAll collects pages in display order and is the
	 * same list the adapter draws.
	 */
	private List<GoodsVo.Goods> list;
	private List<GoodsVo.Goods> listAll = new ArrayList<GoodsVo.Goods>();
	/**
	 * Previous selections are handed back to CityPopupWindow when it opens; the swap button
	 * exchanges these two objects.
	 */
	private CityPopupWindow.BackCity fromBackCity = new CityPopupWindow.BackCity();
	private CityPopupWindow.BackCity toBackCity = new CityPopupWindow.BackCity();
	/**
	 * Region codes sent by getUrl at three levels; an empty string is sent as an empty parameter,
	 * and the D codes go out as fromTCode and toTCode.
	 */
	private String fromPCode = "", toPCode = "", fromCCode = "", toCCode = "",
			fromDCode = "", toDCode = "";
	/**
	 * Labels for the two region buttons; the placeholders "出发地" and "目的地" are restored when a
	 * selection is cleared.
	 */
	private String fromName = "", toName = "";
	/**
	 * 底部加载更多
	 */
	private View footerView;
	private TextView footer_click;
	private RelativeLayout footer_layout;
	/**
	 * Receives messages from GoodsAdapter, which gets this handler in its constructor. For what 0,
	 * arg1 is the row index and arg2 the state: 1 puts state true, -1 puts state false, and any
	 * other value leaves the key out.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 编辑货源
				int position = msg.arg1;
				int state = msg.arg2;
				// The position indexes listAll directly, so the adapter must draw that same list
				// in the same order.
				GoodsVo.Goods goods = listAll.get(position);
				Intent intent = new Intent(GoodsActivity.this,
						IssueGoodsActivity.class);
				intent.putExtra("title", "编辑货源");
				Bundle bundle = new Bundle();
				bundle.putSerializable("goods", goods);
				if (state == 1)
					bundle.putBoolean("state", true);
				if (state == -1)
					bundle.putBoolean("state", false);
				intent.putExtra("goods", bundle);
				startActivityForResult(intent, GOODSCODE);
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods);

		window_layout = (LinearLayout) findViewById(R.id.window_layout);
		ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptrClassicFrameLayout);
		goods_list = (ListView) findViewById(R.id.goods_list);
		goods_back = (RelativeLayout) findViewById(R.id.goods_back);
		goods_add = (TextView) findViewById(R.id.goods_add);
		goods_departure = (RelativeLayout) findViewById(R.id.goods_departure);
		goods_aim = (RelativeLayout) findViewById(R.id.goods_aim);
		goods_displace = (RelativeLayout) findViewById(R.id.goods_displace);
		goods_departure_name = (TextView) findViewById(R.id.goods_departure_name);
		goods_aim_name = (TextView) findViewById(R.id.goods_aim_name);
		goods_departure_icon = (ImageView) findViewById(R.id.goods_departure_icon);
		goods_aim_icon = (ImageView) findViewById(R.id.goods_aim_icon);
		adapter = new GoodsAdapter(this, handler);
		adapter.setList(listAll);
		currentPage = 1;
		totalPageNum = 1;
		// Adds the footer before setAdapter. The second call below finds footerView already set
		// and only reruns setState.
		addFooterView();
		goods_list.setAdapter(adapter);
		ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
		// 设置头部关闭时长
		ptrClassicFrameLayout.setDurationToCloseHeader(1000);
		// 下拉刷新回调
		ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull always restarts at page 1, so a successful response clears listAll before
				// adding rows.
				currentPage = 1;
				netData();
			}
		});
		addFooterView();
		// 刷新
		refurbish();
		goods_back.setOnClickListener(this);
		goods_add.setOnClickListener(this);
		goods_departure.setOnClickListener(this);
		goods_aim.setOnClickListener(this);
		goods_displace.setOnClickListener(this);
		goods_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row sits at position listAll.size() and is not opened. Status "4"
				// opens the editor with state false; any other status opens it with state true.
				if (position != listAll.size()) {
					GoodsVo.Goods goods = listAll.get(position);
					Intent intent = new Intent(GoodsActivity.this,
							IssueGoodsActivity.class);
					intent.putExtra("title", "编辑货源");
					Bundle bundle = new Bundle();
					bundle.putSerializable("goods", goods);
					String state = goods.getStatus();
					if ("4".equals(state))
						bundle.putBoolean("state", false);
					else
						bundle.putBoolean("state", true);
					intent.putExtra("goods", bundle);
					startActivityForResult(intent, GOODSCODE);
				}
			}
		});
	}

	/***
	 * 刷新
	 */
	private void refurbish() {
		// The current refresh is closed first, and autoRefresh is posted 10 ms later; it fires
		// onRefreshBegin and so loads page 1. When offline, only a toast is shown and the list
		// stays as it is.
		if (httpHandler != null)
			httpHandler.cancel();
		ptrClassicFrameLayout.refreshComplete();
		if (BaseDataUtils.isAvailable(GoodsActivity.this)) {
			ptrClassicFrameLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					ptrClassicFrameLayout.autoRefresh();
				}
			}, 10);
		} else {
			ToastManager.makeText(GoodsActivity.this, "网络异常，请检查网络!",
					Toast.LENGTH_SHORT).show();
		}
	}

	/***
	 * 获取接口地址
	 */
	private String getUrl() {
		// All six region codes are always sent, even when empty; pageNo is appended by netData.
		return "http://www.freight.example/freight-shipper/goodssource/getPublishGoodsSource.do?userId="
				+ BaseDataUtils.getUserId(this) + "&" + "fromPCode="
				+ fromPCode + "&toPCode=" + toPCode + "&fromCCode=" + fromCCode
				+ "&toCCode=" + toCCode + "&fromTCode=" + fromDCode
				+ "&toTCode=" + toDCode;
	}

	private void setState() {
		// Example: with totalPageNum 3, currentPage 3 shows the "all loaded" text and cannot be
		// clicked, while currentPage 2 shows the clickable prompt. Both branches hide the loading
		// layout.
		if (totalPageNum <= currentPage) {
			footer_click.setText(R.string.footer_all);
			footer_click.setClickable(false);
			footer_layout.setVisibility(View.GONE);
			footer_click.setVisibility(View.VISIBLE);
		} else {
			footer_click.setText(R.string.footer_click);
			footer_click.setClickable(true);
			footer_layout.setVisibility(View.GONE);
			footer_click.setVisibility(View.VISIBLE);
		}
	}

	/***
	 * footer= R.layout.item_footer
	 */
	private void addFooterView() {
		// The footer is inflated and attached once; later calls only refresh its text and
		// clickability.
		if (footerView == null) {
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			footerView = mInflater.inflate(R.layout.item_footer, null);
			footer_click = (TextView) footerView.findViewById(R.id.footer_click);
			footer_layout = (RelativeLayout) footerView
					.findViewById(R.id.footer_layout);
			footer_click.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The prompt is swapped for the loading layout, and the page advances only
					// while more pages remain.
					footer_click.setVisibility(View.GONE);
					footer_layout.setVisibility(View.VISIBLE);
					if (totalPageNum > currentPage) {
						currentPage++;
						netData();
					}
				}
			});
			goods_list.addFooterView(footerView);
		}
		setState();
	}

	/***
	 * 获取数据
	 */
	private void netData() {
		if (BaseDataUtils.isAvailable(GoodsActivity.this)) {
			String urlPath = getUrl() + "&pageNo=" + currentPage;
			httpHandler = HttpUtilsManager.instance().httpToGet(urlPath,
					new HttpUtilsManager.OnDataListener() {
						@Override
						public void getValue(boolean flag, String value) {
							// On failure the page is rolled back so the next footer click retries
							// the same page. For example, a failed load of page 3 sets currentPage
							// back to 2.
							if (!flag) {// 错误情况下，返回的value就为错误信息，显示在toast上
								if ("".equals(value)) {
									ToastManager.makeText(GoodsActivity.this,
											"请求失败，请稍后重试",
											Toast.LENGTH_SHORT).show();
								} else {
									ToastManager.makeText(GoodsActivity.this,
											value, Toast.LENGTH_SHORT)
											.show();
								}
								if (currentPage > 1)
									currentPage--;
								setState();
							} else {// 获取值正常情况下
								Gson gson = new Gson();
								GoodsVo vo = gson.fromJson(value,
										GoodsVo.class);
								list = vo.getGoodsSources();
								// A missing, empty or "null" total becomes 0, and setState then
								// treats the list as fully loaded.
								String sum = vo.getTotalPageNum();
								if (sum == null || "".equals(sum)
										|| "null".equals(sum))
									sum = "0";
								totalPageNum = Integer.parseInt(sum);
								if (list != null) {
									// Page 1 replaces the old rows; later pages append to them.
									if (currentPage == 1)
										listAll.clear();
									// When a response has no rows and no province is set on either
									// side, a dialog offers to publish a goods source.
									if (list.size() <= 0 && !isFinishing()
											&& "".equals(fromPCode)
											&& "".equals(toPCode)) {
										showDialog();
									}
									listAll.addAll(list);
									addFooterView();
									// Later pages notify the existing adapter. Page 1 builds a
									// fresh adapter over listAll and sets it on the ListView
									// again.
									if (adapter != null && currentPage != 1) {
										adapter.setList(listAll);
										adapter.notifyDataSetChanged();
									} else {
										adapter = new GoodsAdapter(
												GoodsActivity.this, handler);
										adapter.setList(listAll);
										goods_list.setAdapter(adapter);
									}
								} else {
									ToastManager.makeText(GoodsActivity.this,
											"请求失败，请稍后重试",
											Toast.LENGTH_SHORT).show();
									// When the response has no list, the rollback and setState run
									// only for page 2 and above.
									if (currentPage > 1) {
										currentPage--;
										setState();
									}
								}
							}
							// Closes the pull-to-refresh header on both the success path and the
							// failure path.
							ptrClassicFrameLayout.refreshComplete();
						}
					});
		} else {
			ToastManager.makeText(GoodsActivity.this, "网络异常，请检查网络!",
					Toast.LENGTH_SHORT).show();
			// In this offline branch setState is not called, so the footer prompt is restored by
			// hand.
			if (currentPage > 1)
				currentPage--;
			footer_click.setVisibility(View.VISIBLE);
			footer_layout.setVisibility(View.GONE);
			ptrClassicFrameLayout.refreshComplete();
		}
	}

	/**
	 * 打开弹窗，选择地区 并获取数据
	 */
	private void openPopupWindow(final boolean flag, final TextView view) {
		// The popup receives the y coordinate of the view's bottom edge in window coordinates.
		int[] location = new int[2];
		view.getLocationInWindow(location);
		int seat = location[1] + view.getHeight();
		CityPopupWindow popupWindow = CityPopupWindow
				.instance(GoodsActivity.this).showAllWindow(
						seat,
						flag ? fromBackCity : toBackCity,
						new CityPopupWindow.onBackCityListener() {

							@Override
							public void setCityInfo(CityPopupWindow.BackCity backCity) {
								// flag is true for the departure side and false for the
								// destination side; a null backCity clears that side.
								if (flag) {
									if (backCity == null) {
										fromPCode = "";
										fromCCode = "";
										fromDCode = "";
										fromName = "出发地";
										fromBackCity.clear();
									} else {
										// The deepest non-empty level wins. Code3 set means all
										// three codes and name3 are used. Otherwise code2 set
										// means codes 1 and 2 and name2. Otherwise only code1 and
										// name1 are used. For example, code2 "X" with code3 ""
										// clears fromDCode.
										if (backCity.getCityCode3() != null
												&& !""
														.equals(backCity
																.getCityCode3())) {
											fromPCode = backCity.getCityCode1();
											fromCCode = backCity.getCityCode2();
											fromDCode = backCity.getCityCode3();
											fromName = backCity.getCityName3();
											fromBackCity.setCityCode1(fromPCode);
											fromBackCity.setCityCode2(fromCCode);
											fromBackCity.setCityCode3(fromDCode);
										} else if (backCity.getCityCode2() != null
												&& !""
														.equals(backCity
																.getCityCode2())) {
											fromPCode = backCity.getCityCode1();
											fromCCode = backCity.getCityCode2();
											fromDCode = "";
											fromName = backCity.getCityName2();
										} else {
											fromPCode = backCity.getCityCode1();
											fromCCode = "";
											fromDCode = "";
											fromName = backCity.getCityName1();
										}
										fromBackCity.setCityCode1(fromPCode);
										fromBackCity.setCityCode2(fromCCode);
										fromBackCity.setCityCode3(fromDCode);
									}
									view.setText(fromName);
									// Every selection, including clearing, reloads from page 1
									// with the new codes.
									refurbish();
								} else {
									if (backCity == null) {
										toPCode = "";
										toCCode = "";
										toDCode = "";
										toName = "目的地";
										toBackCity.clear();
									} else {
										if (backCity.getCityCode3() != null
												&& !"".equals(backCity
														.getCityCode3())) {
											toPCode = backCity.getCityCode1();
											toCCode = backCity.getCityCode2();
											toDCode = backCity.getCityCode3();
											toName = backCity.getCityName3();
										} else if (backCity.getCityCode2() != null
												&& !"".equals(backCity
														.getCityCode2())) {
											toPCode = backCity.getCityCode1();
											toCCode = backCity.getCityCode2();
											toDCode = "";
											toName = backCity.getCityName2();
										} else {
											toPCode = backCity.getCityCode1();
											toCCode = "";
											toDCode = "";
											toName = backCity.getCityName1();
										}
										toBackCity.setCityCode1(toPCode);
										toBackCity.setCityCode2(toCCode);
										toBackCity.setCityCode3(toDCode);
									}
									view.setText(toName);
									refurbish();
								}
							}
						});
		// Restores the window alpha and both arrow icons when the popup closes.
		popupWindow.setOnDismissListener(new poponDismissListener());
		popupWindow.showAsDropDown(view);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GOODSCODE) {
			refurbish();
		}
	}

	// 实现onDismissListener接口
	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			// 关闭popupWindow的时候 透明度恢复1f
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1f;
			getWindow().setAttributes(lp);
			goods_departure_icon
					.setImageResource(R.drawable.select_city_black);
			goods_aim_icon.setImageResource(R.drawable.select_city_black);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goods_back:
			finish();
			break;
		case R.id.goods_add:// 添加发布
			Intent intent = new Intent(GoodsActivity.this,
					IssueGoodsActivity.class);
			intent.putExtra("title", "发布货源");
			startActivityForResult(intent, GOODSCODE);
			break;
		case R.id.goods_departure:
			openPopupWindow(true, goods_departure_name);
			goods_departure_icon.setImageResource(R.drawable.select_city_);
			break;
		case R.id.goods_displace:
			// Temporaries hold the departure values while the destination values are copied
			// across.
			String cityCode = fromCCode;
			String cityCode1 = fromPCode;
			String cityCode2 = fromDCode;
			String cityName = fromName;
			fromPCode = toPCode;
			fromCCode = toCCode;
			fromDCode = toDCode;
			toPCode = cityCode1;
			toCCode = cityCode;
			toDCode = cityCode2;
			fromName = toName;
			toName = cityName;
			CityPopupWindow.BackCity backCity = fromBackCity;
			fromBackCity = toBackCity;
			toBackCity = backCity;
			// After the swap a side can hold the other side's placeholder, or "" on first use.
			// Example: with nothing picked, both names are "", so they become "出发地" and "目的地".
			if ("".equals(fromName) || "目的地".equals(fromName))
				fromName = "出发地";
			if ("".equals(toName) || "出发地".equals(toName))
				toName = "目的地";
			goods_departure_name.setText(fromName);
			goods_aim_name.setText(toName);
			refurbish();
			break;
		case R.id.goods_aim:
			openPopupWindow(false, goods_aim_name);
			goods_aim_icon.setImageResource(R.drawable.select_city_);
			break;
		}
	}

	// 弹出对话框
	private void showDialog() {
		// Dims the window to 0.8 while the dialog is up; the dismiss listener sets alpha back to
		// 1.
		final WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.8f;
		getWindow().setAttributes(lp);
		View dialogView = LayoutInflater.from(GoodsActivity.this).inflate(
				R.layout.layout_dialog, null);
		TextView message = (TextView) dialogView
				.findViewById(R.id.dialog_message);
		TextView confirm = (TextView) dialogView
				.findViewById(R.id.dialog_confirm);
		TextView cancal = (TextView) dialogView.findViewById(R.id.dialog_cancal);
		message.setText("亲，您还未发布货源，\n是否发布货源？");

		final LoadDialog dialog = new LoadDialog(GoodsActivity.this,
				R.style.dialog);
		dialog.setView(dialogView);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodsActivity.this,
						IssueGoodsActivity.class);
				intent.putExtra("title", "发布货源");
				// Publishing returns through onActivityResult with GOODSCODE, which reloads the
				// list.
				startActivityForResult(intent, GOODSCODE);
				dialog.dismiss();
			}
		});
		cancal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The dialog is shown only while the activity is not finishing, because the callback can
		// arrive after the user has left.
		if (!isFinishing()) {
			dialog.show();
		}
	}
}
