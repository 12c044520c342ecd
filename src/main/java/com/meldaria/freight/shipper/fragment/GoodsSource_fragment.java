/*
 * Shows a pull-to-refresh, paged list of goods sources filtered by departure, destination, vehicle
 * type and vehicle length, and keeps rows in step with favorite and complaint broadcasts.
 * onCreateView restores the departure from the "address" preferences and the last cached list,
 * then refurbish cancels any pending request and triggers autoRefresh, whose onRefreshBegin resets
 * to page 1 and calls netData. netData builds its query through getUrl from the shared filter
 * fields, replaces or extends listAll, caches it and updates the footer through setState. The city
 * popups, vehicle popups and swap button change those filter fields and then call refurbish, while
 * row taps come back through handler and open detail screens by their index in listAll.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.http.HttpHandler;
import com.meldaria.freight.shipper.GoodsSourceActivity;
import com.meldaria.freight.shipper.GoodsSourceToActivity;
import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.adapter.GoodsSourceAdapter;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.DataBufferUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.CityPopupWindow;
import com.meldaria.freight.shipper.view.PopupWindowManager;
import com.meldaria.freight.shipper.vo.GoodsVo;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 货源-列表页面
 */
public class GoodsSource_fragment extends Fragment implements View.OnClickListener{

	/**
	 * Set from getActivity in onCreateView; it is used for preferences, toasts and the receiver,
	 * and is cast to Activity when a popup is dismissed.
	 */
	private Context context;

	private TextView title_name;

	private TextView goods_departure_name;//出发地    

	private TextView goods_aim_name;//目的地

	private TextView car_model_name;//车型

	private TextView car_length_name;//车长

	private LinearLayout window_layout;//三个列表条件父级

	private LinearLayout window_car_layout;//车长和车型的布局

	private LinearLayout car_length;//车长列表

	private LinearLayout car_model;//车型列表

	/**
	 * Tapping it toggles window_car_layout, with isShowCar tracking the current state.
	 */
	private RelativeLayout show_car;

	private ImageView show_car_icon;

	private RelativeLayout goods_departure;//出发地

	private RelativeLayout goods_aim;//目的地

	private RelativeLayout goods_displace;///出发地和目的地交换

	private ImageView goods_departure_icon;//出发地图标

	private ImageView car_model_icon;//车型图标

	private ImageView goods_aim_icon;//目的地图标

	private ImageView car_length_icon;//车长图标

	/**
	 * Holds the most recent vehicle popup so its own selection listener can dismiss it.
	 */
	private PopupWindowManager popupWindow;//车长和车型弹出框

