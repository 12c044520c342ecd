/*
 * Lists, page by page, the waybills that have no deal yet for one goods source, taken as infoId
 * from the Intent. A pull-to-refresh sets currentPage to 1 and calls netData, and the "load more"
 * footer raises currentPage by one and calls netData. netData moves currentPage back by one when a
 * load fails. When the adapter posts a SELESTCARRETURN message with a row position, handler opens
 * WaitSelectCarActivity for that waybill's driver, and onActivityResult removes that row after a
 * successful deal.
 */
package com.meldaria.freight.shipper;

import android.content.Intent;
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
import com.meldaria.freight.shipper.adapter.WaitAdapter;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.vo.WaitVo;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 *页面——货源成交页面
 **/ 
public class WaitWayBiActivity extends AsppActivity implements View.OnClickListener{
	private RelativeLayout wait_back;
	
	/**
	 * Every page loaded so far, in order; page 1 replaces it and later pages are appended.
	 */
	private List<WaitVo.Wait> listAll;
	private ListView wait_list;
	private WaitAdapter adapter;
	
	//下拉刷新
	private PtrClassicFrameLayout ptrClassicFrameLayout;
	/**
	 * 1-based number of the page last asked for; netData sends it as pageNo.
	 */
	private int currentPage;
	/**
	 * Page count from the last successful response; compared with currentPage to decide whether
	 * more pages exist.
	 */
	private int totalPageNum;
	
	private LinearLayout wait_loading;
	
	private String infoId = "";
	
