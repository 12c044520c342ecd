/*
 * Background service that keeps the device's Baidu location fresh and stores it for the rest of
 * the app. On creation it configures the LocationClient shared by the application. It also
 * registers a connectivity receiver that starts the client when the network is available and stops
 * it otherwise. Each fix carrying both a province and a district is handled on a new thread:
 * coordinates go into application fields, names and region codes resolved from the base-data city
 * tree go into the "address" preferences, and a broadcast announces success. When logged in and
 * more than an hour has passed since the previously stored fix, the position is also posted to the
 * server.
 */
package com.meldaria.freight.shipper.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.DataBufferUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ReadOrWriteData;
import com.meldaria.freight.shipper.vo.CityVo;
import com.meldaria.freight.shipper.vo.LoginVO;
import com.meldaria.freight.shipper.vo.UserVo;

import java.util.HashMap;
import java.util.List;

/**
 * 定位的服务
 */
public class LocationService extends Service {

	/**
	 * Application that owns the shared LocationClient and the fields (isLacation, latitude,
	 * longitude, address, cityInfo) where the latest fix is published.
	 */
	private LocationApplication locationApplication;
	private LocationClient mLocationClient;
	/**
	 * Time of the latest accepted fix in milliseconds; set in the callback before the worker
	 * thread starts, which compares it with the stored value and then persists it.
	 */
	private long locationTime ;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Battery_Saving;//设置定位模式
	private String tempcoor = "bd09ll";//返回的定位结果是百度经纬度
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; it runs only as a started service.
		return null;
	}
	/**
	 * Order matters: mLocationClient must be taken from the application before the receiver is
	 * registered, because the receiver and location() both use it.
	 */
	public void onCreate() {
		locationApplication = (LocationApplication) getApplication();
		mLocationClient = locationApplication.mLocationClient;
		//监听网路变化广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.setPriority(1000);// 设置优先级，最大值1000
		this.registerReceiver(new NetworkStateReceiver(), filter);
		location();
	}
	private void location() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);
		option.setCoorType(tempcoor);
		// Requests a fix every 3,600,000 ms, i.e. one hour, the same interval used below to
		// throttle uploads.
		option.setScanSpan(3600000);
		option.setIsNeedAddress(true);
		option.setAddrType("all");
		option.SetIgnoreCacheException(true);//是否收集crash日志
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				final String districtF = location.getDistrict();//获取区县
				final String cityF = location.getCity();//获取城市
				
				final String provinceF = location.getProvince();//获取省份
				final String address = location.getAddrStr();//获取详细地址信息
				final double longitude = location.getLongitude();//获取经纬度
				final double latitude = location.getLatitude();
				// A fix without province or district is treated as a failure: only isLacation is
				// cleared, and the previously stored address, names and codes stay as they were.
				if(districtF != null && !"".equals(districtF) && provinceF != null && !"".equals(provinceF)){
					locationTime = System.currentTimeMillis();
					// Preference writes and base-data parsing run on a plain thread so the
					// location callback returns at once.
					new Thread(){
						public void run() {

							String district = districtF;
							String city = cityF;
							String province = provinceF;
							locationApplication.isLacation = true;
							locationApplication.latitude = latitude + "";
							locationApplication.longitude = longitude + "";
							locationApplication.address = address + "";
							SharedPreferences share = locationApplication.getSharedPreferences("address", Context.MODE_PRIVATE);
							// Read before the new time is put below, so this is the gap to the
							// previously accepted fix; with nothing stored the default 0 makes the
							// gap the whole current time, so the first fix passes the one-hour
							// check.
							final long timeDifference = locationTime - share.getLong("locationTime", 0);
							SharedPreferences.Editor editor = share.edit();
							// When the city name contains "行政单位", the district takes the city's
							// place and district becomes null, so the lookups below see no
							// district level.
							if(city.contains("行政单位")){
								city = district;
								district = null;
							}
							editor.putString("address", address);
							editor.putLong("locationTime", locationTime);
							// For province "A", city "B", district "C" with A≠B, this stores A as
							// the province, B as currentDistrictFullName and C as
							// currentCityFullName, then searches codes under A. When city equals
							// province, the province level is skipped in the code search, the
							// district goes into currentDistrictFullName and the city-level keys
							// are emptied.
							if(!city.equals(province)){
								editor.putString("currentProvinceName", province);
								editor.putString("currentPName", BaseDataUtils.selectCityName(locationApplication, province,null,null));
								
								editor.putString("currentDistrictFullName", city);
								editor.putString("currentDistrictName", BaseDataUtils.selectCityName(locationApplication, province,city,null));
								if(district != null){
									editor.putString("currentCityFullName", district);
									editor.putString("currentCityName", BaseDataUtils.selectCityName(locationApplication, province,city,district));
								}else{
									editor.putString("currentCityFullName", "");
									editor.putString("currentCityName", "");
								}
								// Must run before commit: it writes codes into the same editor and
								// may blank the currentCityFullName and currentCityName values put
								// above.
								selectCityCode(locationApplication, editor, province,city,district);
								
							}else{
								editor.putString("currentDistrictFullName",  district);
								editor.putString("currentDistrictName", BaseDataUtils.selectCityName(locationApplication, province,city,district));
								
								editor.putString("currentProvinceName", province);
								editor.putString("currentPName", BaseDataUtils.selectCityName(locationApplication, province,null,null));
								
								editor.putString("currentCityFullName", "");
								editor.putString("currentCityName", "");
								selectCityCode(locationApplication, editor, null,city,district);
							}
							
							editor.putString("longitude", longitude + "");
							editor.putString("latitude", latitude + "");
							// commit() writes synchronously, which is acceptable here because this
							// is the worker thread.
							editor.commit();
							boolean islogin = BaseDataUtils.isLogin(locationApplication);
							// Uploads only when logged in and more than 3,600,000 ms separate this
							// fix from the previously stored one, since every accepted fix
							// overwrites the stored time.
							if(islogin && (timeDifference > 3600000)){
								String userId = BaseDataUtils.getUserId(getApplicationContext());
								String mobile = BaseDataUtils.getUserName(getApplicationContext());
								if(userId != null && !"".equals(userId)){
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("driver", userId);
									map.put("longitude", longitude + "");
									map.put("latitude", latitude + "");
									map.put("locationName", address);
									map.put("mobile", mobile);
									// The HTTP call is posted through handler so it starts on the
									// main thread rather than on this worker thread; its result is
									// ignored.
									handler.post(new Runnable() {
										@Override
										public void run() {
											HttpUtilsManager.instance(locationApplication).httpToPostAndToken("http://api.shipper.example/freight-shipper/user/location/addUserLocation.do?",
													map, new HttpUtilsManager.OnDataListener() {
														@Override
														public void getValue(boolean isSuccess, String result) {
															
														}
													});
										}
									});
									
								}
							}
							
							// cityInfo receives the district, which is null after the "行政单位" swap.
							locationApplication.cityInfo = district;
							Intent intent = new Intent();
							// Sent after commit, so receivers reading the "address" preferences
							// see the new values.
							intent.setAction("com.lzz.Location.success");
							sendBroadcast(intent);
						};
					}.start();
				} else {
					locationApplication.isLacation = false;
				}
			}
		});
	}

	//根据区查城市的编码

	public void selectCityCode(Context context ,SharedPreferences.Editor editor,String province , String city , String district){	
		// Base data comes from the SD card file first; an empty read, unparsable JSON, or a result
		// without a district list each fall back to BaseDataUtils.readBaseData.
		String info = ReadOrWriteData.readSDCard(context,"aspp_basedata.txt");
		if("".equals(info)){	
			info = BaseDataUtils.readBaseData(context);	
		}
		Gson gson = new Gson();
		CityVo data = null;
		try {
			data = gson.fromJson(info, CityVo.class);
		} catch (JsonSyntaxException e) {	
			info = BaseDataUtils.readBaseData(context);	
			data = gson.fromJson(info, CityVo.class);
		}
		if( data == null|| data.getDistrictList()== null){
			info = BaseDataUtils.readBaseData(context);	
			data = gson.fromJson(info, CityVo.class);
		}
		
		// The top level of the tree is searched as provinces when a province is given, otherwise
		// as cities.
		List<CityVo.City> cityOneInfo = data.getDistrictList();
		
		// City-only path: a top-level entry matching city with a child matching district supplies
		// cityPCode and cityCCode, cityDCode is blanked and the city-level names cleared; if
		// nothing matches, no code is written.
		if(province == null){
			//该市含有区
			for(CityVo.City cCis : cityOneInfo){
				//遍历市，得到子区
				if(city.equals(cCis.getFullName())){
					List<CityVo.City> childDistricts = cCis.getChildDistricts();
					String cityCCode = cCis.getDistCode();
					for(CityVo.City cDis : childDistricts){
						if(district != null && district.equals(cDis.getFullName())){
						String cityDCode = cDis.getDistCode();
						
						editor.putString("cityPCode", cityCCode);
						editor.putString("cityCCode", cityDCode);
						editor.putString("cityDCode", "");
						editor.putString("currentCityFullName", "");
						editor.putString("currentCityName", "");
						return ;
					   }
				   }
				}
			}	
		}else{	
			 //该省份含有市
			for(CityVo.City dis : cityOneInfo){	
				//遍历省份，得到子市
				if(province.equals(dis.getFullName())){
					 List<CityVo.City> childCitys = dis.getChildDistricts();
					 String cityPCode = dis.getDistCode();
					 for(CityVo.City cCis : childCitys){
						if(city.equals(cCis.getFullName())){
							List<CityVo.City> childDistricts = cCis.getChildDistricts();
							String cityCCode = cCis.getDistCode();
							// With a district, all three codes are written only when it is found
							// among this city's children; otherwise the search moves on to the
							// next child with the same name.
							if(district!= null){
								if(childDistricts != null){
									for(CityVo.City cDis : childDistricts){
										if(district.equals(cDis.getFullName())){
											String cityDCode = cDis.getDistCode();
											
											editor.putString("cityPCode", cityPCode);
											editor.putString("cityCCode", cityCCode);
											editor.putString("cityDCode", cityDCode);
											return ;
										}
									}
									// 区未找到时继续查找下一个同名市
									continue;
								}
							}
							
							// Reached when district is null or the city has no child list:
							// province and city codes are stored, the district code is blanked and
							// the city-level names cleared.
							editor.putString("cityPCode", cityPCode);
							editor.putString("cityCCode", cityCCode);
							editor.putString("cityDCode", "");
							editor.putString("currentCityFullName", "");
							editor.putString("currentCityName", "");
							return ;
						}
					}
				}
			}
			
		}	
				
	}
	
	/**
	 * Logs in again with the stored credentials, but only when the user is flagged as logged in,
	 * the network is available and a city code is stored; if any check fails nothing is sent.
	 */
	private void login(){
		boolean islogin = BaseDataUtils.isLogin(locationApplication);
		if(islogin){
			if(BaseDataUtils.isAvailable(locationApplication)){
				HashMap<String, String> map = new HashMap<String, String>();
				final String code = BaseDataUtils.getCityCode(locationApplication);
				if(code != null && !"".equals(code)){
					map.put("loginArea", code);
					map.put("accountName", BaseDataUtils.getUserName(locationApplication));
					map.put("password", BaseDataUtils.getPassword(locationApplication));
					map.put("accountType", "5");
					map.put("loginMethod", "02");
					HttpUtilsManager.instance(locationApplication).httpToPostAndToken("http://api.shipper.example/freight-shipper/base/login.do",
							map, new HttpUtilsManager.OnDataListener() {
								public void getValue(boolean isSuccess, String result) {
									// 解析JSON
									if (isSuccess) {
										Gson gson = new Gson();
										LoginVO loginVO = gson.fromJson(result, LoginVO.class);
										// Only a response with code "0" and user info updates
										// state: it sets is_login in "islogin", copies the profile
										// into "UserInfo", and caches a UserVo.User through
										// DataBufferUtils.
										if (loginVO != null && "0".equals(loginVO.getCode())) {
											if(loginVO.getUserInfo() != null){
												SharedPreferences sp = getSharedPreferences("islogin", Context.MODE_PRIVATE);
												SharedPreferences.Editor e = sp.edit();
												e.putBoolean("is_login", true);
												e.commit();
												SharedPreferences share = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
												SharedPreferences.Editor edi = share.edit();
												if(loginVO.getUserInfo().getHeadImage()!= null){
													// Only the first head image is kept.
													edi.putString("headImage", loginVO.getUserInfo().getHeadImage()[0]);
												}
												edi.putString("userName", loginVO.getUserInfo().getAccountName());
												edi.putString("password", BaseDataUtils.getPassword(locationApplication));
												edi.putString("mobilePhone", loginVO.getUserInfo().getMobilePhone());
												edi.putString("userId", loginVO.getUserInfo().getUserId());
												edi.putString("nickName", loginVO.getUserInfo().getNickName());
												edi.putString("realName", loginVO.getUserInfo().getRealName());
												edi.putString("enterpriseName", loginVO.getUserInfo().getEnterpriseName());
												edi.putString("corporation", loginVO.getUserInfo().getCorporation());
												edi.putString("linkman", loginVO.getUserInfo().getLinkman());
												edi.putString("linkPhone", loginVO.getUserInfo().getLinkPhone());
												edi.putString("linkMobile", loginVO.getUserInfo().getLinkMobile());
												edi.putString("email", loginVO.getUserInfo().getEmail());
												edi.putString("resume", loginVO.getUserInfo().getResume());
												edi.putString("belongArea", loginVO.getUserInfo().getBelongArea());
												edi.putString("belongPCode", loginVO.getUserInfo().getBelongPCode());
												edi.putString("belongCCode", loginVO.getUserInfo().getBelongCCode());
												edi.putString("belongTCode", loginVO.getUserInfo().getBelongTCode());
												if(loginVO.getUserInfo().getLicensePhoto() != null){
													edi.putString("licensePhoto", loginVO.getUserInfo().getLicensePhoto()+"");
												}
												edi.putString("resume", loginVO.getUserInfo().getResume());
												String isJumpPage = loginVO.getUserInfo().getIsJumpPage();
												edi.putString("isJumpPage", isJumpPage);
												edi.commit();
												
												UserVo.User user = new UserVo.User();
												user.setAddress("");
												if(loginVO.getUserInfo().getEnterpriseName() != null && !"".equals(loginVO.getUserInfo().getEnterpriseName())){
													user.setEnterpriseName(loginVO.getUserInfo().getEnterpriseName());
												} else {
													user.setEnterpriseName("");
												}
												if(loginVO.getUserInfo().getHeadImage()!= null){
													user.setHeadImage(loginVO.getUserInfo().getHeadImage()[0]);
												} else {
													user.setHeadImage("");
												}
												user.setIsAuth("");
												if(loginVO.getUserInfo().getLinkman() != null && "null".equals(loginVO.getUserInfo().getLinkman())){
													user.setLinkMan(loginVO.getUserInfo().getLinkman());
												} else {
													user.setLinkMan("");
												}
												user.setLinkMan("");
												if(loginVO.getUserInfo().getLinkMobile() != null && "null".equals(loginVO.getUserInfo().getLinkMobile())){
													user.setLinkMobile1(loginVO.getUserInfo().getLinkMobile());
												} else {
													user.setLinkMobile1("");
												}
												user.setLinkMobile2("");
												user.setLinkPhone("");
												// A location is added only when the last fix was
												// accepted.
												if(locationApplication.isLacation){
													BaseDataUtils.addLocation(locationApplication);
												}
												DataBufferUtils.writeUser(locationApplication, user);
												
											}
										}
									}
								}
							});
				}
			}
		}
	}
	/**
	 * Ties the client to connectivity: each connectivity change starts it when the network is
	 * available and stops it otherwise, so no fixes are requested while offline.
	 */
	class NetworkStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 如果相等的话就说明网络状态发生了变化
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				if (BaseDataUtils.isAvailable(locationApplication)) {
					mLocationClient.start();
				} else {
					mLocationClient.stop();
				}

			}
		}

	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread constructing the service, the main
	 * thread, so runnables posted from worker threads execute there.
	 */
	private Handler handler = new Handler(){};
}
