/*
 * Shows the detail screen for one platform vehicle, read from the launching Intent as a serialized
 * NearCars.PlatformCars under the "PlatformCarDeal" key. onCreate registers the activity with the
 * application and binds views through initview. It then fills each text field, putting in a
 * fallback label when the data is blank, and loads the car photo and driver avatar either over
 * HTTP or from bundled drawables. The bitmaps and the location link are kept in fields so that
 * onClick can later show enlarged photos, open the location page or offer a call dialog.
 */
package com.meldaria.freight.shipper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.senab.photoview.PhotoView;
import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.DateUtils;
import com.meldaria.freight.shipper.utlis.DialogHint;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ImageResourceUtils;
import com.meldaria.freight.shipper.view.PopupWindowManager;
import com.meldaria.freight.shipper.vo.NearCars;

public class PlatformCarDealActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Some names differ from what the views show: shipper_carNo receives the location name and
	 * shipper_sendGoodsMobile receives the driver's remark.
	 */
	TextView car_deal_vipRealName, car_deal_idcardNo, car_deal_drivingLicense, car_deal_carNo, car_deal_carTypeName,car_deal_carLength,car_deal_loadWeight,                
         shipper_carNo, car_deal_locationTime, car_deal_driverRunCity, shipper_sendGoodsMobile,car_deal_call; 
	ImageView car_deal_carPhoto;
	ImageView car_deal_carPhoto2;    //司机头像
	RelativeLayout car_deal_back,location_img;
	ImageView car_isAuth;  //是否认证
	LinearLayout layout_car_deal_carPhoto,locationTime_lin;

	
	/**
	 * Null when the Intent lacks the extra; onCreate then leaves every view at its layout default,
	 * and the call handler checks for this.
	 */
	private NearCars.PlatformCars pcar;
	/**
	 * Set either synchronously from a drawable or inside the download listener, so it stays null
	 * until a bitmap arrives; onClick then shows phone_card_big instead.
	 */
	private Bitmap CarBm;
	private Bitmap photoBm;
	/**
	 * Starts empty, so tapping location_img does nothing when no vehicle or link was supplied.
	 */
	String positionUrl="";   //最近位置链接
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_platform_car_deal);
		LocationApplication application = (LocationApplication) getApplication();
		application.addActivity(PlatformCarDealActivity.this);
		// Must run before any field below is filled, because every view reference is null until
		// initview assigns it.
		initview();
		// 进行车辆的显示信息
		pcar = (NearCars.PlatformCars) this.getIntent().getSerializableExtra(
				"PlatformCarDeal");
		if (pcar != null) {
			//最近位置
			positionUrl=pcar.getLocationUrl();
			
			// 姓名
			car_deal_vipRealName.setText(pcar.getDriver());
			// 身份证号
			String id=pcar.getIdcardNo();
			// Rejects null, empty and the literal text "null"; for example, an ID of "null" shows
			// the unverified label.
			if(id!=null&&!"".equals(id)&&!"null".equals(id)){
				car_deal_idcardNo.setText(id);
			}else{
				car_deal_idcardNo.setText("未实名认证");
			}
			// 驾驶证号
			car_deal_drivingLicense.setText(pcar.getDrivingLicensePhoto());
			// 车牌号
			car_deal_carNo.setText(pcar.getCarNo());
			// 车型
			String type=pcar.getCarTypeName();
			if(type!=null&&!"".equals(type)){
				car_deal_carTypeName.setText(type);
			}else{
				car_deal_carTypeName.setText("车型不详");
			}
			// 车长
			String lenght=pcar.getCarLengthName();
			if(lenght!=null&&!"".equals(lenght)){
				car_deal_carLength.setText(lenght);
			}else{
				car_deal_carLength.setText("车长不详");
			}
			// 载重
			String weight=BaseDataUtils.setInfoToPoint(pcar.getLoadWeight(), "载重不详", "吨");
			car_deal_loadWeight.setText(weight);
			// 车辆最近位置
			if(pcar.getLocationName()!=null && !"未开启定位".equals(pcar.getLocationName()) && !"".equals(pcar.getLocationName())){
				shipper_carNo.setText(pcar.getLocationName());
				//最近位置时间
				String time=DateUtils.daysBetween(pcar.getLocateTime());
					// A blank result from daysBetween hides the whole time row rather than showing
					// an empty value.
					if(time!=null&&!"".equals(time)){
						car_deal_locationTime.setText(time);
					}else{
						locationTime_lin.setVisibility(View.GONE);
					}
				location_img.setVisibility(View.VISIBLE);
			}else{
				shipper_carNo.setText("未开启定位");
				locationTime_lin.setVisibility(View.GONE);
			}
			// 跑车城市
			if (pcar.getDriverRunCityName() != null
					&& !"".equals(pcar.getDriverRunCityName())) {
				car_deal_driverRunCity.setText(pcar.getDriverRunCityName());
			} else {
				car_deal_driverRunCity.setText("无");
			}
			// 司机备注
			if(pcar.getResume()!=null&&!"".equals(pcar.getResume())){
				shipper_sendGoodsMobile.setText(pcar.getResume());
			}else{
				shipper_sendGoodsMobile.setText("无");
			}
			// 是否认证
			String isAuth = pcar.getIsAuth();
			// Only "1" and "0" change the badge; any other value, or null, leaves it at the
			// layout's default visibility.
			if (isAuth != null) {
				if ("1".equals(isAuth)) {
					car_isAuth.setVisibility(View.VISIBLE);
				} else if ("0".equals(isAuth)) {
					car_isAuth.setVisibility(View.GONE);
				}

			}
			// 车辆照片和司机头像
			//车辆照片id
			String carid=pcar.getCarPhoto();
			// Same triple check as the ID card. A usable photo id is fetched with the file id and
			// the phone_card drawable passed to the helper; otherwise the image is picked by car
			// type code.
			if(carid!=null&&!"".equals(carid)&&!"null".equals(carid)){
                String url = "http://files.example/freight-shipper/base/server/downLoad.do?id="
						+ carid +"&accessToken=";
				HttpUtilsManager.instance(this).httpToImageAndToken(url,carid,
						R.drawable.phone_card, new HttpUtilsManager.OnBitmapDataListener() {
							@Override
							public void getBitmap(Bitmap bitmap) {
								car_deal_carPhoto.setImageBitmap(bitmap);
								CarBm=bitmap;
							}
						});
			}else{
				//车辆照片						 	
				int resources =ImageResourceUtils.setCarImage(pcar.getCarTypeCode());
			    // The same resource is decoded into CarBm so the enlarged popup matches the
			    // thumbnail.
			    CarBm=BitmapFactory.decodeResource(getResources(),resources);
				car_deal_carPhoto.setImageResource(resources);
			}
			
			//司机头像id
			String photoid=pcar.getUserPhoto();
			if(photoid!=null&&!"".equals(photoid)&&!"null".equals(photoid)){
				String url = "http://files.example/freight-shipper/base/server/downLoad.do?id="
						+ photoid + "&accessToken=";
				HttpUtilsManager.instance(PlatformCarDealActivity.this).httpToImageAndToken(
						url,photoid, R.drawable.phone_card,
						new HttpUtilsManager.OnBitmapDataListener() {
							@Override
							public void getBitmap(Bitmap bitmap) {
								car_deal_carPhoto2.setImageBitmap(bitmap);
								photoBm=bitmap;
							}
						});
			}else{
			    // The default avatar is also decoded into photoBm so the enlarged view has a
			    // bitmap without a download.
			    photoBm=BitmapFactory.decodeResource(getResources(), R.drawable.goodstocar);
				car_deal_carPhoto2
						.setImageResource(R.drawable.goodstocar);
			}
		}
		// Listeners are attached even when pcar is null; each handler checks its own data before
		// acting.
		car_deal_back.setOnClickListener(this);
		car_deal_call.setOnClickListener(this);
		car_deal_carPhoto.setOnClickListener(this);
		car_deal_carPhoto2.setOnClickListener(this);
		location_img.setOnClickListener(this);
	}

	private void initview() {
		car_deal_vipRealName = (TextView) this
				.findViewById(R.id.car_deal_vipRealName);
		car_deal_idcardNo = (TextView) this.findViewById(R.id.car_deal_idcardNo);
		car_deal_drivingLicense = (TextView) this
				.findViewById(R.id.car_deal_drivingLicense);
		car_deal_carNo = (TextView) this.findViewById(R.id.car_deal_carNo);
		car_deal_carTypeName = (TextView) this
				.findViewById(R.id.car_deal_carTypeName);
		car_deal_carLength = (TextView) this
				.findViewById(R.id.car_deal_carLength);
		car_deal_loadWeight= (TextView) this
				.findViewById(R.id.car_deal_loadWeight);
		shipper_carNo = (TextView) this.findViewById(R.id.shipper_carNo);
		car_deal_locationTime=(TextView) this .findViewById(R.id.car_deal_locationTime);
		car_deal_driverRunCity = (TextView) this
				.findViewById(R.id.car_deal_driverRunCity);
		shipper_sendGoodsMobile = (TextView) this
				.findViewById(R.id.shipper_sendGoodsMobile);
		car_deal_call = (TextView) this.findViewById(R.id.car_deal_call);
		car_deal_carPhoto=(ImageView) this.findViewById(R.id.car_deal_carPhoto);
		car_deal_carPhoto2=(ImageView) this.findViewById(R.id.car_deal_carPhoto2);
		car_deal_back=(RelativeLayout) this.findViewById(R.id.car_deal_back);
		car_isAuth=(ImageView) this.findViewById(R.id.car_isAuth);
		layout_car_deal_carPhoto=(LinearLayout) this.findViewById(R.id.layout_car_deal_carPhoto);
		location_img=(RelativeLayout) this.findViewById(R.id.location_img);
		locationTime_lin=(LinearLayout) this.findViewById(R.id.locationTime_lin);
	}
	


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_deal_back:
			//返回
			finish();
			break;
		case R.id.car_deal_call:  //电话联系
			// Guards against a missing vehicle; a null or empty number simply shows no dialog.
			String phone=pcar!=null?pcar.getDriverPhone():null;
			if(phone!=null&&!"".equals(phone)){
				DialogHint.showMobileDialog(PlatformCarDealActivity.this, phone);
			}
			break;
		case R.id.car_deal_carPhoto:  //车辆照片大图
			// The popup is anchored to the tapped thumbnail and returns the PhotoView that
			// receives the full image.
			PhotoView photoView=PopupWindowManager.instance(PlatformCarDealActivity.this).ImagePopupWindow(car_deal_carPhoto);
			if(CarBm==null){
				photoView.setImageResource(R.drawable.phone_card_big);
			}else{
				photoView.setImageBitmap(CarBm);
			}
			break;
		case R.id.car_deal_carPhoto2:  //车主照片大图
			PhotoView photoView2=PopupWindowManager.instance(PlatformCarDealActivity.this).ImagePopupWindow(car_deal_carPhoto2);
			if(photoBm==null){
				photoView2.setImageResource(R.drawable.phone_card_big);
			}else{
				photoView2.setImageBitmap(photoBm);
			}
			break;
		case R.id.location_img:  //查询位置
			 // The same null, empty and "null" filter as the ID card, so a stored "null" link
			 // opens nothing.
			 if(positionUrl!=null &&!"".equals(positionUrl)&&!"null".equals(positionUrl)){
			  BaseDataUtils.openWeb(PlatformCarDealActivity.this, "最近位置", positionUrl , false, true);
			 }
		}
	}
}
