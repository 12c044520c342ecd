/*
 * Shows a paged list of platform vehicles near the user's stored location, filterable by run city,
 * car type and car length. On create it first shows the list cached by DataBufferUtils, then a
 * pull-to-refresh calls netData for page 1; it starts automatically when the network is available.
 * The footer's load-more control advances currentPage and calls netData again. netData sends the
 * page, coordinates and the three filter codes as a GET query, parses the JSON with Gson, replaces
 * or extends listAll, rewrites the cache and updates the footer through setState. Each filter
 * popup stores its chosen code in a field and triggers autoRefresh, so a filter change reloads
 * from page 1 through onRefreshBegin; failed loads move currentPage back one page.
 */
package com.meldaria.freight.shipper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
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
import com.meldaria.freight.shipper.adapter.NearCarsAdapter;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.DataBufferUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.CityPopupWindow;
import com.meldaria.freight.shipper.view.PopupWindowManager;
import com.meldaria.freight.shipper.vo.NearCars;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 平台车辆界面
 */
public class PlatformCarActivity extends Activity implements View.OnClickListener
{
	private PtrClassicFrameLayout ptrClassicFrameLayout;// 下拉刷新view
	private LinearLayout platform_back ;//返回
	
	private TextView title_name ;//标题
	private ListView platform_list;  //显示平台车辆的列表
	private TextView footer_click;  
	private RelativeLayout footer_layout;
	private View footerView;
	/**
	 * 选择条件选项
	 */
	private RelativeLayout platform_runCity_layout;//常跑城市
	private RelativeLayout platform_carType_layout;//车型
	private RelativeLayout platform_length_layout;//车长
	private TextView platform_runCity;//常跑城市
	private TextView platform_carType;//车型
	private TextView platform_length;//车长
	private ImageView platform_runCity_icon;//常跑城市
	private ImageView platform_length_icon;//车长
	private ImageView platform_carType_icon;//车型
	  
	private PopupWindow popupWindow;//弹出对话框
	/**
	 * Page number starting at 1; raised before a load-more request and lowered again when that
	 * request fails, so it matches the last page actually shown.
	 */
	private int currentPage=1;//起始页
	/**
	 * Parsed from the server's totalPageNum string; setState compares it with currentPage to
	 * decide whether more pages remain.
	 */
	private int totalPageNum ;//总页数
	NearCarsAdapter adapter;//适配器
	/**
	 * Holds only the page from the latest response; listAll gathers every loaded page and is what
	 * the adapter shows and what is cached under "NearCar".
	 */
	List<NearCars.PlatformCars>  list;//数据源
	List<NearCars.PlatformCars>  listAll = new ArrayList<NearCars.PlatformCars>();
 

	/**
	 * Read from the "address" preferences in onCreate; stays empty if nothing was saved, and is
	 * sent as it is in the query.
	 */
	private String slng = "";//当前位置经度
	private String slat = "";//当前位置纬度
	
	/**
	 * An empty string means no filter; each filter value is inserted into the query exactly as
	 * stored.
	 */
	private String dirverRunCityCode="";//车源常跑城市编号
	private String carTypes="";//车源类型编号
	private String carLengths="";//车源车长编号
	private String url = "";
	
