/*
 * Shows a home screen made of a banner pager, a row of shortcut images and a city label, and keeps
 * all of them in step on the handler's thread. A Timer posts message 4 every 3 seconds while the
 * pager is not touched. A broadcast receiver is registered in onCreateView and unregistered in
 * onDetach; it turns location and periodical broadcasts into handler messages 3 and 2, and the
 * handler then rebuilds the banner or refreshes the label. Picking a city in the popup saves its
 * codes and names to the "address" preferences. It then geocodes the chosen full name into stored
 * coordinates and posts message 3.
 */
package com.meldaria.freight.shipper.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.meldaria.freight.shipper.GoodsActivity;
import com.meldaria.freight.shipper.LoginActivity;
import com.meldaria.freight.shipper.PlatformCarActivity;
import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.ServiceActivity;
import com.meldaria.freight.shipper.ShowCarActivity;
import com.meldaria.freight.shipper.adapter.PeriodicalAdapter;
import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.DialogHint;
import com.meldaria.freight.shipper.utlis.ReadOrWriteData;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.CityPopupWindow;
import com.meldaria.freight.shipper.view.PageControlView;
import com.meldaria.freight.shipper.view.ViewPager;
import com.meldaria.freight.shipper.vo.PeriodicalVo;
import com.meldaria.freight.shipper.vo.WeatherData;
import com.meldaria.freight.shipper.vo.WeatherVo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Main_fragment extends Fragment implements
		android.view.View.OnClickListener {
	/**
	 * Set in onCreateView to the hosting activity. The popup code casts it to Activity, so the
	 * host must be one.
	 */
	private Context context;
	private LocationApplication application;
	/**
	 * At most one receiver is registered at a time. It is set back to null in onDetach so the next
	 * onCreateView skips the unregister.
	 */
	private LocationReceiver locationReceiver;
	private ImageView main_nearby_car;
	private ImageView main_release_goods;
	private ImageView main_car_team;
	private ImageView main_papers_verify;
	private ImageView main_monitor_car;
	private ImageView custom_service;
	private ImageView main_release_list;
	/**
	 * Written only by handler case 3 from application.cityInfo; onCreateView uses a local variable
	 * of the same name instead.
	 */
	private String address;
	String longitude = "";
	String latitude = "";
	private TextView location;
	private ImageView main_city_icon;
    //本地缓存用的
	private SharedPreferences sharedPreferences;
	private LinearLayout main_ll;

	private PopupWindow popupWindow;

	private String url = "";
	/**
	 * Reused on every popup opening; its three codes are reloaded from preferences before each
	 * show.
	 */
	private CityPopupWindow.BackCity backCity = new CityPopupWindow.BackCity();

	private PageControlView pageControlView;
	private List<PeriodicalVo.Periodical> periodicalList;
	private PeriodicalAdapter adapter;
	
	public ViewPager sGallery;
	/**
	 * Set false when the scroll state is 1 and true when it is 2. At state 0 the wrap-around jump
	 * happens only while it is false.
	 */
	private boolean isAutoPlay;
	//定时器，用来控制banner自动滚动
	private Timer timer = new Timer();
	private TimerTask task = new TimerTask() {
				public void run() {
					handler.sendMessage(handler.obtainMessage(4));
				}
			};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_main, container, false);
		// On the first call locationReceiver is null, so context is not read before it is assigned
		// below.
		if (locationReceiver != null) {
			context.unregisterReceiver(locationReceiver);
		}
		context = getActivity();
		application = (LocationApplication) context.getApplicationContext();
		locationReceiver = new LocationReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lzz.weather.success");
		intentFilter.addAction("com.lzz.Location.success");
		intentFilter.addAction("com.lzz.periodical.success");
		// Registered here; a receiver from an earlier view is unregistered above and the last one
		// in onDetach. The calls must stay paired, or a second registration or a missing
		// unregister follows.
		context.registerReceiver(locationReceiver, intentFilter);

		// The file "address" holds the selected city codes, names and coordinates.
		sharedPreferences = context.getSharedPreferences("address", Context.MODE_PRIVATE);
		main_ll = (LinearLayout) v.findViewById(R.id.main_ll);
		// 初始化控件
		location = (TextView) v.findViewById(R.id.main_location);
		main_city_icon = (ImageView) v.findViewById(R.id.main_city_icon);
		// The label starts from the stored city address; later changes arrive through handler case
		// 3.
		String address = BaseDataUtils.getCityAddress(context);
		location.setText(address);
		pageControlView = (PageControlView) v.findViewById(R.id.page_point);      
		sGallery = (ViewPager) v.findViewById(R.id.gallery);
		main_nearby_car = (ImageView) v.findViewById(R.id.main_nearby_car);
		main_release_goods = (ImageView) v
				.findViewById(R.id.main_release_goods);
		main_car_team = (ImageView) v.findViewById(R.id.main_car_team);
		main_papers_verify = (ImageView) v
				.findViewById(R.id.main_papers_verify);
		main_release_list = (ImageView) v.findViewById(R.id.main_release_list);
		main_monitor_car = (ImageView) v.findViewById(R.id.main_monitor_car);
		custom_service = (ImageView) v.findViewById(R.id.custom_service);
		adapter = new PeriodicalAdapter(context);
		sGallery.setAdapter(adapter);
		// The indicator is initialised with an item count only in handler case 2, once periodical
		// data has been loaded.
		pageControlView.setVisibility(View.GONE);
		pageControlView.callback(0);
		// The first tick comes 3 seconds after the view is built.
		startAutoSlide();
		sGallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				pageControlView.callback(position);
			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			public void onPageScrollStateChanged(int scrollState)
			{
				if (scrollState == 1) {
					isAutoPlay = false;
				}
				if (scrollState == 2) {
					isAutoPlay = true;
				}
				if (scrollState == 0) {
					// 手动滑到两端时循环跳转
					if (isAutoPlay == false) {
						if (sGallery.getCurrentItem() == sGallery.getAdapter()
								.getCount() - 1) {
							sGallery.setCurrentItem(0, false);
						} else if (sGallery.getCurrentItem() == 0) {
							sGallery.setCurrentItem(sGallery.getAdapter()
									.getCount() - 1, false);
						}
					}
				}
			}
		});
		main_nearby_car.setOnClickListener(this);
		main_car_team.setOnClickListener(this);
		main_papers_verify.setOnClickListener(this);
		main_release_goods.setOnClickListener(this);
		main_release_list.setOnClickListener(this);
		main_monitor_car.setOnClickListener(this);
		custom_service.setOnClickListener(this);
		main_ll.setOnClickListener(this);

		// ACTION_DOWN stops the timer and ACTION_UP restarts it, so ticks only come while no
		// finger is down. Returning false lets the pager still handle the gesture.
		sGallery.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int eventaction = event.getAction();
				switch (eventaction) {
				case MotionEvent.ACTION_DOWN:
					cancelAutoSlide();
					break;
				case MotionEvent.ACTION_UP:
					startAutoSlide();
					break;
				}
				return false;
			}
		});
		return v;
	}

	interface ScrollToScreenCallback {
		public void callback(int position);
	};

	@Override
	public void onDetach() {
		super.onDetach();
		// Uses the context saved in onCreateView and stops the timer so no message is posted after
		// detach.
		context.unregisterReceiver(locationReceiver);
		locationReceiver = null;
		cancelAutoSlide();
	}

	/**
	 * 取消轮播
	 */
	public void cancelAutoSlide() {
		// Nulling the field after cancel makes a second call harmless, which lets startAutoSlide
		// always call this first.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 开始轮播
	 */
	public void startAutoSlide() {
		// A cancelled Timer cannot be scheduled again, and a TimerTask can be scheduled only once.
		// That is why a fresh Timer and TimerTask are built on every call.
		cancelAutoSlide();
		timer = new Timer();
		task = null;
		task = new TimerTask() {
			public void run() {
				handler.sendMessage(handler.obtainMessage(4));
			}
		};
		// 参数：
		// 3000，延时3秒后执行。
		// 3000，每隔3秒执行1次task。
		timer.schedule(task, 3000, 3000);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view id. Each branch either opens an activity, a web page or a
		// dialog, or sends a broadcast.
		switch (v.getId()) {
		case R.id.main_ll:
			openPopupWindow();
			break;
		case R.id.custom_service:
			DialogHint.showCustomService(context, "400-000-0000");
			break;
		case R.id.main_nearby_car:
			Intent intent = new Intent(context, PlatformCarActivity.class);
			startActivity(intent);
			break;
		case R.id.main_release_list:// 发货列表
			Intent intent_i = new Intent();
			// Sends a broadcast that no receiver in this class listens for.
			intent_i.setAction("com.lzz.activity.opengoods");
			context.sendBroadcast(intent_i);
			break;
		case R.id.main_release_goods:// 我要发货
			// Users who are not logged in are sent to LoginActivity instead of the goods screen.
			if (BaseDataUtils.isLogin(context)) {
				Intent intent_goods = new Intent(context, GoodsActivity.class);
				startActivity(intent_goods);
			} else {
				Intent intent1 = new Intent(context, LoginActivity.class);
				startActivity(intent1);
			}
			break;
		case R.id.main_car_team:// 车队管理
			// The network check runs before the login check; with no connection it shows a toast
			// and returns without opening anything.
			if (!BaseDataUtils.isAvailable(context)) {
				ToastManager.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
				return;
			}
			if (BaseDataUtils.isLogin(context)) {
				Intent intent_car = new Intent(context,
						ShowCarActivity.class);
				startActivity(intent_car);
			} else {
				Intent intent_car = new Intent(context, LoginActivity.class);
				startActivity(intent_car);
			}
			break;
		case R.id.main_papers_verify:// 证件核验
			if (BaseDataUtils.isLogin(context)) {
				String userId = BaseDataUtils.getUserId(context);
				String accountName = BaseDataUtils.getUserName(context);
				// The user id and account name are appended to the query exactly as BaseDataUtils
				// returns them.
				String certifyFlagUrl = "http://www.freight.example/freight-shipper/base/service/toIdCard.do"
						+ "?userId=" + userId + "&accountName=" + accountName;
				BaseDataUtils.openWeb(context, "证件核验", certifyFlagUrl, false,
						false);
			} else {
				Intent intent_certify = new Intent(context, LoginActivity.class);
				startActivity(intent_certify);
			}
			break;
		case R.id.main_monitor_car:// 车辆定位监控
			Intent intent_service = new Intent(context, ServiceActivity.class);
			startActivity(intent_service);
			break;
		default:
			break;
		}
	}

	private void openPopupWindow() {
		// The anchor is looked up in the activity, not in this fragment's view. The popup is
		// placed just below it: with a top of 120 px and a height of 96 px, y is 216.
		final View layout_content = ((Activity) context)
				.findViewById(R.id.linearLayout1);
		// Missing keys read as "", so the first opening passes empty codes to the popup.
		String cityPCode = sharedPreferences.getString("cityPCode", "");
		String cityCCode = sharedPreferences.getString("cityCCode", "");
		String cityDCode = sharedPreferences.getString("cityDCode", "");

		backCity.setCityCode1(cityPCode);
		backCity.setCityCode2(cityCCode);
		backCity.setCityCode3(cityDCode);

		int[] location = new int[2];
		layout_content.getLocationInWindow(location);
		int y = location[1];
		y = y + layout_content.getHeight();
		final CityPopupWindow cityPopupWindow = CityPopupWindow.instance(
				context).showWindow(y, backCity,
				new CityPopupWindow.onBackCityListener() {
					@Override
					public void setCityInfo(CityPopupWindow.BackCity mBackCity) {
						// Each of the nine keys is written even when its value is null, using "",
						// so no value from an earlier selection survives.
						SharedPreferences.Editor edit = sharedPreferences.edit();
						if (mBackCity.getCityCode1() != null) {
							edit.putString("cityPCode",
									mBackCity.getCityCode1());
						} else {
							edit.putString("cityPCode", "");
						}
						if (mBackCity.getCityCode2() != null) {
							edit.putString("cityCCode",
									mBackCity.getCityCode2());
						} else {
							edit.putString("cityCCode", "");
						}
						if (mBackCity.getCityCode3() != null) {
							edit.putString("cityDCode",
									mBackCity.getCityCode3());
						} else {
							edit.putString("cityDCode", "");
						}
						if (mBackCity.getCityName1() != null) {
							edit.putString("currentPName",
									mBackCity.getCityName1());
						} else {
							edit.putString("currentPName", "");
						}
						if (mBackCity.getCityName2() != null) {
							edit.putString("currentDistrictName",
									mBackCity.getCityName2());
						} else {
							edit.putString("currentDistrictName", "");
						}
						if (mBackCity.getCityName3() != null) {
							edit.putString("currentCityName",
									mBackCity.getCityName3());
						} else {
							edit.putString("currentCityName", "");
						}
						if (mBackCity.getCityFullName1() != null) {
							edit.putString("currentProvinceName",
									mBackCity.getCityFullName1());
						} else {
							edit.putString("currentProvinceName", "");
						}
						if (mBackCity.getCityFullName2() != null) {
							edit.putString("currentDistrictFullName",
									mBackCity.getCityFullName2());
						} else {
							edit.putString("currentDistrictFullName", "");
						}
						if (mBackCity.getCityFullName3() != null) {
							edit.putString("currentCityFullName",
									mBackCity.getCityFullName3());
						} else {
							edit.putString("currentCityFullName", "");
						}
						// commit writes the codes and names synchronously, before the geocoding
						// request starts.
						edit.commit();
						final GeoCoder mSearch = GeoCoder.newInstance();
						GeoCodeOption geoCodeOption = new GeoCodeOption();
						String city = "";
						// Chooses the most specific level whose full name is non-empty, checking
						// level 3, then 2, then 1. For full names "P", "C" and "" the address is
						// "PC", the city filter is "C", and the label uses short name 2.
						if (mBackCity.getCityFullName3() != null
								&& !"".equals(mBackCity.getCityFullName3())) {
							geoCodeOption.address(mBackCity.getCityFullName1()
									+ mBackCity.getCityFullName2()
									+ mBackCity.getCityFullName3());// 设置要检索的地址
							geoCodeOption.city(mBackCity.getCityFullName3());// 设置要检索的城市
							city = mBackCity.getCityName3();
						} else if (mBackCity.getCityFullName2() != null
								&& !"".equals(mBackCity.getCityFullName2())) {
							geoCodeOption.address(mBackCity.getCityFullName1()
									+ mBackCity.getCityFullName2());// 设置要检索的地址
							geoCodeOption.city(mBackCity.getCityFullName2());// 设置要检索的城市
							city = mBackCity.getCityName2();
						} else {
							geoCodeOption.address(mBackCity.getCityFullName1());// 设置要检索的地址
							geoCodeOption.city(mBackCity.getCityFullName1());// 设置要检索的城市
							city = mBackCity.getCityName1();
						}
						// The geocode result arrives later through the listener; only that
						// callback stores coordinates.
						mSearch.geocode(geoCodeOption);
						mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
							public void onGetReverseGeoCodeResult(
									ReverseGeoCodeResult reverseGeoCodeResult) {

							}

							@Override
							public void onGetGeoCodeResult(
									GeoCodeResult geoCodeResult) {
								// This default pair is stored whenever the result, or its
								// location, is null.
								double longititude = 116.315443;
								double latitude = 40.043934;
								if (geoCodeResult != null) {
									LatLng location = geoCodeResult
											.getLocation();
									if (location != null) {
										longititude = location.longitude;
										latitude = location.latitude;
									}
								}
								SharedPreferences.Editor edit = sharedPreferences.edit();
								// Coordinates are stored as decimal strings built by
								// concatenation.
								edit.putString("longitude", longititude + "");
								edit.putString("latitude", latitude + "");
								edit.commit();
								// The GeoCoder is released inside the callback, so it lives until
								// a result is delivered.
								mSearch.destroy();
							}
						});
						// The label update is posted right away, without waiting for the geocode
						// result. Handler case 3 reads application.cityInfo rather than msg.obj.
						application.cityInfo = city;
						handler.sendMessage(handler
								.obtainMessage(3, city));
					}
				});
		// The window is dimmed to alpha 0.5 while the popup shows; the dismiss listener restores
		// it to 1.
		cityPopupWindow.setOnDismissListener(new poponDismissListener());
		WindowManager.LayoutParams params = ((Activity) context).getWindow()
				.getAttributes();
		params.alpha = 0.5f;
		((Activity) context).getWindow().setAttributes(params);
		cityPopupWindow.showAsDropDown(layout_content);
	}

	/**
	 * Undoes the dimming from openPopupWindow and resets the city icon when the popup closes.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {

			WindowManager.LayoutParams params = ((Activity) context).getWindow()
					.getAttributes();
			params.alpha = 1f;
			((Activity) context).getWindow().setAttributes(params);
			main_city_icon.setImageResource(R.drawable.select_city);

		}

	}

	/**
	 * The location action posts message 3 and the periodical action posts message 2. The weather
	 * action is matched but has no effect here.
	 */
	public class LocationReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			if ("com.lzz.weather.success".equals(intent.getAction())) {

			}
			if ("com.lzz.Location.success".equals(intent.getAction())) {
				handler.sendMessage(handler.obtainMessage(3));
			}
			if("com.lzz.periodical.success".equals(intent.getAction())){
				handler.sendMessage(handler.obtainMessage(2));
			}
		}
	}
	/**
	 * Fills periodicalList from the file "aspp_periodical.txt". It uses bundled data when the file
	 * is empty, when the parsed code is not "0", or when the parsed list is null or empty.
	 */
	private void getCityInfo(){
		Gson gson = new Gson();
		String data = ReadOrWriteData
				.readSDCard(context, "aspp_periodical.txt");
		if("".equals(data)){//SD卡读取期刊内容为空时读取默认数据
			data = BaseDataUtils.readPeridicalData(context);
		}
		PeriodicalVo periodicalVo = gson.fromJson(data,
				PeriodicalVo.class);
		if (periodicalVo != null
				&& "0".equals(periodicalVo.getCode())) {
			periodicalList = periodicalVo.getPeriodicals();
			if (periodicalList == null
					|| periodicalList.size() <= 0) {
				// The fallback parse assumes the bundled data yields a non-null PeriodicalVo.
				data = BaseDataUtils.readPeridicalData(context);
				PeriodicalVo periodicalVo1 = gson.fromJson(data,
						PeriodicalVo.class);
				periodicalList = periodicalVo1.getPeriodicals();
			}
		} else {
			data = BaseDataUtils.readPeridicalData(context);
			PeriodicalVo periodicalVo1 = gson.fromJson(data,
					PeriodicalVo.class);
			periodicalList = periodicalVo1.getPeriodicals();
		}
	}
	/**
	 * Created on the thread that builds the fragment. Timer ticks from a background thread and
	 * broadcasts are therefore all handled on this thread. Messages other than 2, 3 and 6,
	 * including the timer's 4, reach the default branch.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Gson gson = new Gson();
			switch (msg.what) {
			case 2://期刊更新
				getCityInfo();
				// A fresh adapter is built for each update instead of changing the old one. The
				// indicator is then sized to the list and marked at position 0.
				adapter = new PeriodicalAdapter(context);
				adapter.setList(periodicalList);
				sGallery.setAdapter(adapter);
				pageControlView
						.init(context, periodicalList.size());
				pageControlView.callback(0);
				break;
			case 6://天气更新
				Gson gson2 = new Gson();
				String weatherString = (String) msg.obj;
				WeatherVo weatherVo = gson2.fromJson(weatherString,
						WeatherVo.class);
				if (weatherVo != null
						&& weatherVo.getWeatherInfo() != null) {
					WeatherData weatherInfo = weatherVo
							.getWeatherInfo();
					// With a weatherNo of "W" and a temperature of "T", application.weatherInfo
					// becomes "W\nT".
					String info = weatherInfo.getWeatherNo()
							+ "\n"
							+ weatherInfo.getTemperature();
					application.weatherInfo = info;
				}
				break;
			case 3://位置改变
				// Any message 3 shows the current application.cityInfo, whether it came from a
				// location broadcast or from the city popup.
				address = application.cityInfo;
				location.setText(address + "");
				break;
			default:
				break;
			}
		}
	};
}
