/*
 * Shows the paged list of monitored vehicles with pull-to-refresh and a "load more" footer, and
 * opens CarAddMonitorActivity to add more. refurbish starts the refresh header, whose
 * onRefreshBegin resets to page 1 and calls netData; netData fills listAll and updates the footer
 * through addFooterView and setState. The adapter asks for row removal or redraw through handler,
 * and coming back from the add screen reloads the list from page 1.
 */
package com.meldaria.freight.shipper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.http.HttpHandler;
import com.meldaria.freight.shipper.adapter.CarMonitorAdapter;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager.OnDataListener;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.vo.MonitorCarsVo;
import com.meldaria.freight.shipper.vo.MonitorCarsVo.MonitorCars;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/** 移动监控 */
public class CarMonitorActivity extends AsppActivity {
	/**
	 * Identifies the return from CarAddMonitorActivity in onActivityResult.
	 */
	private static final int MONITORCARREQUESTCODE	= 200;
	private PtrClassicFrameLayout ptrClassicFrameLayout;
	private LinearLayout  monitor_back, monitor_add;
	private ListView  monitor_list;
	/**
	 * Backing list shared with the adapter; handler removes rows from it directly.
	 */
	private List<MonitorCars> listAll = new ArrayList<MonitorCars>();
	private CarMonitorAdapter adapter;
	private int totalPageNum = 1;
	private int currentPage = 1;
	private HttpHandler<String> httpHandler = null;
	private View footerView;
	private TextView footer_click;
	private RelativeLayout footer_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_monitor);
		ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptrClassicFrameLayout);
		monitor_back = (LinearLayout) findViewById(R.id.monitor_back);
		monitor_add = (LinearLayout) findViewById(R.id.monitor_add);
		monitor_list = (ListView) findViewById(R.id.monitor_list);
		// The handler lets the adapter ask this activity to remove a row or redraw the list.
		adapter = new CarMonitorAdapter(CarMonitorActivity.this, handler);
		adapter.setList(listAll);
		// The footer is attached before setAdapter; on older platform versions ListView accepts
		// footers only before the adapter is set.
		addFooterView();
		monitor_list.setAdapter(adapter);
		ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
		ptrClassicFrameLayout.setDurationToCloseHeader(1000);
		ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// No search term here: a refresh just restarts from page 1.
				currentPage = 1;
				netData();
			}
		});
		refurbish();
		// Row taps have no effect on this screen.
		monitor_list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});	
		
		monitor_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		monitor_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CarMonitorActivity.this, CarAddMonitorActivity.class);
				startActivityForResult(intent, MONITORCARREQUESTCODE);
			}
		});
	}
	
	/** 0：删除指定位置的车辆并刷新列表；1：刷新列表 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// msg.arg1 is the position in listAll; the row is removed locally without
					// reloading from the server.
					int index = msg.arg1;
					listAll.remove(index) ;
					adapter.notifyDataSetChanged() ;
					break;
				case 1:
					adapter.notifyDataSetChanged() ;
					break;
				default:
					break;
			}
		}
	};
	
	/** ----------------------------------------------------------数据加载 开始 -------------------------------------------------------------*/
	/** 刷新数据 */
	private void refurbish() {
		if(httpHandler != null){
			httpHandler.cancel();
		}
		ptrClassicFrameLayout.refreshComplete();
		if(BaseDataUtils.isAvailable(CarMonitorActivity.this)){
			ptrClassicFrameLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					ptrClassicFrameLayout.autoRefresh();
				}
			}, 10);
		}else{
			ToastManager.makeText(CarMonitorActivity.this, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/** 设置 页脚状态  */
	private void setState(){
		// A failed first-page load steps currentPage down to 0, and this restores it to 1.
		// Example: with totalPageNum 3, page 2 keeps the clickable "load more" text and page 3
		// shows the "all loaded" text.
		if(currentPage == 0){
			currentPage = 1;
		}
		if(totalPageNum > currentPage){
			footer_click.setText(R.string.footer_click);
			footer_click.setClickable(true);
			footer_layout.setVisibility(View.GONE);
			footer_click.setVisibility(View.VISIBLE);
		}else{
			footer_click.setText(R.string.footer_all);
			footer_click.setClickable(false);
			footer_layout.setVisibility(View.GONE);
			footer_click.setVisibility(View.VISIBLE);
		}
	}
	

	/** 加载页脚状态 */
	private void addFooterView(){
		// Inflated and attached only once; later calls only refresh the footer through setState.
		if(footerView == null){
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			footerView = inflater.inflate(R.layout.item_footer, null);
			footer_click = (TextView) footerView.findViewById(R.id.footer_click);
			footer_layout = (RelativeLayout) footerView.findViewById(R.id.footer_layout);
			footer_click.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The link is swapped for the loading row; the answer restores it through
					// setState.
					footer_click.setVisibility(View.GONE);
					footer_layout.setVisibility(View.VISIBLE);
					if(totalPageNum > currentPage){
						currentPage++;
						netData();
					}
				}
			});
			monitor_list.addFooterView(footerView);
		}
		setState();
	}
	
	/** 从服务器获取数据 */
	private void netData() {
		if(BaseDataUtils.isAvailable(this)){
			String url = "http://www.freight.example/freight-shipper/monitor/queryMonitorCars.do?userId=" + BaseDataUtils.getUserId(this) + "&pageNo=" + currentPage + "&accessToken=";
			httpHandler = HttpUtilsManager.instance(CarMonitorActivity.this).httpToGetAndToken(url, new OnDataListener() {
				@Override
				public void getValue(boolean flag, String backInfo) {
					if(flag){
						Gson gson = new Gson();
						MonitorCarsVo schedule = gson.fromJson(backInfo, MonitorCarsVo.class);
						List<MonitorCars> list = schedule.getMonitorCars() ;
						String num = schedule.getTotalPageNum();
						// An empty, null or literal "null" page count becomes 0, so parseInt gets
						// a number and the footer shows the "all loaded" state.
						num = num == null || "".equals(num) || "null".equals(num) ? "0": num;
						totalPageNum = Integer.parseInt(num)  ;
						if(list != null){
							// Page 1 replaces the list so a refresh does not duplicate rows.
							if(currentPage == 1){
								listAll.clear() ;
							}
							listAll.addAll(list) ;
							addFooterView();
							if(adapter == null){
								adapter = new CarMonitorAdapter(CarMonitorActivity.this, handler);
								adapter.setList(listAll);
								monitor_list.setAdapter(adapter);
							}else{
								adapter.setList(listAll);
								adapter.notifyDataSetChanged() ;
							}
						}else if(currentPage > 1){
							currentPage--;
							setState();
						}
					}else{
						ToastManager.makeText(CarMonitorActivity.this, backInfo+"" , Toast.LENGTH_SHORT).show();
						// On failure backInfo is shown and the page stepped back; on page 1 this
						// gives 0, which setState turns back into 1.
						currentPage--;
						setState();
					}
					ptrClassicFrameLayout.refreshComplete();
				}
			});
		}else{
			ToastManager.makeText(CarMonitorActivity.this, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
			footer_click.setVisibility(View.VISIBLE);
			footer_layout.setVisibility(View.GONE);
			// Offline, the page is stepped back even on page 1, and setState then clamps 0 back to
			// 1.
			currentPage--;
			setState();
			ptrClassicFrameLayout.refreshComplete();
		}
	}	
	/** ----------------------------------------------------------数据加载 结束 --------------------------------------------------------------*/
	
	/** ----------------------------------------------------------事件监听 开始 --------------------------------------------------------------*/
	/** 从添加监控页面返回后刷新列表 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code is checked, so the list reloads however the add screen ended,
		// including a plain back press.
		switch (requestCode) {
		case MONITORCARREQUESTCODE:		//监控车辆列表
			refurbish();
			break;
		default:
			break;
		}
	}
}