	/** 
	 * 上次选择 
	 */  
	private CityPopupWindow.BackCity fromBackCity = new CityPopupWindow.BackCity();	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_platform_car);

		//1.找资源
		title_name = (TextView) this.findViewById(R.id.title_name);
		ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptrClassicFrameLayout);
		platform_back=(LinearLayout)findViewById(R.id.platform_back);
		platform_list=(ListView) findViewById(R.id.platform_list);
		platform_runCity_layout=(RelativeLayout)findViewById(R.id.platform_runCity_layout);
		platform_carType_layout=(RelativeLayout)findViewById(R.id.platform_carType_layout);
		platform_length_layout=(RelativeLayout)findViewById(R.id.platform_length_layout);
		platform_runCity_icon=(ImageView)findViewById(R.id.platform_runCity_icon);
		platform_length_icon=(ImageView)findViewById(R.id.platform_length_icon);
		platform_carType_icon=(ImageView)findViewById(R.id.platform_carType_icon);
		platform_runCity=(TextView)findViewById(R.id.platform_runCity);
		platform_carType=(TextView)findViewById(R.id.platform_carType);
		platform_length=(TextView)findViewById(R.id.platform_length);
	 
		SharedPreferences share = getSharedPreferences("address", MODE_PRIVATE);
		slng = share.getString("longitude", ""); //当前位置的经度
		slat = share.getString("latitude", "");  //当前位置的维度
		
		
		//2.设置点击事件
		platform_back.setOnClickListener(this);
		platform_runCity_layout.setOnClickListener(this);
		platform_carType_layout.setOnClickListener(this);
		platform_length_layout.setOnClickListener(this);

		//3.设置页面数据  ,将已序列化到缓存中的数据从 DataBufferUtils 中取出来放到list ，再设置到适配器中;
		List<NearCars.PlatformCars> list = DataBufferUtils.readData(this, "NearCar");
		if (list!=null) {
			listAll = list;
			title_name.setText("平台车辆");
			adapter = new NearCarsAdapter(this);
			adapter.setList(listAll);
			currentPage=1;
			totalPageNum=1;
			addFooterView();
			platform_list.setAdapter(adapter);
		}

		//4.设置下拉刷新
		ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);//刷新 Header 显示上一次刷新时间的最后更新时间。
		// The refresh header takes 1000 ms to close after refreshComplete.
		ptrClassicFrameLayout.setDurationToCloseHeader(1000);
		ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				 // Pulling is only allowed when the content is scrolled to the top.
				 return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
	
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// 直接刷新, 不检查是否有最新数据到来
				currentPage = 1 ;
				netData();
			}
		});
		// 自动刷新
		if(BaseDataUtils.isAvailable(this)){
			ptrClassicFrameLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					ptrClassicFrameLayout.autoRefresh();
				}
			}, 10);
		}else {
			ToastManager.makeText(this, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
		}

		//5.给列表的每条车辆数据添加 点击监听事件
		platform_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				
				// Opening a vehicle requires a login; otherwise LoginActivity is started with
				// "finish" set to true.
				if(BaseDataUtils.isLogin(PlatformCarActivity.this)){
					// Excludes the footer row, which sits after the items: with 10 cars, positions
					// 0–9 open details and position 10, the footer, is ignored.
					if (position<listAll.size()) {
						NearCars.PlatformCars pcar = (NearCars.PlatformCars) listAll.get(position);
						Intent intent = new Intent(PlatformCarActivity.this,PlatformCarDealActivity.class);
						intent.putExtra("PlatformCarDeal", pcar);
						startActivity(intent);				
					}
				}else{
					Intent intent = new Intent(PlatformCarActivity.this, LoginActivity.class);
 					intent.putExtra("finish", true);
 					startActivity(intent);
				}
			}
		});
	}	
	
	  
	/**
	 * Returns early until addFooterView has created the footer. Both branches hide the progress
	 * layout and show the text; they differ only in text and clickability. Example: totalPageNum 3
	 * with currentPage 3 shows the all-loaded text and cannot be clicked.
	 */
	private void setState()
	{
		if (footer_click == null) {
			return;
		}
		if (totalPageNum<=currentPage) {
			footer_click.setText(R.string.footer_all);  //全部加载
			footer_click.setClickable(false);
			footer_layout.setVisibility(View.GONE);
			footer_click.setVisibility(View.VISIBLE);
		}else{
			footer_click.setText(R.string.footer_click);//点击加载更多
			footer_click.setClickable(true);
			footer_layout.setVisibility(View.GONE);
			footer_click.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The footer is inflated and added only once because footerView is checked first; later calls
	 * from each successful load just refresh its state.
	 */
	private void addFooterView()
	{
		if (footerView==null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			footerView = inflater.inflate(R.layout.item_footer, null);
			footer_click = (TextView) footerView.findViewById(R.id.footer_click);
			footer_layout = (RelativeLayout) footerView.findViewById(R.id.footer_layout);
			footer_click.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Swaps the text for the progress layout; setState or the offline branch of
					// netData swaps them back.
					footer_click.setVisibility(View.GONE);
					footer_layout.setVisibility(View.VISIBLE);
		 			if (totalPageNum>currentPage) {
						currentPage++;
						netData();
					}
				}
			});
			platform_list.addFooterView(footerView);
		}
		setState();
	}
	

	
	/**
	 * 网络请求
	 */
	private void netData()
	{ 
		if(BaseDataUtils.isAvailable(this)){
			
			// The filter fields are read at request time, so a filter callback must set its code
			// before the refresh starts.
			url = "http://www.freight-app.example/freight-shipper/car/getNearCarsOfPlatform.do?pageNo="+currentPage+
					        "&slng="+slng+
					      	"&slat="+slat+
					      	"&dirverRunCityCode="+dirverRunCityCode+ 
					      	"&carTypes="+carTypes+
					      	"&carLengths="+carLengths;

			HttpUtilsManager.instance().httpToGet(url, new HttpUtilsManager.OnDataListener() {
				@Override
				public void getValue(boolean flag, String value) {
					if (flag) {
						Gson gson = new Gson();
						NearCars nearcar = gson.fromJson(value, NearCars.class);
							list = nearcar.getNearCarsOfPlatformList();
 				 			// A missing totalPageNum counts as a failure: toast, step back a page,
 				 			// reset the footer, stop the refresh and return without touching
 				 			// listAll.
 				 			if (nearcar.getTotalPageNum()==null ) {
								ToastManager.makeText(PlatformCarActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
								if (currentPage>1) {
									currentPage--;
								}
								setState();
								ptrClassicFrameLayout.refreshComplete(); 
								return ;
							}else {
								totalPageNum = Integer.parseInt(nearcar.getTotalPageNum());
							}
 				 			
							if (list!=null) { 
								// Page 1 replaces the list and later pages append to it; the full
								// listAll is rewritten to the cache after each successful page.
								if (currentPage==1) {
 									listAll.clear();
								}
								listAll.addAll(list);
								DataBufferUtils.writeData(PlatformCarActivity.this, listAll, "NearCar");
								addFooterView();
								// Page 1 always gets a new adapter set on the list; later pages
								// update the existing one. Example: refreshing after three pages
								// sets currentPage to 1, so listAll is cleared and a new adapter
								// is built.
								if ((adapter != null) && (currentPage!=1)) {
									adapter.setList(listAll);
									adapter.notifyDataSetChanged();
								}else {
									adapter = new NearCarsAdapter(PlatformCarActivity.this);
									adapter.setList(listAll);
 									platform_list.setAdapter(adapter);
								}
							}else if (currentPage>1) {
								currentPage--;
								setState();
							}

  				 			// The vehicle count is added to the title only when the server sends a
  				 			// non-empty value.
  				 			if (nearcar.getNearCarsCount()!=null && !"".equals(nearcar.getNearCarsCount())) {
								title_name.setText("平台车辆（"+nearcar.getNearCarsCount()+"）"); 
							}else {
								title_name.setText("平台车辆");
							}

					} else {
 						// On failure an empty value shows a generic message; any other value is
 						// shown as the message itself.
 						if ("".equals(value)) {
							ToastManager.makeText(PlatformCarActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show(); 
						}else {
							 ToastManager.makeText(PlatformCarActivity.this, value, Toast.LENGTH_SHORT).show();
						}
 	 					if (currentPage>1) {
 	 						currentPage--;
 	 					}
 	 					setState();
					}
					// Reached by every response path except the early return above, which stops
					// the refresh itself.
					ptrClassicFrameLayout.refreshComplete(); 
				}
			});
		}else{
			// Offline, the footer text is shown again directly instead of through setState, so it
			// keeps its previous clickability.
			ToastManager.makeText(this, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
			if (currentPage>1) {
				currentPage--;
			}
			if (footer_click != null) {
				footer_click.setVisibility(View.VISIBLE);
				footer_layout.setVisibility(View.GONE);
			}
			ptrClassicFrameLayout.refreshComplete(); 
		}
	}

	@Override
	public void onClick(View v) {
		// The centred car type and length popups are shown relative to this view.
		View view = findViewById(R.id.window_layout);
		switch(v.getId())
		{
			case R.id.platform_back://返回
				this.finish();
				break;
			case R.id.platform_runCity_layout://常跑城市
				// Arrow icons switch to the active image here; poponDismissListener restores all
				// three when a popup closes.
				platform_runCity_icon.setImageResource(R.drawable.select_city_c);
				opencity(platform_runCity);
 			break;
			case R.id.platform_carType_layout://车辆类型
				platform_carType_icon.setImageResource(R.drawable.select_city_c);
				// The popupWindow field is set before any callback can run, so the callback
				// dismisses the popup through this field.
				popupWindow=PopupWindowManager.instance(this).CarTypeWindow2(new PopupWindowManager.OnCarWindowListener() {
 					 
					@Override
					public void setInfo(String id, String name) {// 车型信息回调
						// An empty id clears the filter and puts the placeholder label back.
						if ("".equals(id)) {
							platform_carType.setText("车型");
						}else{
							platform_carType.setText(name);
						}
						// Set before autoRefresh is posted so the new request carries the chosen
						// type.
						carTypes = id ;
						popupWindow.dismiss();
						if(BaseDataUtils.isAvailable(PlatformCarActivity.this)){
							ptrClassicFrameLayout.postDelayed(new Runnable() {
								@Override
								public void run() {
									ptrClassicFrameLayout.autoRefresh();
								}
							}, 10);
						}else{
							ToastManager.makeText(PlatformCarActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
				popupWindow.setOnDismissListener(new poponDismissListener());
				popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
 			break;
			case R.id.platform_length_layout://车辆车长
				platform_length_icon.setImageResource(R.drawable.select_city_c);
				popupWindow=PopupWindowManager.instance(this).CarLengthWindow2(new PopupWindowManager.OnCarWindowListener() {
 					 
					@Override
					public void setInfo(String id, String name) { // 选择车长信息回调表示
 						if ("".equals(id)) {
							platform_length.setText("车长");
						}else{
							platform_length.setText(name);
						}
						// Same order as the car type callback: store the code, close the popup,
						// then reload.
						carLengths = id ;
						popupWindow.dismiss();
						if(BaseDataUtils.isAvailable(PlatformCarActivity.this)){
							ptrClassicFrameLayout.postDelayed(new Runnable() {
								@Override
								public void run() {
									ptrClassicFrameLayout.autoRefresh();
								}
							}, 10);
						}else{
							ToastManager.makeText(PlatformCarActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
				
				popupWindow.setOnDismissListener(new poponDismissListener());
 				popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
 			break;
 		}
	}  
	 

	/**
	 * 	 常跑城市弹框
	 */
 	private void opencity(TextView city) {
 			//1.计算弹出框距离顶部的距离
 			int[] location = new int[2];
 			// seat is the bottom edge of the label in window coordinates; with top 200 and height
 			// 48 it is 248, passed to showAllWindow.
 			city.getLocationInWindow(location); //获取在当前窗口内的坐标
 			int seat = location[1]+city.getHeight();
  			CityPopupWindow.BackCity  backCity = fromBackCity; //上次选择地区
  			CityPopupWindow window = CityPopupWindow.instance(this).showAllWindow(seat, backCity, 
					new CityPopupWindow.onBackCityListener() {

						@Override
						public void setCityInfo(CityPopupWindow.BackCity city) {// 城市信息回调表示

  				 		// 返回的code 
  						String ProvinceCode="",cityCode="",areaCode="";
  						// Uses the most specific level with a non-empty name, 3 then 2 then 1, as
  						// the filter code. Example: a level 2 name with no level 3 name sends code
  						// 2 and leaves areaCode empty.
  						if (city != null) {
  							if (city.getCityName3()!=null && !"".equals(city.getCityName3())) {
								dirverRunCityCode  = city.getCityCode3();
								platform_runCity.setText(city.getCityName3());
								ProvinceCode = city.getCityCode1();
								cityCode = city.getCityCode2() ;
								areaCode = city.getCityCode3() ;
  							}else {
  								if (city.getCityName2() != null && !"".equals(city.getCityName2())) {
									dirverRunCityCode  = city.getCityCode2();
									platform_runCity.setText(city.getCityName2());
									ProvinceCode = city.getCityCode1();
									cityCode = city.getCityCode2() ;
								} else {
									if (city.getCityName1() != null && !"".equals(city.getCityName1())) {
										dirverRunCityCode  = city.getCityCode1();
										platform_runCity.setText(city.getCityName1());
										ProvinceCode = city.getCityCode1();
 									}else {
 										dirverRunCityCode = "" ; 
 			 							platform_runCity.setText("常跑城市");
 									}
 								}
  							}
						}else{
							// A null result clears the run city filter.
							dirverRunCityCode = "" ; 
							platform_runCity.setText("常跑城市");
						}

  						// The remembered codes are overwritten on every choice and all become
  						// empty when the filter is cleared.
  						fromBackCity.setCityCode1(ProvinceCode); 
  						fromBackCity.setCityCode2(cityCode);
  						fromBackCity.setCityCode3(areaCode);
   						if(BaseDataUtils.isAvailable(PlatformCarActivity.this)){
							ptrClassicFrameLayout.postDelayed(new Runnable() {
								@Override
								public void run() {
									ptrClassicFrameLayout.autoRefresh();
								}
							}, 10);
						}else{
							ToastManager.makeText(PlatformCarActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
						}
  				
						}
					});
			window.setOnDismissListener(new poponDismissListener());
   		 	window.showAsDropDown(city);
		}
 
 	
 	/**
 	 * Sets the whole window's alpha, from 0.0 to 1.0; in this class only the dismiss listener
 	 * calls it, with 1.
 	 */
 	public void backgroundAlpha(float bgAlpha)
 	{
 		WindowManager.LayoutParams lp = getWindow().getAttributes();
 		lp.alpha = bgAlpha; // 0.0~1.0
 		getWindow().setAttributes(lp);
 	}
 	/**
 	 * Used for all three popups: on any dismiss it restores full opacity and resets all three
 	 * arrow icons, whichever popup closed.
 	 */
 	class poponDismissListener implements PopupWindow.OnDismissListener{

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
			platform_runCity_icon.setImageResource(R.drawable.select_city_black);
			platform_carType_icon.setImageResource(R.drawable.select_city_black);
			platform_length_icon.setImageResource(R.drawable.select_city_black);
  		}
 	}
}