	private View footerView;
	private TextView footer_click;
	private RelativeLayout footer_layout;
	/**
	 * Serves both as the message code the adapter posts and as the request code for the
	 * car-selection page.
	 */
	private static final int SELESTCARRETURN=1;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waybi_wait);
		listAll=new ArrayList<WaitVo.Wait>();
		init();
	}
 
	private void init(){
		wait_back=(RelativeLayout)findViewById(R.id.wait_back);
		ptrClassicFrameLayout=(PtrClassicFrameLayout)findViewById(R.id.ptrClassicFrameLayout);
		wait_loading=(LinearLayout) findViewById(R.id.wait_loading);
		wait_list=(ListView)findViewById(R.id.wait_list);
		infoId=getIntent().getStringExtra("infoId");
		if (infoId==null || "null".equals(infoId)) {
			infoId="";
		}
		
		ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
		
		ptrClassicFrameLayout.setDurationToCloseHeader(1000);
		
		ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				boolean canDoRefresh=PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
				return canDoRefresh;
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				currentPage=1;
				netData();
			}
			
			
		});
		
		if(BaseDataUtils.isAvailable(this)){
			// The first load goes through autoRefresh, posted 10 ms later, so it runs
			// onRefreshBegin like a user pull and starts at page 1.
			ptrClassicFrameLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					ptrClassicFrameLayout.autoRefresh();
				}
			}, 10);
		}else{
			ToastManager.makeText(this, "网络连接失败",Toast.LENGTH_SHORT).show();
		}
		
		wait_back.setOnClickListener(this);
	}
	
	/**
	 * Example: totalPageNum 3 and currentPage 2 leave the footer tappable; after page 3 loads,
	 * 3<=3 shows the all-loaded text and disables taps.
	 */
	private void setState() {
		 
		if(totalPageNum<=currentPage){
			footer_click.setText(R.string.footer_all);
			footer_click.setClickable(false);
		}else{
			footer_click.setText(R.string.footer_click);
			footer_click.setClickable(true);
		}
	} 
	private void addFooterView() {
		// The footer is inflated and attached only once; later calls only update its state.
		if(footerView==null){
		LayoutInflater mInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		footerView = mInflater.inflate(R.layout.item_footer, null);
		footer_click=(TextView) footerView.findViewById(R.id.footer_click);
		footer_layout=(RelativeLayout) footerView.findViewById(R.id.footer_layout);
		
			footer_click.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Hides the tap text and shows the loading row; netData swaps them back when
					// the request ends.
					footer_click.setVisibility(View.GONE);
					footer_layout.setVisibility(View.VISIBLE);
					if(totalPageNum>currentPage){
						currentPage=currentPage+1;
						netData();

					}
				}
			});
		
		wait_list.addFooterView(footerView);
			
		}
		setState();
		
	}
	
	
	
	//分页查询未成交的运单
	private void netData(){
		String url="http://shipper.example/freight-shipper/waybill/getNoDealWaybillDetailsList.do?"+"infoId="+infoId+"&pageNo="+currentPage;
		HttpUtilsManager.instance().httpToGet(url, new HttpUtilsManager.OnDataListener() {
			@Override
			public void getValue(boolean result, String getResult) {
				if (!result) {
					if ("".equals(getResult)) {
						ToastManager.makeText(WaitWayBiActivity.this, "请求失败，请稍后重试",Toast.LENGTH_SHORT).show();
					} else {
						ToastManager.makeText(WaitWayBiActivity.this, getResult,Toast.LENGTH_SHORT).show();
					}
					// Undoes the page step, so the next footer tap asks for the same page again; a
					// failed refresh leaves currentPage at 0 until the next pull sets it to 1.
					currentPage--;
				} else {
					Gson gson=new Gson();
					WaitVo vo=gson.fromJson(getResult,WaitVo.class);
					if(vo!=null&&"0".equals(vo.getCode())){
						List<WaitVo.Wait> list=vo.getNoDealWaybillDetails();
						totalPageNum=Integer.parseInt(vo.getTotalPageNum());
						if(list!=null){
							
							// Page 1 means a refresh, so the old rows are dropped before the new
							// ones are added.
							if(currentPage==1){
								listAll.clear();
							}
							listAll.addAll(list);
						 
							// The footer is added and its state set only after a successful page,
							// so it never appears before the first rows arrive.
							addFooterView();
						    
							  if(adapter==null){
								    adapter = new WaitAdapter(WaitWayBiActivity.this,handler);
									adapter.setList(listAll);
									wait_list.setAdapter(adapter);
							  }else{
								  adapter.setList(listAll);
								  adapter.notifyDataSetChanged();
							  }
				
						}else{
							ToastManager.makeText(WaitWayBiActivity.this, "请求失败，请稍后重试",Toast.LENGTH_SHORT).show();
							currentPage--;
						}
					}else{
						ToastManager.makeText(WaitWayBiActivity.this, "数据获取失败，请重试！",Toast.LENGTH_SHORT).show();
						currentPage--;
					}
				}
				// Runs for every outcome, so the footer and the pull header are reset whether the
				// load worked or not.
				if(footerView!=null){
					footer_click.setVisibility(View.VISIBLE);
					footer_layout.setVisibility(View.GONE);
				}
				ptrClassicFrameLayout.refreshComplete();
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wait_back:
			finish();
			break;

		default:
			break;
		}
		
	}
	/**
	 * Row of the waybill last sent to the car-selection page; onActivityResult removes this row on
	 * success.
	 */
	private int position=-1;
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SELESTCARRETURN:
				position=msg.arg1;
				// msg.arg1 is the row position sent by the adapter and indexes listAll.
				String driverId=listAll.get(position).getHaulier();
           	    String waybillNo=listAll.get(position).getWaybillNo();
				String haulierName=listAll.get(position).getHaulierName();
				
				Intent intent=new Intent(WaitWayBiActivity.this,WaitSelectCarActivity.class);
				intent.putExtra("userId", driverId+"");
				intent.putExtra("waybillNo", waybillNo+"");
				intent.putExtra("haulierName", haulierName+"");
				startActivityForResult(intent, SELESTCARRETURN);
				break;

			default:
				break;
			}
			
		}
		
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned Intent is handled without checking the result code. With at most one row
		// left the page finishes, and the row removal below still runs when "success" is true.
		if (requestCode==SELESTCARRETURN  && data!=null) {
			 boolean isClose=data.getBooleanExtra("success", false);

			if(listAll.size()<=1){
				WaitWayBiActivity.this.finish();
			}
			
			if(isClose){
				if(position>=0){
					listAll.remove(position);
					adapter.setList(listAll);
					adapter.notifyDataSetChanged();
				}
				 
			}
			
		}

	}
	
}
