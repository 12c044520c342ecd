/*
 * Shows the shipper's favorited goods as a paged list with pull-to-refresh, filtered by departure
 * and destination region codes. On creation it fills the list from the locally cached
 * "FavoriteGood" data, then starts a refresh that runs netData. Each successful response replaces
 * listAll (page 1) or extends it (later pages), rewrites the cache, and rebuilds or updates the
 * adapter. The footer loads further pages by raising currentPage before calling netData, and
 * setState keeps the footer's text and clickability in step with currentPage versus totalPageNum.
 * Picking a region or swapping the two ends rewrites the six code fields and refreshes, and the
 * host activity must implement onGoodsChange to receive the favorite counts.
 */
package com.meldaria.freight.shipper.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.meldaria.freight.shipper.GoodsSourceActivity;
import com.meldaria.freight.shipper.GoodsSourceToActivity;
import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.adapter.FavoriteGoodsAdapter;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.DataBufferUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.CityPopupWindow;
import com.meldaria.freight.shipper.vo.BackVo;
import com.meldaria.freight.shipper.vo.FavoriteGoodsVo;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/*
 * 收藏货源
 */
public class FavoriteGoods_fragment extends Fragment implements View.OnClickListener {
	/**
	 * Host activity, set in onAttach; receives the goods and car favorite counts after each
	 * successful load and after each cancel handled by handler.
	 */
	onGoodsChange mCallback;
	private Context context;
	RelativeLayout goods_departure;
	RelativeLayout goods_aim;
	RelativeLayout goods_displace;
	TextView footer_click;
	TextView goods_departure_name;
	TextView goods_aim_name;
	ImageView goods_aim_icon;
	ImageView goods_departure_icon;
	RelativeLayout footer_layout;
	PtrClassicFrameLayout ptrClassicFrameLayout;
	ListView goods_list;
	FavoriteGoodsAdapter adapter;
	LinearLayout window_layout;
	/**
	 * Page number sent as pageNo, starting at 1. A refresh sets it to 1, the footer raises it, and
	 * a failed request steps it back.
	 */
	private int currentPage = 1;
	/* 判断当前页是不是最后一页 */
	private int totalPageNum;
	// 当前页面点击加载更多产生的View
	private View footerView;
	private PopupWindow popupWindow;
	/**
	 * Holds only the items of the latest response; listAll collects every loaded page and is what
	 * the adapter and the cache use.
	 */
	List<FavoriteGoodsVo.FavoriteGood> list;
	List<FavoriteGoodsVo.FavoriteGood> listAll = new ArrayList<FavoriteGoodsVo.FavoriteGood>();
	/* 网络请求地址 */
	String url;
	/**
	 * Departure filter codes at three region levels; an empty string means that level is unset,
	 * and each is sent as-is in the query string.
	 */
	String fromPCode = "";
	String fromCCode = "";
	String fromTCode = "";
	/**
	 * Destination filter codes, same three levels and empty-means-unset rule as the departure
	 * codes.
	 */
	String toPCode = "";
	String toCCode = "";
	String toTCode = "";
	/**
	 * Last departure and destination codes, handed to the popup when it opens and overwritten
	 * after each pick in opencity.
	 */
	private CityPopupWindow.BackCity fromBackCity = new CityPopupWindow.BackCity();
	private CityPopupWindow.BackCity toBackCity = new CityPopupWindow.BackCity();
	private String goodsFvnum;
	private String carFvNum;
	/**
	 * Must be implemented by the hosting activity, or onAttach throws.
	 */
	public interface onGoodsChange {
		public void onGoodsrefresh(String goodsFvNum, String carFvNum);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_favoritegoods, container,
				false);
		initview(view);
		footerView = null;
		// Cached copy of listAll written after each successful load; null when nothing has been
		// cached yet, in which case the list stays empty until the network answers.
		@SuppressWarnings("unchecked")
		List<FavoriteGoodsVo.FavoriteGood> list = (List<FavoriteGoodsVo.FavoriteGood>) DataBufferUtils
				.readData(context, "FavoriteGood");
		if (list != null) {
			listAll = list;
			adapter = new FavoriteGoodsAdapter(context, handler);
			adapter.setList(listAll);
			// With only cached data one page is assumed, so setState shows the all-loaded footer
			// until a response sets the real page count.
			currentPage = 1;
			totalPageNum = 1;
			addFooterView();
			goods_list.setAdapter(adapter);
		}
		ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
		ptrClassicFrameLayout.setDurationToCloseHeader(1000);
		ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {

				// Pulling is allowed only when the list content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A refresh always restarts at page 1, so its response clears listAll instead of
				// appending.
				currentPage = 1;
				netData();
			}
		});
		if (BaseDataUtils.isAvailable(context)) {
			// autoRefresh runs the header animation and calls onRefreshBegin, so opening the
			// screen loads page 1 when a network is available.
			ptrClassicFrameLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					ptrClassicFrameLayout.autoRefresh();
				}
			}, 10);
		} else {
			ToastManager.makeText(context, "网络异常，请检查网络!",
					Toast.LENGTH_SHORT).show();
		}

		goods_departure.setOnClickListener(this);
		goods_aim.setOnClickListener(this);
		goods_displace.setOnClickListener(this);
		goods_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The footer row's position equals listAll.size(), so this bound check ignores
				// clicks on it.
				if (position < listAll.size()) {
					String isStruct = listAll.get(position).getIsStruct();
					// isStruct "1" opens GoodsSourceActivity; any other value, null included,
					// opens GoodsSourceToActivity. Both pass the item as the "favorite" extra
					// under request code 300.
					if ("1".equals(isStruct)) {
						FavoriteGoodsVo.FavoriteGood fv = listAll.get(position);
						Intent intent = new Intent(context, GoodsSourceActivity.class);
						intent.putExtra("favorite", fv);
						startActivityForResult(intent, 300);
					} else {
						FavoriteGoodsVo.FavoriteGood fv = listAll.get(position);
						Intent intent = new Intent(context, GoodsSourceToActivity.class);
						intent.putExtra("favorite", fv);
						startActivityForResult(intent, 300);
					}

				}
			}
		});
		return view;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from request 300, whatever the resultCode, reloads page 1 so changes made on
		// the detail screen appear.
		if (requestCode == 300) {
			currentPage = 1;
			netData();
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// An activity that does not implement onGoodsChange makes the cast fail, and the
			// rethrown exception stops the attach.
			mCallback = (onGoodsChange) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}
	/**
	 * what 0 means a favorite was cancelled: obj may carry a BackVo with the new counts, and arg1
	 * is the listAll index of the row to drop.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					ToastManager.makeText(context, "取消收藏成功", Toast.LENGTH_SHORT).show();
					BackVo bv = (BackVo) msg.obj;
					if (bv != null) {
						mCallback.onGoodsrefresh(bv.getGoodsSourceFavoritesNum(), bv.getCarSourceFavoritesNum());
					} else {
						ToastManager.makeText(context, "收藏数据获取失败", Toast.LENGTH_SHORT).show();
					}
					// The row is removed whether or not counts arrived; the cached copy is not
					// rewritten here, only on the next successful load.
					int position = msg.arg1;
					listAll.remove(position);
					adapter.notifyDataSetChanged();
					break;

			}
		}
	};

	private void initview(View view) {
		// context is assigned here, so initview has to run before the cache read and network
		// checks in onCreateView.
		context = getActivity();
		goods_departure = (RelativeLayout) view
				.findViewById(R.id.goods_departure);
		goods_aim = (RelativeLayout) view.findViewById(R.id.goods_aim);
		goods_displace = (RelativeLayout) view
				.findViewById(R.id.goods_displace);
		goods_departure_name = (TextView) view
				.findViewById(R.id.goods_departure_name);
		goods_aim_name = (TextView) view.findViewById(R.id.goods_aim_name);
		goods_departure_icon = (ImageView) view
				.findViewById(R.id.goods_departure_icon);
		goods_aim_icon = (ImageView) view.findViewById(R.id.goods_aim_icon);
		ptrClassicFrameLayout = (PtrClassicFrameLayout) view
				.findViewById(R.id.ptrClassicFrameLayout);
		goods_list = (ListView) view.findViewById(R.id.goods_list);
		window_layout = (LinearLayout) view.findViewById(R.id.window_layout);

	}
	/**
	 * 网络请求
	 * pageNo
	 * fromPCode
	 * fromCCode
	 * fromTCode
	 * toPCode
	 * toCCode
	 * toTCode
	 * type
	 * userId
	 */
	private void netData() {
		if (BaseDataUtils.isAvailable(context)) {
			// Query built from currentPage and the six region codes; unset codes go out as empty
			// parameters and type is fixed at 1.
			url = "http://www.freight-service.example/freight-shipper/user/favorite/getFavoriteInfos.do?pageNo="
					+ currentPage + "&fromPCode=" + fromPCode + "&fromCCode="
					+ fromCCode + "&fromTCode=" + fromTCode + "&toPCode="
					+ toPCode + "&toCCode=" + toCCode + "&toTCode=" + toTCode
					+ "&type=" + 1 + "&userId=" + BaseDataUtils.getUserId(context);
			HttpUtilsManager.instance().httpToGet(url, new HttpUtilsManager.OnDataListener() {
				@Override
				public void getValue( boolean flag,String value) {
					// flag false means the request itself failed: an empty value gets a generic
					// message, otherwise value is shown as the message.
					if(!flag){
						if("".equals(value)){
							ToastManager.makeText(context, "请求失败，请稍后重试", Toast.LENGTH_SHORT)
							.show();
						}else{
							ToastManager.makeText(context,value, Toast.LENGTH_SHORT)
							.show();
						}
						// Steps back so the next footer click asks for the same page again, e.g. a
						// failed page 3 returns currentPage to 2.
						currentPage = currentPage - 1;
						setState();
						ptrClassicFrameLayout.refreshComplete();
					}else{
						Gson gson = new Gson();
						FavoriteGoodsVo fv = gson.fromJson(value, FavoriteGoodsVo.class);
						if (fv != null) {
							// Code "0" marks success; any other code shows the server message from
							// getMsg.
							if ("0".equals(fv.getCode())) {
								list = fv.getFavorites();
								// Without a page count the response counts as a failure, and
								// listAll and currentPage are left unchanged.
								if(fv.getTotalPageNum() == null){
									ToastManager.makeText(context, "请求失败", Toast.LENGTH_SHORT)
									.show();
									ptrClassicFrameLayout.refreshComplete();
									return;
								}
								// Drives setState: the footer stays clickable only while
								// totalPageNum is greater than currentPage.
								totalPageNum = Integer.parseInt(fv.getTotalPageNum());
								if (list != null) {
									// Page 1 replaces the accumulated items; later pages append to
									// them.
									if (currentPage == 1) {
										listAll.clear();
									}
									listAll.addAll(list);
									// The whole accumulated list is cached, so the next
									// onCreateView starts from every page loaded so far.
									DataBufferUtils.writeData(context, listAll, "FavoriteGood");
									addFooterView();
									// Page 1 always gets a fresh adapter set on the ListView;
									// later pages reuse the existing adapter and just notify it.
									if (adapter != null && currentPage != 1) {
										adapter.setList(listAll);
										adapter.notifyDataSetChanged();
									} else {
										adapter = new FavoriteGoodsAdapter(context, handler);
										adapter.setList(listAll);
										goods_list.setAdapter(adapter);
									}
								}
								goodsFvnum = fv.getGoodsSourceFavoritesNum();

								carFvNum = fv.getCarSourceFavoritesNum();
								// Counts are reported after each successful response, even when
								// the favorites list itself was null.
								mCallback.onGoodsrefresh(goodsFvnum, carFvNum);
							} else {
								ToastManager.makeText(context, fv.getMsg(), Toast.LENGTH_SHORT)
										.show();
								// Only pages above 1 are stepped back, so a refused first page
								// stays at 1.
								if (currentPage > 1) {
									currentPage = currentPage - 1;
								}
								setState();
							}
						} 
						ptrClassicFrameLayout.refreshComplete();
					}
					
				}
			});
		} else {
			ToastManager.makeText(context, "网络异常，请检查网络!",
					Toast.LENGTH_SHORT).show();
			// Same step-back as a failed request, so the footer retries the page that could not be
			// fetched.
			if (currentPage > 1) {
				currentPage = currentPage - 1;
			}
			// 底部视图尚未添加时控件为空
			if (footer_click != null) {
				footer_click.setVisibility(View.VISIBLE);
				footer_layout.setVisibility(View.GONE);
			}
			ptrClassicFrameLayout.refreshComplete();
		}
	}

	/**
	 * 添加加载更多的底部视图
	 */
	private void addFooterView() {
		// The footer is inflated and added once; later calls only refresh its state through
		// setState.
		if (footerView == null) {
			footerView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.item_footer, null);
			footer_click = (TextView) footerView
					.findViewById(R.id.footer_click);
			footer_layout = (RelativeLayout) footerView
					.findViewById(R.id.footer_layout);
			footer_click.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Swaps the prompt for the loading layout; the next page is requested only
					// while pages remain, and netData calls setState to restore the prompt.
					footer_click.setVisibility(View.GONE);
					footer_layout.setVisibility(View.VISIBLE);
					if (totalPageNum > currentPage) {
						currentPage = currentPage + 1;
						netData();
					}
				}
			});

			goods_list.addFooterView(footerView);
		}
		setState();
	}

	/**
	 * 更改状态
	 */
	private void setState() {
		// Nothing to update before addFooterView has created the footer.
		if (footer_click == null) {
			return;
		}
		// e.g. totalPageNum 3: pages 1 and 2 show the clickable load-more text, page 3 shows the
		// all-loaded text and ignores clicks.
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
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.goods_departure:
				// The arrow icon changes while the popup is open; poponDismissListener sets it
				// back.
				goods_departure_icon
						.setImageResource(R.drawable.select_city_c);
				opencity(goods_departure_name, true);
				break;
			case R.id.goods_aim:
				goods_aim_icon.setImageResource(R.drawable.select_city_c);
				opencity(goods_aim_name, false);
				break;
			case R.id.goods_displace:
				String depaname = goods_departure_name.getText().toString();
				String aimname = goods_aim_name.getText().toString();
				// Both labels still show their defaults, so there is nothing to swap and no
				// reload.
				if ("出发地".equals(depaname) && "目的地".equals(aimname)) {
					return;
				}
				// Only a destination is chosen: it moves to departure, and destination goes back
				// to its default label with empty codes.
				if ("出发地".equals(depaname)) {
					goods_departure_name.setText(aimname);
					fromPCode = toPCode;
					fromCCode = toCCode;
					fromTCode = toTCode;
					goods_aim_name.setText("目的地");
					toPCode = "";
					toCCode = "";
					toTCode = "";
				} else if ("目的地".equals(aimname)) {
					// Only a departure is chosen: it moves to destination, and departure goes back
					// to its default label with empty codes.
					goods_aim_name.setText(depaname);
					toPCode = fromPCode;
					toCCode = fromCCode;
					toTCode = fromTCode;
					goods_departure_name.setText("出发地");
					fromPCode = "";
					fromCCode = "";
					fromTCode = "";
				} else {
					// Both ends are chosen: labels and all three code levels are exchanged, using
					// the temporaries to hold the old departure codes.
					goods_departure_name.setText(aimname);
					goods_aim_name.setText(depaname);
					String tpcode = fromPCode;
					String tccode = fromCCode;
					String tTcode = fromTCode;
					fromPCode = toPCode;
					fromCCode = toCCode;
					fromTCode = toTCode;
					toPCode = tpcode;
					toCCode = tccode;

					toTCode = tTcode;
				}
				// Each swap reloads page 1 through autoRefresh when a network is available.
				if (BaseDataUtils.isAvailable(context)) {
					ptrClassicFrameLayout.postDelayed(new Runnable() {
						@Override
						public void run() {
							ptrClassicFrameLayout.autoRefresh();
						}
					}, 10);
				} else {
					ToastManager.makeText(context, "网络连接失败", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
		}
	}
	private void opencity(TextView view, final boolean flag) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		// Window y of the label's bottom edge, passed to showAllWindow as seat.
		int seat = location[1] + view.getHeight();
		CityPopupWindow window = CityPopupWindow.instance(context)
				.showAllWindow(seat, flag ? fromBackCity : toBackCity,
						new CityPopupWindow.onBackCityListener() {
							@Override
							public void setCityInfo(CityPopupWindow.BackCity city) {
								// flag true edits the departure filter, false the destination
								// filter.
								if (flag) {
									if (city != null) {
										// The deepest non-empty name wins. A level 3 name sets all
										// three codes, level 2 sets two, and level 1 sets only the
										// top code, e.g. names (A, B, empty) show B with codes 1
										// and 2 and an empty third. A null city or no names
										// restore the default label.
										if (city.getCityName3() == null || "".equals(city.getCityName3())) {
											if (city.getCityName2() == null || "".equals(city.getCityName2())) {
												if (city.getCityName1() == null || "".equals(city.getCityName1())) {
													goods_departure_name.setText("出发地");
													fromPCode = "";
													fromCCode = "";
													fromTCode = "";
												} else {
													goods_departure_name.setText(city.getCityName1());
													fromPCode = city.getCityCode1();
													fromCCode = "";
													fromTCode = "";
												}
											} else {
												goods_departure_name.setText(city.getCityName2());
												fromPCode = city.getCityCode1();
												fromCCode = city.getCityCode2();
												fromTCode = "";
											}
										} else {
											goods_departure_name.setText(city.getCityName3());
											fromPCode = city.getCityCode1();
											fromCCode = city.getCityCode2();
											fromTCode = city.getCityCode3();
										}
									} else {
										goods_departure_name.setText("出发地");
										fromPCode = "";
										fromCCode = "";
										fromTCode = "";
									}
									// Kept so the popup opens on this choice next time.
									fromBackCity.setCityCode1(fromPCode);
									fromBackCity.setCityCode2(fromCCode);
									fromBackCity.setCityCode3(fromTCode);
								} else {
									if (city != null) {
										if (city.getCityName3() == null || "".equals(city.getCityName3())) {
											if (city.getCityName2() == null || "".equals(city.getCityName2())) {
												if (city.getCityName1() == null || "".equals(city.getCityName1())) {
													goods_aim_name.setText("目的地");
													toPCode = "";
													toCCode = "";
													toTCode = "";
												} else {
													goods_aim_name.setText(city.getCityName1());
													toPCode = city.getCityCode1();
													toCCode = "";
													toTCode = "";
												}
											} else {
												goods_aim_name.setText(city.getCityName2());
												toPCode = city.getCityCode1();
												toCCode = city.getCityCode2();
												toTCode = "";
											}
										} else {
											goods_aim_name.setText(city.getCityName3());
											toPCode = city.getCityCode1();
											toCCode = city.getCityCode2();
											toTCode = city.getCityCode3();
										}
									} else {
										goods_aim_name.setText("目的地");
										toPCode = "";
										toCCode = "";
										toTCode = "";
									}
									toBackCity.setCityCode1(toPCode);
									toBackCity.setCityCode2(toCCode);
									toBackCity.setCityCode3(toTCode);
								}
								// Every pick triggers a reload, even when the chosen codes did not
								// change.
								if (BaseDataUtils.isAvailable(context)) {
									ptrClassicFrameLayout.postDelayed(
											new Runnable() {
												@Override
												public void run() {
													ptrClassicFrameLayout
															.autoRefresh();
												}
											}, 10);
								} else {
									ToastManager.makeText(context, "网络连接失败",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
		// The dismiss listener puts the window alpha and both arrow icons back when the popup
		// closes.
		window.setOnDismissListener(new poponDismissListener());
		window.showAsDropDown(view);
	}
	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			WindowManager.LayoutParams layoutParams = ((Activity) context)
					.getWindow().getAttributes();
			// Sets the activity window back to fully opaque.
			layoutParams.alpha = 1.0f;
			((Activity) context).getWindow().setAttributes(layoutParams);
			// Both arrows are reset because either one may have been switched before the popup
			// opened.
			goods_departure_icon
					.setImageResource(R.drawable.select_city_black);
			goods_aim_icon.setImageResource(R.drawable.select_city_black);
		}
	}
}
