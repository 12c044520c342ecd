/*
 * Shows the user's score total, taken from the shop_sorcenum intent extra or else 0, and a paged
 * list of score records loaded from the server. A refresh, fired once on start, reloads from page
 * 1, and the footer asks for the next page while pagenum is below totapagenum. setState switches
 * the footer text. Every failure path in getdata steps pagenum back and calls setState. A page
 * whose record list is empty but not null is still accepted.
 */
package com.meldaria.freight.shipper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meldaria.freight.shipper.adapter.IntegralSubsidiaryAdapter;
import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.vo.ScoreRecsVo;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分明细
 */

public class IntegralSubsidiaryActivity extends Activity {
	IntegralSubsidiaryAdapter adapter;
	LinearLayout sub_back;
	TextView sub_sorcenum;
	ListView sub_sorcelist;
	/**
	 * listAll collects every page shown and is the list the adapter displays; list holds only the
	 * last page received.
	 */
	List<ScoreRecsVo.ScoreRecs> list,listAll = new ArrayList<ScoreRecsVo.ScoreRecs>();
	LoadDialog loadDialog;
	Handler handler;
	/**
	 * Because totapagenum starts at 0, setState treats all records as loaded until a response
	 * gives the page count.
	 */
	int pagenum = 1,totapagenum;
	private View footerView;
	RelativeLayout footer_layout;
	TextView footer_click;
	PtrClassicFrameLayout ptrClassicFrameLayout;
    // 下拉刷新上拉加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_subsidiary);
		LocationApplication application = (LocationApplication) getApplication();
		application.addActivity(this);
		initview();
		
		ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
		ptrClassicFrameLayout.setDurationToCloseHeader(1000);
		ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
						header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				pagenum = 1;
				getdata();
			}
		});
		// autoRefresh fires onRefreshBegin, so page 1 loads the same way as on a manual pull.
		if(BaseDataUtils.isAvailable(IntegralSubsidiaryActivity.this)){
		ptrClassicFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptrClassicFrameLayout.autoRefresh();
			}
		}, 10);
		}else{
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
		}
		sub_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		
	}

	private void initview() {
		sub_back = (LinearLayout) findViewById(R.id.sub_back);
		sub_sorcenum = (TextView) findViewById(R.id.sub_sorcenum);
		sub_sorcelist = (ListView) findViewById(R.id.sub_sorcelist);
		ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptrClassicFrameLayout);
		// The caller may omit this extra, so 0 is shown instead. The record responses never update
		// this total.
		String sorcenum = getIntent().getStringExtra("shop_sorcenum");
		if(sorcenum==null){
			sorcenum = "0";
		}
		sub_sorcenum.setText(sorcenum+"积分");
	}

	/**
	 * The caller sets pagenum first. A failed request steps it back and resets the footer, e.g. a
	 * footer tap moving 2 to 3 and then failing leaves 2, with the footer clickable again if
	 * totapagenum exceeds 2.
	 */
	private void getdata() {
		if(BaseDataUtils.isAvailable(IntegralSubsidiaryActivity.this)){
		String url = "http://www.shipper-api.example/freight-shipper/user/score/userScoreRec.do?userId="
				+ BaseDataUtils.getUserId(IntegralSubsidiaryActivity.this) + "&pageNo=" + pagenum;
		HttpUtilsManager.instance().httpToGet(url,
				new HttpUtilsManager.OnDataListener() {

					@Override
					public void getValue(boolean iscution, String data) {
						if (!iscution) {
							if ("".equals(data)) {
								ToastManager.makeText(
										IntegralSubsidiaryActivity.this,
										"请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
							} else {
								ToastManager.makeText(
										IntegralSubsidiaryActivity.this, data,
										Toast.LENGTH_SHORT).show();
							}
							pagenum--;
							setState();
						} else {
							Gson gson = new Gson();
							// 正式数据
							ScoreRecsVo sc = gson.fromJson(data,
									ScoreRecsVo.class);
							if(sc!=null){
							if ("0".equals(sc.getCode())) {
								// This path also rolls back pagenum and resets the footer before
								// returning.
								if (sc.getTotalPageNum() == null) {
									ToastManager.makeText(
											IntegralSubsidiaryActivity.this,
											"请求失败", Toast.LENGTH_SHORT).show();
									pagenum--;
									setState();
									ptrClassicFrameLayout.refreshComplete();
									return;
								}
								// Integer.parseInt needs the page count to be a decimal integer
								// string and throws on anything else.
								totapagenum = Integer.parseInt(sc
										.getTotalPageNum());
								list = sc.getUserScoreRecs();

								// An empty list is accepted, and on page 1 it clears listAll and
								// shows an empty list. A null list is handled as a failed page.
								if (list != null) {
									if (pagenum == 1) {
										listAll.clear();
									}
								
									listAll.addAll(list);
									// The footer is added on the first accepted page, before the
									// first setAdapter call, which older Android versions require
									// for ListView footers.
									addFooterView();
									// Later pages reuse the adapter, while page 1 always builds
									// and sets a new one over listAll.
									if(adapter!=null && pagenum!=1){
										adapter.setList(listAll);
										adapter.notifyDataSetChanged();
										
									}else{
										adapter = new IntegralSubsidiaryAdapter(
												listAll,
												IntegralSubsidiaryActivity.this);
										adapter.setList(listAll);
										sub_sorcelist.setAdapter(adapter);
									}
								} else {
									pagenum--;
									setState();
								}
							} else {
								ToastManager.makeText(
										IntegralSubsidiaryActivity.this,
										sc.getMsg(), Toast.LENGTH_SHORT).show();
								pagenum--;
								setState();
							}
						} else {
							pagenum--;
							setState();
						}

						}
						// Ends the refresh animation on every path except the missing-page-count
						// return, which ends it itself.
						ptrClassicFrameLayout.refreshComplete();

					}
				});
		}
		else{
			ToastManager.makeText(IntegralSubsidiaryActivity.this, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
			// Rolls back the page the caller set. Once the footer is built, it shows its text
			// again in place of footer_layout.
			pagenum--;
			setState();
			// 底部视图在首次加载成功后才创建
			if(footer_click != null){
				footer_click.setVisibility(View.VISIBLE);
				footer_layout.setVisibility(View.GONE);
			}
			ptrClassicFrameLayout.refreshComplete();
		}

	}
	
	private void addFooterView(){
		if(footerView==null){
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        footerView =	inflater.inflate(R.layout.item_footer, null);
	        footer_click = (TextView) footerView.findViewById(R.id.footer_click);
	        footer_layout = (RelativeLayout) footerView.findViewById(R.id.footer_layout);
	        footer_click.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// footer_layout replaces the text while the page loads, and setState restores
					// the text once the request ends.
					footer_click.setVisibility(View.GONE);
					footer_layout.setVisibility(View.VISIBLE);
					// Also blocks a request past the last page, where setState has already made
					// the text unclickable.
					if(totapagenum>pagenum){
						pagenum++;
						getdata();
					}
				}
			});
       
	    
	    sub_sorcelist.addFooterView(footerView);
		}

        setState();
      
	}

	private void setState(){
		// 底部视图尚未创建时无需更新
		if(footer_click == null){
			return;
		}
	    // With totapagenum 5, pagenum 4 leaves the footer clickable for page 5, and pagenum 5
	    // shows the all-loaded text.
	    if(totapagenum <= pagenum){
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
}