	private PtrClassicFrameLayout ptrClassicFrameLayout;//下拉刷新布局
	private ListView goods_list;
	private GoodsSourceAdapter adapter;
	/**
	 * Registered only while null and unregistered and nulled again in onDetach, so each attach
	 * registers it once.
	 */
	private GrabSingleReceiver singleReceiver;
	/**
	 * Either the page just returned by the server or the cached list read at startup.
	 */
	private List<GoodsVo.Goods> list;
	private View footerView;
	private RelativeLayout footer_layout;
	private TextView footer_click;
	/**
	 * The request in flight, if any; refurbish cancels it before starting a new load.
	 */
	private HttpHandler<String> httpHandler=null;
	/**
	 * Taken from the server response and compared with currentPage to decide whether more pages
	 * can be loaded.
	 */
	private int totalPageNum=1;
	/**
	 * One-based page number sent as pageNo; it is stepped back when a load-more fails.
	 */
	private int currentPage=1;
	/**
	 * Every row loaded so far; positions sent by the adapter and by broadcasts index into this
	 * list.
	 */
	private List<GoodsVo.Goods> listAll=new ArrayList<GoodsVo.Goods>();
	/**
	 * Current selections handed to the city popup so it can show what is already chosen.
	 */
	private CityPopupWindow.BackCity fromBackCity=new CityPopupWindow.BackCity();
	private CityPopupWindow.BackCity toBackCity=new CityPopupWindow.BackCity();
	private boolean isShowCar;//车长和车型列表是否弹出
	/**
	 * Three levels per end, sent as query parameters; an empty string means that level is not
	 * chosen.
	 */
	private String fromPCode="",toPCode="",fromCCode="",toCCode="",fromTCode="",toTCode="";//出发地目的地
	private String fromName="",toName="";//出发地目的地
	/**
	 * Joined level names, used only as search keywords in getUrl.
	 */
	private String fromFullName="",toFullName="";//包含全市县名的出发地目的地
	private String carLength="",carType="";//车长车型
	/**
	 * onActivityResult reloads the list only when it sees this request code.
	 */
	private static final int GOODSCODE=1;//返回后刷新列表的请求码
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_goodssource2, container, false);
		context=getActivity();
		title_name=(TextView) view.findViewById(R.id.title_name);
		window_layout=(LinearLayout) view.findViewById(R.id.window_layout);
		window_car_layout=(LinearLayout) view.findViewById(R.id.window_car_layout);
		car_length=(LinearLayout) view.findViewById(R.id.car_length);
		car_model=(LinearLayout) view.findViewById(R.id.car_model);
		show_car=(RelativeLayout) view.findViewById(R.id.show_car);
		ptrClassicFrameLayout=(PtrClassicFrameLayout) view.findViewById(R.id.ptrClassicFrameLayout);
		goods_list=(ListView)view.findViewById(R.id.goods_list);
		goods_departure=(RelativeLayout) view.findViewById(R.id.goods_departure);
		goods_aim=(RelativeLayout) view.findViewById(R.id.goods_aim);
		goods_displace=(RelativeLayout) view.findViewById(R.id.goods_displace);
		goods_departure_name=(TextView) view.findViewById(R.id.goods_departure_name);
		goods_aim_name=(TextView) view.findViewById(R.id.goods_aim_name);
		car_model_name=(TextView) view.findViewById(R.id.car_model_name);
		car_length_name=(TextView) view.findViewById(R.id.car_length_name);
		goods_departure_icon=(ImageView) view.findViewById(R.id.goods_departure_icon);
		goods_aim_icon=(ImageView) view.findViewById(R.id.goods_aim_icon);
		car_model_icon=(ImageView) view.findViewById(R.id.car_model_icon);
		car_length_icon=(ImageView) view.findViewById(R.id.car_length_icon);
		show_car_icon=(ImageView) view.findViewById(R.id.show_car_icon);
		show_car_icon.setImageResource(R.drawable.nav_car_pull);
		//注册广播
		if(singleReceiver==null){
		singleReceiver = new GrabSingleReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lzz.favorite.success");
		intentFilter.addAction("com.lzz.complain.success");
		context.registerReceiver(singleReceiver, intentFilter);
		}

		// Loads the departure before the first request so getUrl sends the remembered codes.
		initCity();
		// If nothing is cached, listAll keeps its empty list, so the adapter never gets null.
		list=(List<GoodsVo.Goods>) DataBufferUtils.readData(context, "goodsSource");
		if(list!=null){
			listAll=list;
			title_name.setText("货源");
		}
		// The adapter gets handler so row taps are posted back here as messages.
		adapter=new GoodsSourceAdapter(context,handler);
		adapter.setList(listAll);
		// The footer is added before setAdapter, which older ListView versions require.
		addFooterView();
		goods_list.setAdapter(adapter);
		ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
		ptrClassicFrameLayout.setDurationToCloseHeader(1000);
		ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {  
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,  
					View header) {  
				// Lets a pull start only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,  
						header);  
			}  

			public void onRefreshBegin(PtrFrameLayout frame) {  
				// Resetting to page 1 makes netData replace listAll instead of appending to it.
				currentPage=1;
				netData();
			}  
		});  
		// Starts the first load as soon as the view is built.
		refurbish();
		goods_departure.setOnClickListener(this);
		goods_aim.setOnClickListener(this);
		goods_displace.setOnClickListener(this);
		car_length.setOnClickListener(this);
		car_model.setOnClickListener(this);
		show_car.setOnClickListener(this);
		return view;
	}
	/**
	 * 加载地区数据
	 */
	private void initCity(){
		// All codes and names default to the empty string when the preferences hold nothing.
		SharedPreferences share=context.getSharedPreferences("address", Context.MODE_PRIVATE);
		fromPCode=share.getString("cityPCode", "");
		fromCCode=share.getString("cityCCode", "");
		fromTCode=share.getString("cityDCode", "");
		String cityDName=share.getString("currentCityName", "");
		String cityPName=share.getString("currentPName", "");
		String cityCName=share.getString("currentDistrictName", "");
		fromBackCity.setCityCode1(fromPCode);
		fromBackCity.setCityCode2(fromCCode);
		fromBackCity.setCityCode3(fromTCode);
		// The label prefers the value under "currentCityName", then the one under
		// "currentDistrictName", then the one under "currentPName"; if all are empty the label
		// keeps its layout text and fromName stays empty. fromFullName is left empty here, so no
		// departure keyword is sent until a city is picked.
		if(cityDName!=null&&!"".equals(cityDName)){
			goods_departure_name.setText(cityDName);
			fromName=cityDName;
		}else if(cityCName!=null&&!"".equals(cityCName)){
			goods_departure_name.setText(cityCName);
			fromName=cityCName;
		}else if(cityPName!=null&&!"".equals(cityPName)){
			goods_departure_name.setText(cityPName);
			fromName=cityPName;
		}
	}
	/**
	 * 刷新
	 */
	private void refurbish(){
		// Cancelling first keeps an older response from landing after the new one and overwriting
		// the list.
		if(httpHandler!=null){
			httpHandler.cancel();
		}
		// Closes any open header so autoRefresh can start a fresh refresh cycle.
		ptrClassicFrameLayout.refreshComplete();
		if(BaseDataUtils.isAvailable(context)){
			// The short delay defers autoRefresh to a later pass of the message queue.
			ptrClassicFrameLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					ptrClassicFrameLayout.autoRefresh();
				}
			}, 10);
		}else{
			// Offline: no request is made and the list stays as it is.
			ToastManager.makeText(context, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 获取拼接url
	 * @return
	 */
	private String getUrl(){
		// Builds a comma-joined keyword string, e.g. departure full name HubeiWuhan, no
		// destination, carType Van and empty carLength gives ",HubeiWuhan,Van", which the
		// leading-comma strip turns into "HubeiWuhan,Van".
		String keywords="";
		// The placeholder "出发地" and an empty full name both mean no departure keyword.
		if(fromName!=null&&!"".equals(fromName)&&!"出发地".equals(fromName)&&!"".equals(fromFullName)){
			keywords=keywords+","+fromFullName;
		}
		if(toName!=null&&!"".equals(toName)&&!"目的地".equals(toName)&&!"".equals(toFullName)){
			keywords=keywords+","+toFullName;
		}
		if(carType!=null&&!"".equals(carType)){
			keywords=keywords+","+carType;
		}
		if(carLength!=null&&!"".equals(carLength)){
			keywords=keywords+","+carLength;
		}
		// Every part is added with a leading comma, so the first character is dropped when
		// anything was added.
		if(!"".equals(keywords)){
			keywords=keywords.substring(1, keywords.length());
		}
		// pageNo is not part of this string; netData appends it.
		return "http://www.shipper-service.example/freight-shipper/goodssource/goodsSourceList.do?userId="+BaseDataUtils.getUserId(context)+"&fromPCode="+fromPCode+"&toPCode="+toPCode+"&fromCCode="+fromCCode+"&toCCode="+toCCode+"&fromTCode="+fromTCode+"&toTCode="+toTCode+"&keywords="+keywords;
	}
	/**
	 * 设置底部状态
	 */
	private void setState() {
		// When currentPage has reached totalPageNum the footer shows the all-loaded text and
		// cannot be tapped; otherwise it offers loading more. Both branches hide the loading
		// indicator.
		if(totalPageNum<=currentPage){
			footer_click.setText(R.string.footer_all);
			footer_click.setClickable(false);
			footer_layout.setVisibility(View.GONE);
			footer_click.setVisibility(View.VISIBLE);
		}else{
			footer_click.setText(R.string.footer_click);
			footer_click.setClickable(true);
			footer_layout.setVisibility(View.GONE);
			footer_click.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 添加底部视图
	 */
	private void addFooterView(){
		// Inflated and attached only once; later calls just reset its state.
		if(footerView==null){
			footerView=((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_footer,null);
			footer_click=(TextView) footerView.findViewById(R.id.footer_click);
			footer_layout=(RelativeLayout) footerView.findViewById(R.id.footer_layout);
			footer_click.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Swaps the tappable text for the loading layout while the next page is
					// fetched.
					footer_click.setVisibility(View.GONE);
					footer_layout.setVisibility(View.VISIBLE);
					// Guard stops a tap from requesting a page beyond the last one.
					if (totalPageNum > currentPage) {
						currentPage++;
						netData();
					}
				}
			});
			goods_list.addFooterView(footerView);
		}
		// Starts in the idle state before setState picks the text.
		footer_click.setVisibility(View.VISIBLE);
		footer_layout.setVisibility(View.GONE);
		setState();
	}
	/**
	 * 货物网络请求(刷新及加载更多)
	 */
	private void netData(){
		if (BaseDataUtils.isAvailable(context)) {
			// Every request carries the filters from getUrl plus the current page.
			String url=getUrl()+"&pageNo="+currentPage;
			httpHandler = HttpUtilsManager.instance().httpToGet(url, new HttpUtilsManager.OnDataListener() {

				@Override
				public void getValue(boolean flag, String json) {
					// flag true means the response text is JSON to parse; otherwise json holds an
					// error message or is empty.
					if (flag) {
						Gson gson=new Gson();
						GoodsVo vo=gson.fromJson(json, GoodsVo.class);
						list=vo.getGoodsSources();
						// When the server omits the total, the previous value is kept.
						if (vo.getTotalPageNum() != null) {
							totalPageNum = Integer.parseInt(vo.getTotalPageNum());
						}
						// An empty page becomes an empty list so addAll and the adapter never see
						// null.
						if(list==null){
							list=new ArrayList<GoodsVo.Goods>();
						}
						// Page 1 replaces everything; later pages append, so a second page of 20
						// rows after a first of 20 leaves listAll with 40.
						if(currentPage==1){
							listAll=list;
						}else{
							listAll.addAll(list);
						}
						// Caches the combined list under "goodsSource", which onCreateView reads
						// back on the next start.
						DataBufferUtils.writeData(context, listAll, "goodsSource");
						setState();
						// Later pages update the existing adapter in place; page 1 gets a new
						// adapter bound to the list.
						if(adapter!=null&&currentPage!=1){
							adapter.setList(listAll);
							adapter.notifyDataSetChanged();
						}else{
							adapter=new GoodsSourceAdapter(context,handler);
							adapter.setList(listAll);
							goods_list.setAdapter(adapter);
						}
						if(vo.getGoodsSourcesCount()!=null){
							title_name.setText("货源");
						}else{
							title_name.setText("货源");;
						}
					} else {
						if("".equals(json)){
							ToastManager.makeText(context, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
						}else{
							ToastManager.makeText(context, json, Toast.LENGTH_SHORT).show();
						}
						// Rolls back the increment made by the footer tap, so a retry asks for the
						// same page, e.g. a failed page 3 leaves currentPage at 2.
						if(currentPage>1){
							currentPage--;
						}
						setState();
					}
					// Closes the pull header whether the request succeeded or failed.
					ptrClassicFrameLayout.refreshComplete();
				}
			});
		} else {
			ToastManager.makeText(context, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
			// Same rollback as the failure branch, with the footer put back to its tappable state.
			if(currentPage>1){
				currentPage--;
			}
			footer_click.setVisibility(View.VISIBLE);
			footer_layout.setVisibility(View.GONE);
			ptrClassicFrameLayout.refreshComplete();
		}
	}
	/**
	 * 	出发地目的地三个dialog
	 * 	出发地：       true
	 * 	目的地：       false
	 */

	private void openPopupWindow(boolean isFrom,TextView v){
		// y is the bottom edge of the tapped label in window coordinates, passed to the city
		// popup.
		int[] location = new int[2];
		v.getLocationInWindow(location);
		int y = location[1] + v.getHeight();
		// The popup opens on the current selection of whichever end was tapped.
		CityPopupWindow.BackCity backCity;
		if(isFrom){
			backCity=fromBackCity;
		}else{
			backCity=toBackCity;
		}
		CityPopupWindow popupWindow=CityPopupWindow.instance(context).showAllWindow(y, backCity, new CityPopupWindow.onBackCityListener() {

			@Override
			public void setCityInfo(CityPopupWindow.BackCity backCity) {
				if(isFrom){
					fromFullName="";
					// A null result means the selection was cleared: codes are emptied and the
					// label returns to its placeholder.
					if(backCity==null){
						fromPCode="";
						fromCCode="";
						fromTCode="";
						fromName="出发地";
						fromBackCity.clear();
					}else{
						// The deepest level that has a code decides the result; a third-level pick
						// sets all three codes, shows the third name and joins all three names as
						// the keyword.
						if(backCity.getCityCode3()!=null&&!"".equals(backCity.getCityCode3())){
							fromPCode=backCity.getCityCode1();
							fromCCode=backCity.getCityCode2();
							fromTCode=backCity.getCityCode3();
							fromName=backCity.getCityName3();
							fromFullName=backCity.getCityName1()+backCity.getCityName2()+backCity.getCityName3();
							fromBackCity.setCityCode1(fromPCode);
							fromBackCity.setCityCode2(fromCCode);
							fromBackCity.setCityCode3(fromTCode);
						}else if(backCity.getCityCode2()!=null&&!"".equals(backCity.getCityCode2())){
							fromPCode=backCity.getCityCode1();
							fromCCode=backCity.getCityCode2();
							fromTCode="";
							fromName=backCity.getCityName2();
							fromFullName=backCity.getCityName1()+backCity.getCityName2();
						}else{
							fromPCode=backCity.getCityCode1();
							fromCCode="";
							fromTCode="";
							fromName=backCity.getCityName1();
							fromFullName=backCity.getCityName1();
						}
						// Written back so reopening the popup shows this selection.
						fromBackCity.setCityCode1(fromPCode);
						fromBackCity.setCityCode2(fromCCode);
						fromBackCity.setCityCode3(fromTCode);
					}
					// Updates the tapped label, then reloads from page 1 with the new filter.
					v.setText(fromName);
					refurbish();
				}else{
					// Same handling for the destination, writing to the to* fields instead.
					toFullName="";
					if(backCity==null){
						toPCode="";
						toCCode="";
						toTCode="";
						toName="目的地";
						toBackCity.clear();
					}else{
						if(backCity.getCityCode3()!=null&&!"".equals(backCity.getCityCode3())){
							toPCode=backCity.getCityCode1();
							toCCode=backCity.getCityCode2();
							toTCode=backCity.getCityCode3();
							toName=backCity.getCityName3();
							toFullName=backCity.getCityName1()+backCity.getCityName2()+backCity.getCityName3();
						}else if(backCity.getCityCode2()!=null&&!"".equals(backCity.getCityCode2())){
							toPCode=backCity.getCityCode1();
							toCCode=backCity.getCityCode2();
							toTCode="";
							toName=backCity.getCityName2();
							toFullName=backCity.getCityName1()+backCity.getCityName2();
						}else{
							toPCode=backCity.getCityCode1();
							toCCode="";
							toTCode="";
							toName=backCity.getCityName1();
							toFullName=backCity.getCityName1();
						}
						toBackCity.setCityCode1(toPCode);
						toBackCity.setCityCode2(toCCode);
						toBackCity.setCityCode3(toTCode);
					}
					v.setText(toName);
					refurbish();
				}
			}
		});
		// The dismiss listener restores window alpha and all filter icons.
		popupWindow.setOnDismissListener(new poponDismissListener());
		popupWindow.showAsDropDown(v);
	}
	/**
	 * 车长和车型弹出框
	 */
	private void openCarPopupWindow(boolean isModel){
		// Highlights the icon of the vehicle filter being edited; the dismiss listener resets it.
		if(isModel){
			car_model_icon.setImageResource(R.drawable.select_city_c);
			popupWindow=PopupWindowManager.instance(context).CarTypeWindow2(new PopupWindowManager.OnCarWindowListener() {

				@Override
				public void setInfo(String id, String name) {
					// An empty id means no restriction: the label returns to its placeholder and
					// the filter is cleared.
					if("".equals(id)){
						car_model_name.setText("车型");
						carType="";
					}else{
						car_model_name.setText(name);
						carType=name;
					}
					// The popup is closed before the reload starts.
					popupWindow.dismiss();
					refurbish();
				}
			});
		}else{
			car_length_icon.setImageResource(R.drawable.select_city_c);
			popupWindow=PopupWindowManager.instance(context).CarLengthWindow2(new PopupWindowManager.OnCarWindowListener() {

				@Override
				public void setInfo(String id, String name) {
					if("".equals(id)){
						car_length_name.setText("车长");
						carLength="";
					}else{
						car_length_name.setText(name);
						carLength=name;
					}
					popupWindow.dismiss();
					refurbish();
				}
			});
		}
		popupWindow.setOnDismissListener(new poponDismissListener());
		// The vehicle popups are centred relative to window_car_layout, unlike the city popups,
		// which drop down from their label.
		popupWindow.showAtLocation(window_car_layout, Gravity.CENTER|Gravity.CENTER, 0, 0);
	}
	/**
	 * Row messages from the adapter: arg1 is the index in listAll, what 0 opens
	 * GoodsSourceActivity and what 1 opens GoodsSourceToActivity. Any other what value is ignored.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int position=msg.arg1;
				GoodsVo.Goods goods=listAll.get(position);
				Intent intent=new Intent(context,GoodsSourceActivity.class);
				Bundle args = new Bundle();  
				// The row and its position travel in a Bundle stored under "goods"; the position
				// is what the broadcasts later send back.
				args.putSerializable("goods", goods);
				args.putInt("position", position);
				intent.putExtra("goods", args);
				startActivity(intent);
				break;
			case 1:
				int position2=msg.arg1;
				GoodsVo.Goods goods2=listAll.get(position2);
				Intent intent2=new Intent(context,GoodsSourceToActivity.class);
				Bundle args2 = new Bundle();  
				args2.putSerializable("goods", goods2);
				args2.putInt("position", position2);
				intent2.putExtra("goods", args2);
				startActivity(intent2);
				break;
			}
		};
	};
	/**
	 * 关闭对话框背景回复透明的监听函数
	 */

	class poponDismissListener implements PopupWindow.OnDismissListener{  
		/**
		 * Runs for every popup here, so it resets all four icons, not only the one that opened.
		 */
		public void onDismiss() {

			WindowManager.LayoutParams lp=((Activity) context).getWindow().getAttributes(); 
			// Restores full opacity of the activity window.
			lp.alpha = 1f;
			((Activity) context).getWindow().setAttributes(lp);
			goods_departure_icon.setImageResource(R.drawable.select_city_black);
			goods_aim_icon.setImageResource(R.drawable.select_city_black);
			car_model_icon.setImageResource(R.drawable.select_city_black);
			car_length_icon.setImageResource(R.drawable.select_city_black);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes pass through without a reload.
		if(requestCode==GOODSCODE){
			refurbish();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goods_departure:
			openPopupWindow(true,goods_departure_name);
			goods_departure_icon.setImageResource(R.drawable.select_city_);
			break;
		case R.id.goods_aim:
			openPopupWindow(false,goods_aim_name);
			goods_aim_icon.setImageResource(R.drawable.select_city_);
			break;
		case R.id.goods_displace:
			// Swaps every departure and destination value, including codes, full names, BackCity
			// objects and display names, so the query and labels reverse together.
			String Code=fromCCode;
			fromCCode=toCCode;
			toCCode=Code;
			Code=fromPCode;
			fromPCode=toPCode;
			toPCode=Code;
			Code=fromTCode;
			fromTCode=toTCode;
			toTCode=Code;
			Code=fromFullName;
			fromFullName=toFullName;
			toFullName=Code;
			CityPopupWindow.BackCity backCity=fromBackCity;
			fromBackCity=toBackCity;
			toBackCity=backCity;
			String name=fromName;
			fromName=toName;
			toName=name;
			// After a swap a side may hold the other side's placeholder or nothing; e.g. departure
			// Wuhan with destination "目的地" becomes departure "出发地" and destination Wuhan.
			if("".equals(fromName)||"目的地".equals(fromName)){
				fromName="出发地";
			}
			if("".equals(toName)||"出发地".equals(toName)){
				toName="目的地";
			}
			goods_departure_name.setText(fromName);
			goods_aim_name.setText(toName);
			refurbish();
			break;
		case R.id.show_car:
			// Shows or hides the vehicle filter bar and flips its arrow icon.
			if(!isShowCar){
				isShowCar=true;
				show_car_icon.setImageResource(R.drawable.nav_car_down);
				window_car_layout.setVisibility(View.VISIBLE);
			}else{
				isShowCar=false;
				show_car_icon.setImageResource(R.drawable.nav_car_pull);
				window_car_layout.setVisibility(View.GONE);
			}
			
			break;
		case R.id.car_model:
			openCarPopupWindow(true);
			break;
		case R.id.car_length:
			
			openCarPopupWindow(false);
			break;
		
		}
	}
	@Override
	public void onDetach() {
		super.onDetach();
		// Pairs with the registration in onCreateView; nulling the field lets the next
		// onCreateView register again.
		context.unregisterReceiver(singleReceiver);
		singleReceiver=null;
	}

	public class GrabSingleReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Sets the favorite id on the row at the broadcast position; the bounds check skips
			// the -1 default and indexes outside the current list.
			if("com.lzz.favorite.success".equals(intent.getAction())){
				int position = intent.getIntExtra("position", -1);
				String favoriteId = intent.getStringExtra("favoriteId");
				if (position >= 0 && position < listAll.size()) {
					listAll.get(position).setFavoriteId(favoriteId);
					adapter.setList(listAll);
					adapter.notifyDataSetChanged();
				}
			}
			// Marks the row as complained with "1" and redraws the list.
			if("com.lzz.complain.success".equals(intent.getAction())){
				int position = intent.getIntExtra("position", -1);
				if (position >= 0 && position < listAll.size()) {
					GoodsVo.Goods goods=listAll.get(position);
					goods.setIsComplain("1");
					listAll.set(position, goods);
					adapter.setList(listAll);
					adapter.notifyDataSetChanged();
				}
			}
		}

	}
}
