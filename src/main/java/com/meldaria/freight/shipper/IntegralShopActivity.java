/*
 * Shows the user's score total and a paged list of score gift kinds loaded from the server, with
 * links to score details, exchange records and a rules web page. A pull-to-refresh, fired once
 * automatically at start, sets pagenum to 1 and calls getdata, while the list footer asks for the
 * next page as long as pagenum is below totapagenum. The getdata callback parses the JSON into an
 * IntegrationShop and replaces listAll on page 1 or appends to it on later pages. setState then
 * switches the footer between its load-more and all-loaded forms. The handler, handed to
 * ShopKindAdapter, and a broadcast receiver both update the list after an exchange.
 */
package com.meldaria.freight.shipper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meldaria.freight.shipper.adapter.ShopKindAdapter;
import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.vo.IntegrationShop;
import com.meldaria.freight.shipper.vo.ResgiterVO;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class IntegralShopActivity extends Activity implements View.OnClickListener{
	LinearLayout shop_srocedetail;
	LinearLayout shop_back;
	TextView shop_sorcenum;
	//商品类型
	ShopKindAdapter adapter;
	/**
	 * Only listAll is created here. list holds just the last page received and stays null until
	 * the first successful response. listAll is the list handed to the adapter and indexed by the
	 * broadcast position.
	 */
	List<IntegrationShop.Kind> list,listAll = new ArrayList<IntegrationShop.Kind>();
	ListView shop_kindlist;
	LoadDialog loadDialog;
	Handler handler;
	/**
	 * pagenum is the page last requested, starting at 1. totapagenum stays 0 until a response
	 * gives the page count, so until then setState treats everything as loaded.
	 */
	int pagenum = 1,totapagenum;
	private View footerView;
	RelativeLayout footer_layout;
	TextView footer_click;
	private IntegrationShop ig;
	PtrClassicFrameLayout ptrClassicFrameLayout;
	LinearLayout exchange_record,integrationrule;
	private GrabSingleReceiver singleReceiver;// 广播，需要在oncreate中进行注册，在ondestory中解除注册
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_shop);
		LocationApplication application = (LocationApplication) getApplication();
		application.addActivity(this);
		shop_srocedetail = (LinearLayout) findViewById(R.id.shop_srocedetail);
		exchange_record = (LinearLayout) findViewById(R.id.exchange_record);
		integrationrule = (LinearLayout) findViewById(R.id.integrationrule);
		shop_back = (LinearLayout) findViewById(R.id.shop_back);
		shop_sorcenum = (TextView) findViewById(R.id.shop_sorcenum);
		shop_kindlist = (ListView) findViewById(R.id.goods_list);
		ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptrClassicFrameLayout);
		singleReceiver = new GrabSingleReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lzz.exchange.success");
		registerReceiver(singleReceiver, filter);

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
		// autoRefresh fires onRefreshBegin, so the first page loads through the same path as a
		// manual pull; without a network the list stays empty until the user pulls.
		if(BaseDataUtils.isAvailable(IntegralShopActivity.this)){
		ptrClassicFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptrClassicFrameLayout.autoRefresh();
			}
		}, 10);
		}
		else{
			ToastManager.makeText(IntegralShopActivity.this, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
		}
		shop_srocedetail.setOnClickListener(this);
		exchange_record.setOnClickListener(this);
		integrationrule.setOnClickListener(this);
		shop_back.setOnClickListener(this);
		// Messages are posted from outside this class; the handler is passed to each
		// ShopKindAdapter that getdata builds.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// getdata also overwrites ig with each parsed response, so whichever arrived
					// last is what the score-detail button reads.
					ig = (IntegrationShop) msg.obj;
					break;
				case 2:
					ToastManager.makeText(IntegralShopActivity.this, "连接超时",
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					ResgiterVO r = (ResgiterVO)msg.obj ;
					if(r != null){
						// Code "0" means the exchange succeeded; the list is fetched again from
						// page 1.
						if("0".equals(r.getCode())){
							ToastManager.makeText(IntegralShopActivity.this, "兑换成功",
									Toast.LENGTH_SHORT).show();
							pagenum = 1;
							getdata();
						}else{
							ToastManager.makeText(IntegralShopActivity.this, r.getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
			}
		};
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(singleReceiver);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_back:
			finish();
			break;
		case R.id.shop_srocedetail:// 积分明细
			Intent intent = new Intent(IntegralShopActivity.this,IntegralSubsidiaryActivity.class);
			if(ig!=null){
				// IntegralSubsidiaryActivity reads this extra as a string and shows 0 when it is
				// absent, as it is when no response has arrived yet.
				intent.putExtra("shop_sorcenum",ig.getAccountScore());
			}
			startActivity(intent);
			break;
		case R.id.exchange_record:
			Intent it = new Intent(this, ForRecordActivity.class);
			startActivity(it);
			break;
		case R.id.integrationrule:
			//积分规则
			BaseDataUtils.openWeb(this, "积分规则", "http://203.0.113.10:80/userScoreRec/viewGetScoreWay.do?source=android", false, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Callers set pagenum first, to 1 for a refresh or to the next page from the footer. The
	 * network and request failure paths step it back by one, e.g. a footer tap moves 2 to 3 and a
	 * failed request returns it to 2.
	 */
	private void getdata() {
		/**
		 * 请求方式：GET 入参：pageNo:页数 userId:用户Id 返回值：(json格式)
		 * code:0成功
		 */
		if(BaseDataUtils.isAvailable(IntegralShopActivity.this)){
		String url = "http://www.shipper-api.example/freight-shipper/user/score/scoreGifts.do?pageNo="
				+ pagenum + "&userId=" + BaseDataUtils.getUserId(IntegralShopActivity.this);
		HttpUtilsManager.instance().httpToGet(url,
				new HttpUtilsManager.OnDataListener() {

					@Override
					public void getValue(boolean iscution, String data) {
					if (!iscution) {
						// An empty error string gets a generic message; otherwise the error text
						// itself is shown.
						if ("".equals(data)) {
							ToastManager.makeText(IntegralShopActivity.this,
									"请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
						} else {
							ToastManager.makeText(IntegralShopActivity.this,
									data, Toast.LENGTH_SHORT).show();
						}
						pagenum--;
						setState();
					} else {
						Gson gson = new Gson();
					// 正式数据
						ig = gson.fromJson(data, IntegrationShop.class);

						if (ig != null) {
							if ("0".equals(ig.getCode())) {
								shop_sorcenum.setText(String.valueOf(ig.getAccountScore()) + "积分");
								// Without a page count the callback only ends the refresh
								// animation and returns, skipping both the list update and
								// setState.
								if (ig.getTotalPageNum() == null) {
									ToastManager.makeText(
											IntegralShopActivity.this, "请求失败",
											Toast.LENGTH_SHORT).show();
									ptrClassicFrameLayout.refreshComplete();
									return;
								}
								// Integer.parseInt needs the page count to be a decimal integer
								// string and throws on anything else.
								totapagenum = Integer.parseInt(ig
										.getTotalPageNum());
								list = ig.getScoreGifts();
								// An empty or missing page leaves listAll as it was.
								if (list != null && list.size()>0) {
									// Page 1 comes from a refresh, so it replaces the accumulated
									// items while later pages append, e.g. 10 items on page 1 plus
									// 10 on page 2 gives 20 rows.
									if (pagenum == 1) {
										listAll.clear();
									}
									
									listAll.addAll(list);
									// The footer is added once, on the first page that has items,
									// before the first setAdapter call, which older Android
									// versions require for ListView footers.
									addFooterView();
									// On page 1 a new adapter is built and set even if one exists;
									// later pages reuse it and only notify the change.
									if(adapter!=null && pagenum!=1){
										adapter.setList(listAll);
										adapter.notifyDataSetChanged();
										
									}else{
										adapter = new ShopKindAdapter(IntegralShopActivity.this,handler);
										adapter.setList(listAll);
										shop_kindlist.setAdapter(adapter);
									}
									
								} else {
									ToastManager.makeText(
											IntegralShopActivity.this, "数据获取失败",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								ToastManager.makeText(IntegralShopActivity.this,
										ig.getMsg(), Toast.LENGTH_SHORT).show();
							}

						}

					}
					// Runs after every path except the missing-page-count return. A failed request
					// therefore calls setState twice, which leaves the same footer state.
					setState();
					ptrClassicFrameLayout.refreshComplete();

				}
				});
		}
		else{
			ToastManager.makeText(IntegralShopActivity.this, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
			// setState is not called here, so a built footer only swaps back to its text.
			pagenum--;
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
					// footer_layout replaces the text while the next page loads, and setState
					// restores the text when the request ends.
					footer_click.setVisibility(View.GONE);
					footer_layout.setVisibility(View.VISIBLE);
					// setState already makes the text unclickable on the last page, and this check
					// also stops a request past it.
					if(totapagenum>pagenum){
						pagenum++;
						getdata();
					}
				}
			});
       
	    
	    shop_kindlist.addFooterView(footerView);
		}

        setState();
      
	}
	private void setState(){
		// 底部视图尚未创建时无需更新
		if(footer_click == null){
			return;
		}
	    // With totapagenum 3, pagenum 2 shows the clickable load-more text, and pagenum 3 shows
	    // the all-loaded text, which ignores taps.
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
	/**
	 * Sets scoreGiftButton to "4" on the gift at the broadcast position and redraws the list. The
	 * position indexes listAll, the same list the adapter shows.
	 */
	public class GrabSingleReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if ("com.lzz.exchange.success".equals(intent.getAction())) {
				int position = intent.getIntExtra("position", -1);
				// The default -1 for a missing extra and indexes beyond listAll are ignored.
				if (position >= 0 && position < listAll.size() && adapter != null) {
					IntegrationShop.Kind kind = listAll.get(position);
					kind.setScoreGiftButton("4");
					listAll.set(position, kind);
					adapter.setList(listAll);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
