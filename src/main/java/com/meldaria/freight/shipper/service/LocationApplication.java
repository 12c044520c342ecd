/*
 * Application object that creates the location client and starts LocationService when the process
 * starts. Screens register themselves through addActivity. Public fields hold location-related
 * values for other code to read: some per instance, and latitude, longitude and address as static
 * fields.
 */
package com.meldaria.freight.shipper.service;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.baidu.location.LocationClient;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口：创建定位客户端并启动定位服务，保存最近一次定位的结果
 */
public class LocationApplication extends Application {
	public LocationClient mLocationClient;
	/** 是否已定位到省和区县 */
	public boolean isLacation;
	public String cityInfo;
	public String weatherInfo;
	public static String latitude;
	public static String longitude;
	public static String address;
	/**
	 * Weak references, so a registered screen can still be garbage-collected once it is gone.
	 */
	private List<WeakReference<Activity>> activityList = new LinkedList<WeakReference<Activity>>();

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(getApplicationContext());
		startService(new Intent(this, LocationService.class));
	}

	/** 记录打开的界面，以便退出时全部关闭 */
	public void addActivity(Activity activity) {
		activityList.add(new WeakReference<Activity>(activity));
	}
}
