/*
 * Feeds a list view of monitored vehicles. Each row shows vehicle and driver details from a
 * MonitorCars entry, a location area driven by that entry's LbsLocation, a downloaded vehicle
 * photo, and buttons for the map, locating and deleting. getView requests a location status for an
 * entry while the entry's query flag is clear. The row's location button then chains requests:
 * either a balance check followed by a location request, or a location-service registration.
 * Request callbacks write results back into the shared list and post messages to the
 * activity-supplied Handler rather than refreshing rows themselves.
 */
package com.meldaria.freight.shipper.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler;
import com.meldaria.freight.shipper.PayActivity;
import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager.OnBitmapDataListener;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager.OnDataListener;
import com.meldaria.freight.shipper.utlis.ImageResourceUtils;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.view.LoadImageView;
import com.meldaria.freight.shipper.vo.BackVo;
import com.meldaria.freight.shipper.vo.LbsLocation;
import com.meldaria.freight.shipper.vo.MonitorCarsVo;

import java.util.List;

public class CarMonitorAdapter extends BaseAdapter {

	/**
	 * Host activity, used for inflating, dialogs, toasts and starting activities. It also stops
	 * the loading-animation threads, which run until isFinishing returns true.
	 */
	private Activity context;
	private List<MonitorCarsVo.MonitorCars> list;
	/**
	 * Holder of the row most recently bound by getView, reassigned on every call. Code that runs
	 * later reads the views captured in final locals, not this field.
	 */
	private Helper helper;
	/**
	 * Latest request started by deleteMonitorCar or checkUserBalance; the loading dialog's
	 * back-key handler cancels it. Requests from lbsLocation, lbsLocationRegister and updateState
	 * are not stored here.
	 */
	private HttpHandler<String> httpHandler;

	/**
	 * Progress dialog opened by showLoadDialog and closed by closeLoadDialog. Each show replaces
	 * the reference, so a close dismisses only the latest one.
	 */
	private LoadDialog loadDialog;

	/**
	 * Activity-supplied handler. It receives what 0 with arg1 = row index after a delete, and what
	 * 1 after an entry's location data changes; the animation redraws are also posted through it.
	 */
	private Handler handler;

	public CarMonitorAdapter(Activity context,Handler handler) {
		super();
		this.context = context;
		this.handler=handler;
	}

