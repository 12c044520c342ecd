/*
 * Lists the user's vehicles in a pull-to-refresh list. getData runs on every refresh, whether
 * automatic on opening, automatic on return from the add or edit screen, or pulled by the user. It
 * fetches the list for the stored user id, rebuilds the adapter and ends the refresh animation on
 * every outcome. An empty list prompts the user to add a vehicle. The adapter is given the
 * handler, whose message 0 opens the edit screen. Add and edit both start with SHOWCARCODE, so
 * returning from either reloads the list.
 */
package com.meldaria.freight.shipper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.http.HttpHandler;
import com.meldaria.freight.shipper.adapter.ShowCarAdapter;
import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.vo.CarVo;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class ShowCarActivity extends Activity implements View.OnClickListener {
	private ListView list;
	private RelativeLayout car_image;
	private TextView show_car_send;
	private LinearLayout car_show_back;
	private TextView footer_click;//按钮提示
	/**
	 * Request code shared by the add and edit launches. onActivityResult reloads for it whatever
	 * the resultCode.
	 */
	private static final int SHOWCARCODE=1;
	private ShowCarAdapter adapter;
	private HttpHandler<String> httpHandler;
	private List<CarVo.Cars> carList;
	private View footerView;
	private String url = "";
	private PtrClassicFrameLayout ptrClassicFrameLayout;
	/**
	 * Passed to each new ShowCarAdapter. Message what 0 must carry a CarVo.Cars in obj, which is
	 * cast without a check and passed on as the "itemcar" extra.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 修改车辆
				CarVo.Cars car = (CarVo.Cars) msg.obj;
				Intent intent = new Intent(ShowCarActivity.this,
						AddCarActivity.class);
				intent.putExtra("itemcar", car);
				startActivityForResult(intent, SHOWCARCODE);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_show);
		LocationApplication application = (LocationApplication) getApplication();
		application.addActivity(this);
		list = (ListView) findViewById(R.id.show_car_list);
		car_image = (RelativeLayout) findViewById(R.id.show_car_image);
		show_car_send = (TextView) findViewById(R.id.show_car_send);
		car_show_back = (LinearLayout) findViewById(R.id.car_show_back);
		ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptrClassicFrameLayout);
		// The header's last-update time is keyed to this activity, and closing the header after a
		// refresh takes 1000 ms.
		ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
		ptrClassicFrameLayout.setDurationToCloseHeader(1000);
		ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Allows a pull only when the library's default check says the content can be
				// pulled down.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {	
				getData();
			}	
		});	
		if (BaseDataUtils.isAvailable(this)) {
		      // Deferring autoRefresh by 10 ms lets onCreate finish first. autoRefresh then calls
		      // onRefreshBegin, which calls getData.
		      ptrClassicFrameLayout.postDelayed(new Runnable() {  
		        @Override  
		        public void run() {  
		          ptrClassicFrameLayout.autoRefresh();  
		        }  
		      }, 10);
		    } else {
		    	ToastManager.makeText(ShowCarActivity.this, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
		    }
		car_image.setOnClickListener(this);
		car_show_back.setOnClickListener(this);
		show_car_send.setOnClickListener(this);
		
	}
	
	/**
	 * Each branch calls refreshComplete, so the header stops spinning on no network, on request
	 * failure, on a bad response code and on success.
	 */
	private void getData(){
		if (BaseDataUtils.isAvailable(this)) {
			String id=BaseDataUtils.getUserId(this);
			url = "http://www.freight-shipper.example/freight-shipper"+"/carteam/getCarTeam.do?userId="+id;
			httpHandler = HttpUtilsManager.instance().httpToGet(url,
					new HttpUtilsManager.OnDataListener() {

						@Override
						public void getValue(boolean flag, String args) {
							if(!flag){
								if("".equals(args)){
									ToastManager.makeText(ShowCarActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
								}else{
									ToastManager.makeText(ShowCarActivity.this, args, Toast.LENGTH_SHORT).show();
								}
								ptrClassicFrameLayout.refreshComplete();
							}else{
								Gson gson = new Gson();
								CarVo vo = gson.fromJson(args,CarVo.class);
								// A null body, or any code other than "0", is handled as a
								// failure.
								if(vo!=null && "0".equals(vo.getCode())){
									ptrClassicFrameLayout.refreshComplete();
									// A new adapter is built and attached on every successful
									// load, replacing the old list rather than updating it.
									adapter = new ShowCarAdapter(ShowCarActivity.this,handler);
									// The footer is inflated only once, and later loads reuse it
									// and reset its text.
									addFooterView();
									footer_click.setText(R.string.footer_all);
									carList = vo.getCars();
									// A missing cars list becomes an empty one, so the size check
									// and the adapter never get null. Zero cars opens the
									// add-vehicle prompt, and the empty adapter is still attached.
									if(carList==null){   
										carList = new ArrayList<CarVo.Cars>();
									}
									if(carList.size()<=0){
									    showDialog();
									}
									adapter.setCarList(carList);
									list.setAdapter(adapter);
								}else{
									ToastManager.makeText(ShowCarActivity.this, "数据获取失败，请重试！", Toast.LENGTH_SHORT).show();
									ptrClassicFrameLayout.refreshComplete();
								}
							}
						}
					});
		} else {
			ToastManager.makeText(this, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
			ptrClassicFrameLayout.refreshComplete();
		}
				
	}
	
	 /**
	  * The null check on footerView makes repeat calls harmless. The first call comes before the
	  * first setAdapter in getData.
	  */
	 private void addFooterView() {
	    	if (footerView == null) {
	    		footerView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_footer, null);
	    		footer_click = (TextView) footerView.findViewById(R.id.footer_click);
	    		footer_click.setText(R.string.footer_all);
	    		list.addFooterView(footerView);
			}
	    }
	

	private void showDialog() {
		// Dims the window to 80% alpha while the prompt is open, and the dismiss listener below
		// restores full alpha.
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.alpha = 0.8f;
		getWindow().setAttributes(layoutParams);

		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_dialog, null);
		TextView message = (TextView) view.findViewById(R.id.dialog_message);
		TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm);
		TextView cancal = (TextView) view.findViewById(R.id.dialog_cancal);
		message.setText("亲，您还没有车辆，\n是否添加车辆？");
		final LoadDialog dialog = new LoadDialog(this, R.style.dialog);
		dialog.setView(view);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogI) {
				WindowManager.LayoutParams layoutParams = getWindow()
						.getAttributes();
				layoutParams.alpha = 1f;
				getWindow().setAttributes(layoutParams);
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShowCarActivity.this,
						AddCarActivity.class);
				// Started with SHOWCARCODE, so returning from the add screen reloads the list.
				startActivityForResult(intent, SHOWCARCODE);
				dialog.dismiss();
			}
		});
		cancal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        // The response can arrive after the user has left, so the dialog is not shown on a
        // finishing activity.
        if (!ShowCarActivity.this.isFinishing()) {
        	dialog.show();
        }
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SHOWCARCODE:
			if (BaseDataUtils.isAvailable(this)) {
				ptrClassicFrameLayout.postDelayed(new Runnable() {  
			        @Override  
			        public void run() {  
			          ptrClassicFrameLayout.autoRefresh();  
			        }  
			      }, 10);
			    } else {
			    	Toast.makeText(this,"网络连接失败", Toast.LENGTH_SHORT).show();
			    }
			break;
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		case R.id.car_show_back:
			ShowCarActivity.this.finish();
			break;
		case R.id.show_car_image:
			Intent it = new Intent(ShowCarActivity.this, AddCarActivity.class);
			startActivityForResult(it, SHOWCARCODE);
			break;
		case R.id.show_car_send://选择要发送的车辆
			// Started without a request code, so returning from the selection screen does not
			// reload the list.
			Intent itt = new Intent(ShowCarActivity.this, ShowSelectCarActivity.class);
			startActivity(itt);
			break;
		}
	}

}
