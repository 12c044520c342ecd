/*
 * Shows the user's score exchange records in a pull-to-refresh list loaded page by page from the
 * server. Pulling down, or the automatic refresh started in onCreate when the network is
 * available, resets pagenum to 1 and calls getdata, which replaces listAll. Tapping the footer
 * raises pagenum and calls getdata again to append the next page. After each successful response
 * addFooterView creates the footer once and setState shows either "load more" or "all loaded" by
 * comparing totalpagenum with pagenum. On any failure a raised pagenum is stepped back so the same
 * page can be retried.
 */
package com.meldaria.freight.shipper;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meldaria.freight.shipper.adapter.ForRecordAdapter;
import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.vo.ScoreExchangeRec;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class ForRecordActivity extends Activity {
	LinearLayout record_back; 
	ListView recordlist;
	RelativeLayout no_record;
	/**
	 * Records from the latest response only; listAll holds everything loaded so far.
	 */
	List<ScoreExchangeRec.ExchangeRec> list;
	List<ScoreExchangeRec.ExchangeRec> listAll = new ArrayList<>();//存取所有页面数据
	private ForRecordAdapter adapter;
	PtrClassicFrameLayout ptrClassicFrameLayout;
	TextView footer_click;
	RelativeLayout footer_layout;
	/**
	 * Total page count from the last successful response; 0 until one arrives.
	 */
	int totalpagenum;
	/**
	 * One-based number of the page most recently requested.
	 */
	int pagenum=1;
	private View footerView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_for_record);
		LocationApplication app = (LocationApplication) getApplication();
		app.addActivity(this);
		
		record_back = (LinearLayout) findViewById(R.id.record_back);
		recordlist = (ListView) findViewById(R.id.recordlist);
		no_record = (RelativeLayout) findViewById(R.id.no_record);
		ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptrClassicFrameLayout);
		// 设定最后更新时间
		ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
		// The header stays 1000 ms after a refresh completes.
		ptrClassicFrameLayout.setDurationToCloseHeader(1000);//下拉刷新完成后时间间隔
		ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
			//判断是否可刷新
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Refresh is allowed only when the content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
			//正在刷新
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				pagenum=1;
				getdata();
			}
		});
		// Without a network only a toast shows and nothing is requested; a later pull-down
		// retries.
		if(BaseDataUtils.isAvailable(this)){
			ptrClassicFrameLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					ptrClassicFrameLayout.autoRefresh();
				}
			}, 10);
		}else{
			ToastManager.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
		}
		/**返回页面 */
		record_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void getdata() {
		if(BaseDataUtils.isAvailable(this)){
			// pageNo carries the current pagenum, so the footer's increment must happen before
			// this call.
			String url="http://www.freight-shipper.example/freight-shipper/user/score/userScoreExchangeRec.do?userId="+BaseDataUtils.getUserId(this) +"&pageNo="+pagenum;
			HttpUtilsManager.instance().httpToGet(url, new HttpUtilsManager.OnDataListener() {
				
				@Override
				public void getValue(boolean isPass, String value) {
					if(!isPass){
						// Undoes the footer's increment, e.g. a click on page 2 sets 3, a failure
						// returns it to 2 and setState restores the load-more text; page 1 is
						// never lowered.
						if(pagenum>1){
							pagenum=pagenum-1;
							setState();
						}
						if("".equals(value)){
							ToastManager.makeText(ForRecordActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
						}else{
							ToastManager.makeText(ForRecordActivity.this, value, Toast.LENGTH_SHORT).show();
						}
						
					}else {
						Gson gson=new Gson();
						ScoreExchangeRec se = gson.fromJson(value, ScoreExchangeRec.class);
						if (se != null){
							if ("0".equals(se.getCode())) {
								String tot = se.getTotalPageNum();
								totalpagenum=Integer.parseInt(tot);
								list = se.getUserScoreExchangeRec();
								// Page 1 replaces listAll with the returned list itself, or a new
								// empty list; later pages append to it.
								if(pagenum==1){//第一页数据直接加载
									if(list!=null && list.size()>0){
										listAll=list;
									}else{
										listAll=new ArrayList<>();
									}
								}else{//从二页开始数据累加
									if(list!=null){
										listAll.addAll(list);
									}
								}
								//每次数据出来之后判断是否添加脚布
								addFooterView();
								//没有记录的时候显示图标
								if (listAll== null || listAll.size() == 0) {
									ptrClassicFrameLayout.refreshComplete();
									no_record.setVisibility(View.VISIBLE);
									recordlist.setVisibility(View.GONE);
								} else {
									no_record.setVisibility(View.GONE);
									recordlist.setVisibility(View.VISIBLE);
									// A new adapter is built over listAll on every successful
									// load, including appended pages.
									adapter = new ForRecordAdapter(listAll, ForRecordActivity.this);
									recordlist.setAdapter(adapter);
								}
							} else {//业务执行失败
								Toast.makeText(ForRecordActivity.this, se.getMsg(), Toast.LENGTH_SHORT).show();
								if(pagenum>1){
									pagenum=pagenum-1;
									setState();
								}
							}
						}
					}
					// Called on every response outcome so the pull header always closes.
					ptrClassicFrameLayout.refreshComplete();
				}
			});
		}else{
			Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
			// Same step-back as a failed request when the network is unavailable.
			if(pagenum>1){
				pagenum=pagenum-1;
				setState();
			}
		}
	}
	/**
	 * 添加脚部布局
	 */
	private void addFooterView() {
		// The footer is created and added only once, guarded by footerView; later calls only
		// update its state.
		if (footerView == null) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			footerView = inflater.inflate(R.layout.item_footer, null);
			footer_click = (TextView) footerView.findViewById(R.id.footer_click);
			footer_layout = (RelativeLayout) footerView.findViewById(R.id.footer_layout);
			footer_click.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shows the loading layout while the next page loads; setState switches back
					// afterwards. Nothing is requested once pagenum reaches totalpagenum.
					footer_click.setVisibility(View.GONE);
					footer_layout.setVisibility(View.VISIBLE);
					if(totalpagenum > pagenum){
						pagenum=pagenum+1;
						//掉下一页数据
						getdata();
					}
				}
			});
			recordlist.addFooterView(footerView);
		}
		setState();
	}
	//设置footerView的状态
	private void setState() {
		// E.g. with totalpagenum 3, pagenum 1 or 2 shows the clickable load-more text, and pagenum
		// 3 shows the all-loaded text and cannot be clicked.
		if (totalpagenum <= pagenum) {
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

}