	/**
	 * Stores the reference as given. Callbacks look entries up by index when their response
	 * arrives, so reordering or shrinking the list in between changes which entry they touch.
	 */
	public void setList(List<MonitorCarsVo.MonitorCars> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// Requires setList to have been called first.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns no item for any row, and getItemId returns 0 for every row; row data is reached
		// only through the list given to setList.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates a new row and caches its child views in a Helper stored as the view's tag.
		// Recycled rows skip this and reuse the cached lookups.
		if (null == convertView) {
			helper = new Helper();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_car_monitor, null);
			helper.monitor_image = (ImageView) convertView.findViewById(R.id.monitor_image);
			helper.monitor_carNo = (TextView) convertView.findViewById(R.id.monitor_carNo);
			helper.monitor_username = (TextView) convertView.findViewById(R.id.monitor_username);
			helper.monitor_carType = (TextView) convertView.findViewById(R.id.monitor_carType);
			helper.monitor_carLength = (TextView) convertView.findViewById(R.id.monitor_carLength);
			helper.monitor_carWeight = (TextView) convertView.findViewById(R.id.monitor_carWeight);
			helper.monitor_phone = (TextView) convertView.findViewById(R.id.monitor_phone);
			helper.monitor_locationName=(TextView) convertView.findViewById(R.id.monitor_locationName);
			helper.monitor_locationtime=(TextView) convertView.findViewById(R.id.monitor_locationtime);
			
			helper.monitor_map = (RelativeLayout) convertView.findViewById(R.id.monitor_map);
			helper.monitor_orientation = (RelativeLayout) convertView.findViewById(R.id.monitor_orientation);
			helper.monitor_delete = (RelativeLayout) convertView.findViewById(R.id.monitor_delete);
			helper.monitor_orientation_info=(Button) convertView.findViewById(R.id.monitor_orientation_info);
			//===========地图图标点击
			helper.monitor_map_icon=(Button) convertView.findViewById(R.id.monitor_map_icon);
			//===========定位中进度条
			helper.monitor_orientation_loading=(LoadImageView) convertView.findViewById(R.id.monitor_orientation_loading);
			convertView.setTag(helper);
		}
		// Also rebinds the helper field to this row's holder.
		helper = (Helper) convertView.getTag();
		//车牌号
		helper.monitor_carNo.setText(list.get(position).getCarNo() == null ? "" : list.get(position).getCarNo());
		//姓名
		helper.monitor_username.setText(list.get(position).getDriver() == null ? "" : list.get(position).getDriver());
		//车类型
		helper.monitor_carType.setText(list.get(position).getCarTypeName() == null ? "" : list.get(position).getCarTypeName());
		//车长度
		helper.monitor_carLength.setText(list.get(position).getCarLengthName() == null ? "" : list.get(position).getCarLengthName());
		//车载重
		String weight=list.get(position).getLoadWeight() == null ? "" : list.get(position).getLoadWeight();
		// The weight text goes through setInfoToPoint before the prefix and unit label are added
		// around it.
		weight=BaseDataUtils.setInfoToPoint(weight);
		helper.monitor_carWeight.setText("载" + weight + "吨");
		//司机电话
		helper.monitor_phone.setText(list.get(position).getDriverPhone() == null ? "" : list.get(position).getDriverPhone());
		//定位进度条============
		final LoadImageView loading=helper.monitor_orientation_loading;
		// The flag lives in the view's Helper, so the redraw thread starts once per row view, not
		// once per bind; recycled rows keep their running thread. Every 600 ms the thread posts
		// invalidate on that row's loading view through the handler, because views may only be
		// touched on the UI thread.
		if (!helper.loadingStarted) {
			helper.loadingStarted = true;
		new Thread(){
			public void run(){
				while(!context.isFinishing()){
					try {
						sleep(600);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.post(new Runnable(){
						@Override
						public void run() {
							loading.invalidate();
						}
					});
				}
			}
		}.start();
		}
		//开始定位====================
		
		final String carId=list.get(position).getMonitorRecId();
		
		final TextView monitor_locationName=helper.monitor_locationName;
		final TextView monitor_locationtime=helper.monitor_locationtime;
		final Button monitor_orientation=helper.monitor_orientation_info;
		final String mobile=list.get(position).getDriverPhone() == null ? "" : list.get(position).getDriverPhone();
		// The query flag limits each entry to one pending status query. updateState sets the flag
		// before sending and clears it on failure, so a later bind retries; rows without a driver
		// phone never query.
		if (!list.get(position).isQuery()&&!"".equals(mobile)){
			updateState(position, mobile);
		}
		// Without location data the row shows the spinner and a wait label. Once updateState or
		// lbsLocationRegister stores an LbsLocation and the activity refreshes, the button branch
		// is used instead.
		final LbsLocation lbsLocation=list.get(position).getLbsLocation();
		if (lbsLocation!=null){
			loading.setVisibility(View.GONE);
			monitor_orientation.setVisibility(View.VISIBLE);
			// The response code is parsed as an integer. Codes 1, 5 and 6 get the locate label,
			// codes 0, 2, 3, 4, 7 and 8 get the open-service label, and any other code keeps the
			// text left from the row's previous bind.
			final int code=Integer.parseInt(lbsLocation.getLbsResponseCode());
			final String locationName=lbsLocation.getLocationName();
			final String locationtime=lbsLocation.getLocationTime();
			final String latitude=lbsLocation.getLatitude();
			final String lngitude=lbsLocation.getLngitude();
			// When the place name is missing, the time is hidden too, even if a time was returned.
			if(locationName==null||"".equals(locationName)){
				monitor_locationName.setText("未知");
				monitor_locationtime.setText("");
				monitor_locationtime.setVisibility(View.GONE);
				
			}else{
				monitor_locationName.setText(locationName);
				monitor_locationtime.setText(locationtime);
				monitor_locationtime.setVisibility(View.VISIBLE);
			}
			switch(code){
			case 0:
				monitor_orientation.setText("  开通定位服务");
				break;
			case 1:
				monitor_orientation.setText("  开始定位");
				break;
			case 2:
				monitor_orientation.setText("  开通定位服务");
				break;
			case 3:
				monitor_orientation.setText("  开通定位服务");
				break;
			case 4:
				monitor_orientation.setText("  开通定位服务");
				break;
			case 5:
				monitor_orientation.setText("  开始定位");
				break;
			case 6:
				monitor_orientation.setText("  开始定位");
				break;
			case 7:
				monitor_orientation.setText("  开通定位服务");
				break;
			case 8:
				monitor_orientation.setText("  开通定位服务");
				break;
			}
			helper.monitor_map_icon.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					// Only the longitude is tested before the location parameter is built, in
					// longitude,latitude order, and opened in the in-app web page.
					if((lngitude!=null)&&!("".equals(lngitude))){
						String url="http://www.shipper-service.example/freight-shipper/base/service/toMap.do?location="+lngitude+","+latitude+"&accessToken=";
						BaseDataUtils.openWeb(context, "监控车辆",url, true,true);
					}else{
						ToastManager.makeText(context, "车辆位置未知", 3).show();
					}	
				}
			});
			monitor_orientation.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Example: code 5 sends the click to checkUserBalance, which requests a
					// location if the balance check succeeds; code 2 sends it to
					// lbsLocationRegister.
					if(code==1||code==5||code==6){
						checkUserBalance(position, mobile);
					}else{
						lbsLocationRegister(position, mobile);
					}
				}
			});
	
			
		}else{
			monitor_locationName.setText("未知");
			monitor_locationtime.setText("");
			monitor_locationtime.setVisibility(View.GONE);
			monitor_orientation.setText("  请稍后...");
			loading.setVisibility(View.VISIBLE);
			monitor_orientation.setVisibility(View.GONE);
			// The map listener is replaced here so that a recycled row does not keep the previous
			// vehicle's map handler.
			helper.monitor_map_icon.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					ToastManager.makeText(context, "车辆位置未知", 3).show();
				}
			});
		}
		//车辆图片
		final ImageView imageView = helper.monitor_image;
		// The photo key is also stored as the image view's tag. The download callback sets the
		// bitmap only while the tag still equals its key, so a row rebound to another vehicle
		// ignores a late response. setCarImage first sets an image chosen by car type and returns
		// an int that is passed to the download.
		final String url_carPhoto=list.get(position).getCarPhoto() == null ? "" : list.get(position).getCarPhoto();
		int carTypeDef = ImageResourceUtils.setCarImage(helper.monitor_image, list.get(position).getCarType());
		imageView.setTag(url_carPhoto);
		// 下载图片参数
		String httpUrl = "http://www.shipper-service.example/freight-shipper/base/server/downLoad.do?id=" + url_carPhoto
				+ "&accessToken=";
		HttpUtilsManager.instance(context).httpToImageAndToken(httpUrl, url_carPhoto, carTypeDef,
				new OnBitmapDataListener() {
					@Override
					public void getBitmap(Bitmap bitmap) {
						if (url_carPhoto.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
		});
		
		// 删除监控
		helper.monitor_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isPay false makes the dialog's confirm button call deleteMonitorCar with this
				// row's record id.
				showDialog("您确定要删除吗?", position,carId, false);
			}
		});

		return convertView;
	}

	/**
	 * 删除监控车辆
	 * @param position
	 * @param carId
	 */
	private void deleteMonitorCar(final int position,String carId) {

		// Shows the progress dialog and keeps the request in httpHandler so the back key can
		// cancel it. A body with code "0" posts what 0 with arg1 = position; the list itself is
		// not changed here. The dialog closes on every outcome.
		showLoadDialog();
		String httpUrl = "http://www.shipper-service.example/freight-shipper/monitor/deleteMonitorCar.do?monitorRecId=" + carId
				+ "&accessToken=";
		httpHandler = HttpUtilsManager.instance(context).httpToGetAndToken(httpUrl, new OnDataListener() {

			@Override
			public void getValue(boolean isSuccess, String values) {
				if (isSuccess) {
					BackVo back = BaseDataUtils.gsonToData(new BackVo(), BackVo.class, values);
					if (back != null && "0".equals(back.getCode())) {
						handler.sendMessage(handler.obtainMessage(0, position, -1));
					} else {
						ToastManager.makeText(context, "数据异常,请稍后重试", 3).show();
					}
				} else {
					ToastManager.makeText(context, values + "", 3).show();
				}
				closeLoadDialog();
			}
		});
	}
	/***
	 * 查询用户余额
	 * @param position
	 * @param mobile
	 */
	private  void checkUserBalance(final int position,final String mobile){
		// On code "0" the progress dialog stays open and lbsLocation continues the chain, closing
		// it later. Code "60003" opens the dialog whose confirm starts PayActivity. Any other
		// outcome shows the server message or a generic error and closes the progress dialog.
		showLoadDialog();
		final String httpUrl = "http://www.shipper-service.example/freight-shipper/monitor/checkUserBalance.do"
				+ "?userId="+ BaseDataUtils.getUserId(context) 
				+ "&accessToken=";
		httpHandler = HttpUtilsManager.instance(context).httpToGetAndToken(httpUrl, new OnDataListener() {

			@Override
			public void getValue(boolean isSuccess, String values) {
				if (isSuccess) {
					BackVo back = BaseDataUtils.gsonToData(new BackVo(), BackVo.class, values);
					if (back != null && "0".equals(back.getCode())) {
						lbsLocation(position, mobile);
					} else if(back != null && "60003".equals(back.getCode())){
						showDialog("亲，抱歉，您账户余额不足，\n请充值后再定位。",position,"", true);
						closeLoadDialog();
					}else{
						ToastManager.makeText(context, (back == null ? "数据异常,请稍后重试" : back.getMsg())+ "", 3).show();
						closeLoadDialog();
					}
				} else {
					ToastManager.makeText(context, values + "", 3).show();
					closeLoadDialog();
				}
				
			}
		});
	}
	/**
	 * 查询车辆所在位置
	 * @param  position
	 */
	private void lbsLocation(final int position,String mobile) {
		// Runs only after checkUserBalance succeeds, with its progress dialog still showing, and
		// closes it on every outcome. On code "0" it copies the code, coordinates, place name and
		// time into the entry's existing LbsLocation in place, then shows the result dialog and
		// posts what 1. Response code "6" gets the two-button dialog; other codes get the single
		// OK button.
		String httpUrl = "http://www.shipper-service.example/freight-shipper/lbs/lbsLocation.do?mobile="+mobile
				+"&userId="+BaseDataUtils.getUserId(context)
				+"&accountName="+BaseDataUtils.getUserName(context)
				+ "&accessToken=";
		
		HttpUtilsManager.instance(context).httpNativeToGet(httpUrl, new OnDataListener() {
			@Override
			public void getValue(boolean isSuccess, String values) {
				if (isSuccess) {
					LbsLocation lbs = BaseDataUtils.gsonToData(new LbsLocation(), LbsLocation.class, values);
					if (lbs != null && lbs.getCode() != null) {
						if ("0".equals(lbs.getCode())) {
							list.get(position).getLbsLocation().setLbsResponseCode(lbs.getLbsResponseCode());	
							list.get(position).getLbsLocation().setLatitude(lbs.getLatitude());
							list.get(position).getLbsLocation().setLngitude(lbs.getLngitude());
							list.get(position).getLbsLocation().setLocationName(lbs.getLocationName());
							list.get(position).getLbsLocation().setLocationTime(lbs.getLocationTime());
							if("6".equals(lbs.getLbsResponseCode())){
								showDialog(lbs.getLbsResponseMsg(), "400-000-0001", false);
							}else{
								showDialog(lbs.getLbsResponseMsg(), "400-000-0001", true);
							}
							
							handler.sendMessage(handler.obtainMessage(1));
						} else {
							ToastManager.makeText(context, lbs.getMsg() + "", 3).show();
						}
					}
				} else {
					ToastManager.makeText(context, values + "", 3).show();
				}
				closeLoadDialog();
			}
		});
	}


	/**
	 * 开通定位服务			
	 * @param position
	 */
	private void lbsLocationRegister(final int position,final String mobile) {
		// Unlike lbsLocation, registration replaces the entry's LbsLocation with the whole
		// response object. Response code "2" gets the single OK dialog; other codes get the
		// two-button variant with the call option.
		showLoadDialog();
		String httpUrl = "http://www.shipper-service.example/freight-shipper/lbs/lbsLocationRegister.do?mobile="+mobile
				+ "&accessToken=";
		HttpUtilsManager.instance(context).httpNativeToGet(httpUrl, new OnDataListener() {
			@Override
			public void getValue(boolean isSuccess, String values) {
				if (isSuccess) {
					LbsLocation lbs = BaseDataUtils.gsonToData(new LbsLocation(), LbsLocation.class, values);
					if (lbs != null && "0".equals(lbs.getCode())) {
						list.get(position).setLbsLocation(lbs);	
						System.out.println("-----------------------"+mobile+"------------------------------");
						if("2".equals(lbs.getLbsResponseCode())){
							showDialog(lbs.getLbsResponseMsg(), "400-000-0002", true);
						}else{
							showDialog(lbs.getLbsResponseMsg(), "400-000-0002", false);
						}
						handler.sendMessage(handler.obtainMessage(1));
					} else {
						ToastManager.makeText(context, (lbs == null ? "数据异常,请稍后重试" : lbs.getMsg()) + "", 3).show();
					}
				} else {
					ToastManager.makeText(context, values + "", 3).show();
				}
				closeLoadDialog();
			}
		});
	}
	/**
	 * 查询车辆定位状态
	 * @param position
	 * @param mobile
	 */
	private void updateState(final int position,final String mobile) {
		
		// Runs with no progress dialog. The flag is set before sending, so rebinding the row while
		// this request is pending sends nothing more. A failure or a non-zero code clears the flag
		// so the next bind retries.
		String httpUrl = "http://www.shipper-service.example/freight-shipper/lbs/lbsLocationQuery.do?mobile="+mobile
				+"&accessToken=";
		list.get(position).setQuery(true);
		HttpUtilsManager.instance(context).httpToGetAndToken(httpUrl, new OnDataListener() {

			@Override
			public void getValue(boolean isSuccess, String values) {
				if (isSuccess) {
					LbsLocation lbs = BaseDataUtils.gsonToData(new LbsLocation(), LbsLocation.class, values);

					if (lbs != null && "0".equals(lbs.getCode())) {
						// Guards against the list having shrunk while the request was pending.
						// position is still the index the entry had when the request was sent.
						if((list.size()>position)){
							list.get(position).setLbsLocation(lbs);		
							handler.sendMessage(handler.obtainMessage(1));
						}
					} else {
						list.get(position).setQuery(false);		
					}
				} else {
					list.get(position).setQuery(false);		
				}
			}
		});
	}
	/**
	 * 删除车辆或余额不足充值提示框
	 */
	private void showDialog(String value, final int position, final String carId, final boolean isPay){
		// Dims the activity window to 0.8 alpha while the dialog is up. The dismiss listener
		// restores full alpha however the dialog is closed.
		LayoutParams layoutParams = context.getWindow().getAttributes();
		layoutParams.alpha = 0.8f;
		context.getWindow().setAttributes(layoutParams);
		
		View dialog = LayoutInflater.from(context).inflate(R.layout.layout_dialog, null);
		TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
		TextView confirm = (TextView) dialog.findViewById(R.id.dialog_confirm);
		TextView cancal = (TextView) dialog.findViewById(R.id.dialog_cancal);
		
		message.setText(value);
		
		// This local dialog shadows the loadDialog field, so closeLoadDialog never touches it.
		final LoadDialog loadDialog = new LoadDialog(context, R.style.dialog);
		loadDialog.setView(dialog);
		loadDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				LayoutParams layoutParams = context.getWindow().getAttributes();
				layoutParams.alpha = 1f;
				context.getWindow().setAttributes(layoutParams);
			}
		});
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDialog.dismiss();
				// The dialog is dismissed first in both cases. isPay then chooses between opening
				// PayActivity and deleting record carId at position.
				if(isPay){
					Intent intent=new Intent(context, PayActivity.class);
					context.startActivity(intent);
				}else{
					deleteMonitorCar(position,carId);
				}
				
			}
		});
		cancal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDialog.dismiss();
			}
		});

		loadDialog.show();
	}
	/**
	 * 车辆所在位置提示框
	 */
	private void showDialog(String value,final String mobile,boolean isSuccess){
		LayoutParams layoutParams = context.getWindow().getAttributes();
		layoutParams.alpha = 0.8f;
		context.getWindow().setAttributes(layoutParams);
		
		View dialog = LayoutInflater.from(context).inflate(R.layout.layout_dialog, null);
		LinearLayout dialog_layout=(LinearLayout) dialog.findViewById(R.id.dialog_layout);
		TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
		TextView dialog_ok = (TextView) dialog.findViewById(R.id.dialog_ok);
		TextView confirm = (TextView) dialog.findViewById(R.id.dialog_confirm);
		TextView cancal = (TextView) dialog.findViewById(R.id.dialog_cancal);
		// isSuccess true shows only the single OK button. false hides it and shows the layout
		// holding the other two buttons, relabelled below as cancel (confirm) and contact support
		// (cancal).
		if(isSuccess){
			dialog_ok.setVisibility(View.VISIBLE);
			dialog_layout.setVisibility(View.GONE);
		}else{
			dialog_ok.setVisibility(View.GONE);
			dialog_layout.setVisibility(View.VISIBLE);
		}
		message.setText(value);
		confirm.setText("取消");
		cancal.setText("联系客服");
		
		final LoadDialog loadDialog = new LoadDialog(context, R.style.dialog);
		loadDialog.setView(dialog);
		loadDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				LayoutParams layoutParams = context.getWindow().getAttributes();
				layoutParams.alpha = 1f;
				context.getWindow().setAttributes(layoutParams);
			}
		});
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDialog.dismiss();						
			}
		});
		dialog_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDialog.dismiss();						
			}
		});
		cancal.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadDialog.dismiss();
				// ACTION_CALL dials the number passed in as mobile directly, which on Android
				// requires the CALL_PHONE permission.
				Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+mobile));
				context.startActivity(intent);
				loadDialog.dismiss();
			}
		});

		loadDialog.show();
	}
		/**
		 * 关闭加载的dialog
		 */
		private void closeLoadDialog() {
			// Dismisses only the latest dialog from showLoadDialog; the field is null before the
			// first show.
			if (loadDialog != null) {
				loadDialog.dismiss();
			}
		}

		/**
		 * 显示加载的dialog
		 */
		private void showLoadDialog() {
			// A new dialog is created on each call. The first back press cancels the stored
			// request, if any, and returns false, leaving the key to the dialog's default
			// handling. Repeated back events and every other key return true and are consumed.
			loadDialog = new LoadDialog(context, R.style.dialog);
			loadDialog.setView(R.layout.layout_loading);
			loadDialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
						if (httpHandler != null) {
							httpHandler.cancel();
						}
						return false;
					}
					return true;
				}
			});
			loadDialog.show();
		}
	/**
	 * View holder stored as each row's tag. loadingStarted records that the row's redraw thread is
	 * running, so it belongs to the row view, not to a list entry.
	 */
	class Helper {
		ImageView monitor_image;
		TextView monitor_carNo;
		TextView monitor_username;
		TextView monitor_carType;
		TextView monitor_carLength;
		TextView monitor_carWeight;
		TextView monitor_phone;
		TextView monitor_locationName;
		TextView monitor_locationtime;
		
		RelativeLayout monitor_map;
		RelativeLayout monitor_orientation;
		RelativeLayout monitor_delete;
		Button monitor_orientation_info;
		Button monitor_map_icon;
		LoadImageView monitor_orientation_loading;
		boolean loadingStarted;
	}

}
