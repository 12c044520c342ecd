/*
 * Lets the user search, page through and pick vehicles to add to monitoring, then submits the
 * picked vehicle ids. refurbish starts the pull-to-refresh header, whose onRefreshBegin resets to
 * page 1 with the current search text and calls netData. netData fetches one page, fills listAll
 * and updates the footer through addFooterView and setState, and the footer's click loads the next
 * page. The adapter reports selected ids through handler, which rebuilds the comma-separated
 * carIds string that submit sends. currentPage, totalPageNum, keys, carIds and httpHandler are
 * shared by all these callbacks.
 */
package com.meldaria.freight.shipper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.http.HttpHandler;
import com.meldaria.freight.shipper.adapter.CarAddMonitorAdapter;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager.OnDataListener;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.vo.AddMonitorCarVo;
import com.meldaria.freight.shipper.vo.BackVo;
import com.meldaria.freight.shipper.vo.MonitorCarsVo.MonitorCars;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/** 移动监控-添加列表查询 */
public class CarAddMonitorActivity extends AsppActivity implements OnClickListener{
	private PtrClassicFrameLayout ptrClassicFrameLayout;
	private LinearLayout monitor_back;
	private EditText search_info;
	private ImageView search_clear;
	private Button search_ok;
	private TextView add_ok;
	private ListView monitor_list;
	/**
	 * Backing list shared with the adapter: a page-1 answer replaces its contents and later pages
	 * are appended.
	 */
	private List<MonitorCars> listAll = new ArrayList<MonitorCars>();
	private CarAddMonitorAdapter adapter;
	/**
	 * Page count from the last server answer; the footer offers more loading only while it exceeds
	 * currentPage.
	 */
	private int totalPageNum = 1;
	private int currentPage = 1;
	/**
	 * Search text captured when a refresh begins, so later pages keep the same query even if the
	 * box is edited meanwhile.
	 */
	private String keys = "";
	/**
	 * Comma-separated ids of the selected vehicles, rebuilt by handler and reset on each refresh;
	 * submit runs only when it is non-empty.
	 */
	private String carIds = "";
	/**
	 * Request last started by netData or submit, kept so refurbish and the loading dialog's back
	 * key can cancel it.
	 */
	private HttpHandler<String> httpHandler = null;
	private View footerView;
	private TextView footer_click;
	private RelativeLayout footer_layout;
	private LoadDialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_add_monitor);
		ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptrClassicFrameLayout);
		monitor_back = (LinearLayout) findViewById(R.id.monitor_back);
		search_info = (EditText) findViewById(R.id.search_info);
		search_clear = (ImageView) findViewById(R.id.search_clear);
		search_ok = (Button) findViewById(R.id.search_ok);
		add_ok = (TextView) findViewById(R.id.add_ok);
		monitor_list = (ListView) findViewById(R.id.car_list);
		// The handler is passed in so the adapter can report selection changes back to this
		// activity.
		adapter = new CarAddMonitorAdapter(CarAddMonitorActivity.this, handler);
		adapter.setList(listAll);
		monitor_list.setAdapter(adapter);
		ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
		ptrClassicFrameLayout.setDurationToCloseHeader(1000);
		ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// A pull only starts a refresh when the list content can be pulled down, that is
				// when it is scrolled to the top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A refresh restarts from page 1 with the current search text and empties carIds.
				keys = search_info.getText().toString().trim();
				currentPage = 1;
				carIds = "";
				netData();
			}
		});
		// The footer must exist before the first answer arrives, because setState and the failure
		// paths touch footer_click and footer_layout.
		addFooterView();
		// Triggers the first load through the refresh header rather than calling netData directly.
		refurbish();
		monitor_list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a row only hides the soft keyboard.
				InputMethodManager im = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
			}
		});	
		monitor_back.setOnClickListener(this);
		search_ok.setOnClickListener(this);
		search_clear.setOnClickListener(this);
		add_ok.setOnClickListener(this);
		search_info.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before,int count) {
				// The search and clear buttons are visible only while the box holds text.
				String s = text.toString();
				if(!"".equals(s)){
					search_ok.setVisibility(View.VISIBLE);
					search_clear.setVisibility(View.VISIBLE);
				}else{
					search_ok.setVisibility(View.GONE);
					search_clear.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	/** ----------------------------------------------------------数据加载 开始 -------------------------------------------------------------*/
	/** 刷新数据 */
	private void refurbish() {
		// Any running request is cancelled and any open header closed before a new automatic
		// refresh is posted.
		if(httpHandler != null){
			httpHandler.cancel();
		}
		ptrClassicFrameLayout.refreshComplete();
		if(BaseDataUtils.isAvailable(CarAddMonitorActivity.this)){
			// autoRefresh runs 10 ms later from the view's message queue; it fires onRefreshBegin,
			// which calls netData.
			ptrClassicFrameLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					ptrClassicFrameLayout.autoRefresh();
				}
			}, 10);
		}else{
			ToastManager.makeText(CarAddMonitorActivity.this, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/** 设置 页脚状态  */
	private void setState(){
		// A failed first-page load steps currentPage down to 0, and this puts it back to 1.
		// Example: with totalPageNum 3, page 2 shows a clickable "load more" text, while page 3
		// shows the not-clickable "all loaded" text; the loading row is hidden in both cases.
		currentPage = currentPage == 0 ? 1 : currentPage;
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
		// Inflated and attached only once; later calls just refresh its state through setState.
		if(footerView == null){
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			footerView = inflater.inflate(R.layout.item_footer, null);
			footer_click = (TextView) footerView.findViewById(R.id.footer_click);
			footer_layout = (RelativeLayout) footerView.findViewById(R.id.footer_layout);
			footer_click.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The link is swapped for the loading row before the request; the answer
					// restores it through setState.
					footer_click.setVisibility(View.GONE);
					footer_layout.setVisibility(View.VISIBLE);
					// Example: on page 2 of 3 the click moves to page 3 and requests it.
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
			// keys is URL-encoded before being placed in the query.
			String url = "http://www.freight.example/freight-shipper/monitor/queryAddMonitorCar.do?userId=" + BaseDataUtils.getUserId(this) + "&pageNo=" + currentPage+ "&keys="+Uri.encode(keys) + "&accessToken=";
			httpHandler = HttpUtilsManager.instance(CarAddMonitorActivity.this).httpToGetAndToken(url, new OnDataListener() {
				@Override
				public void getValue(boolean flag, String backInfo) {
					if(flag){
						Gson gson = new Gson();
						AddMonitorCarVo schedule = gson.fromJson(backInfo, AddMonitorCarVo.class);
						List<MonitorCars> list = schedule.getAddMonitorCars() ;
						String num = schedule.getTotalPageNum();
						// An empty, null or literal "null" page count becomes 0, so parseInt
						// receives a number and the footer shows the "all loaded" state.
						num = num == null || "".equals(num) || "null".equals(num) ? "0": num;
						totalPageNum = Integer.parseInt(num)  ;
						if(list != null){
							// Page 1 replaces the rows, so a refresh or new search never appends
							// to old results.
							if(currentPage == 1){
								listAll.clear() ;
							}
							listAll.addAll(list) ;
							// Re-evaluates the footer against the new totalPageNum.
							addFooterView();
							if(adapter == null){
								adapter = new CarAddMonitorAdapter(CarAddMonitorActivity.this, handler);
								adapter.setList(listAll);
								monitor_list.setAdapter(adapter);
							}else{
								adapter.setList(listAll);
								adapter.notifyDataSetChanged() ;
							}
						}else if(currentPage > 1){
							currentPage --;
							setState();
						}
					}else{
						// On failure backInfo is shown as the message and the page is stepped
						// back; on page 1 this gives 0, which setState turns back into 1.
						ToastManager.makeText(CarAddMonitorActivity.this, backInfo+"" , Toast.LENGTH_SHORT).show();
						currentPage --;
						setState();
					}
					// Closes the refresh header for every answered request.
					ptrClassicFrameLayout.refreshComplete();
				}
			});
		}else{
			ToastManager.makeText(CarAddMonitorActivity.this, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
			// Offline: the page is stepped back only past page 1 and the footer returns to its
			// link state.
			if(currentPage > 1){
				currentPage --;
			}
			footer_click.setVisibility(View.VISIBLE);
			footer_layout.setVisibility(View.GONE);
			ptrClassicFrameLayout.refreshComplete();
		}
	}	
	/** ----------------------------------------------------------数据加载 结束 --------------------------------------------------------------*/
	
	/** ----------------------------------------------------------事件监听 开始 --------------------------------------------------------------*/
	/** 监控事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.monitor_back:	//返回
				finish();
				break;
			case R.id.search_ok:	//查询
				InputMethodManager im = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				// Hides the keyboard, then reloads page 1 with the typed text through refurbish.
				im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
				refurbish();
				break;
			case R.id.search_clear:	//清空输入框
				search_info.setText("");
				// Reloads only when the list was loaded with a search term; if keys is already
				// empty, the shown list was loaded without one.
				if(!"".equals(keys)){
					refurbish();
				}
				break;
			case R.id.add_ok:		//添加提交
				// An empty carIds means handler has received no selection since the last refresh.
				if(!"".equals(carIds)){
					submit();
				}else{
					ToastManager.makeText(CarAddMonitorActivity.this, "请选择你要监控的车辆!", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
		
	}
	
	/** 提交保存 */
	private void submit(){
		if(BaseDataUtils.isAvailable(CarAddMonitorActivity.this)){
			showLoadDialog();
			// carIds goes into the query as the comma-separated string built by handler.
			String url = "http://www.freight.example/freight-shipper/monitor/addMonitorCar.do?userId=" + BaseDataUtils.getUserId(CarAddMonitorActivity.this) + "&carIds=" + carIds + "&accessToken=";
			httpHandler = HttpUtilsManager.instance(CarAddMonitorActivity.this).httpToGetAndToken(url, new OnDataListener() {
				@Override
				public void getValue(boolean flag, String backInfo) {
					// The dialog is closed first so it disappears on success and on failure alike.
					closeLoadDialog();
					if(flag){
						Gson gson = new Gson();
						BackVo back = gson.fromJson(backInfo, BackVo.class);
						if(back != null){
							// Code "0" means success: a message is shown and the screen finishes,
							// which lets CarMonitorActivity reload in onActivityResult; other
							// codes show the server's message and stay.
							if("0".equals(back.getCode())){
								ToastManager.makeText(CarAddMonitorActivity.this, "监控成功" , Toast.LENGTH_SHORT).show();
								finish();
							}else{
								ToastManager.makeText(CarAddMonitorActivity.this, back.getMsg()+"" , Toast.LENGTH_SHORT).show();
							}
						}
					}else{
						ToastManager.makeText(CarAddMonitorActivity.this, backInfo+"" , Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else{
			ToastManager.makeText(CarAddMonitorActivity.this, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
		}
	}	
	
	/** ----------------------------------------------------------事件监听 结束 ------------------------------------------------------------------*/
	
	/** 关闭"正在加载数据"的进度条弹出框*/
	private void closeLoadDialog() {
		// Dismiss is skipped once the activity is finishing.
		if(loadDialog != null &&! isFinishing()){
			loadDialog.dismiss();
		}
	}

	/** 弹出"正在加载数据"的进度条 */
	private void showLoadDialog() {
		// A new dialog is built on each call and loadDialog keeps the latest one.
		loadDialog = new LoadDialog(this , R.style.dialog);
		loadDialog.setView(R.layout.layout_loading);
		loadDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean flag = true;
				// The first back press cancels the request and returns false so the dialog handles
				// back itself; every other key event returns true.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {  	//返回
					if(httpHandler !=null){
						httpHandler.cancel();
					}
					flag = false;
				}
				return flag;
			}
		});
		loadDialog.show();
	}

	/** 接收列表中选中的车辆id，拼成逗号分隔的字符串 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 1 carries the adapter's current list of selected ids. Example: ["12","15"]
			// builds "12,15," and the substring up to the last comma gives "12,15"; a null or
			// empty list leaves carIds empty.
			switch (msg.what) {
				case 1:
					carIds ="";
					@SuppressWarnings("unchecked")
					List<String> list = (List<String>)msg.obj;
					if(list!= null && list.size()>0){
						for (String carId : list) {
							carIds += carId + ",";
						}
						carIds = carIds.substring(0, carIds.lastIndexOf(","));
					}
					break;
				default:
					break;
			}
		}
	};

	/** 监听屏幕是否被触摸 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {	
		// Any touch that reaches the activity hides the soft keyboard before normal handling.
		InputMethodManager im = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
		return super.onTouchEvent(event);
	}
}
