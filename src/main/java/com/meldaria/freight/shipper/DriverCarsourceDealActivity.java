/*
 * Shows one driver's vehicle offer, filled either from a CarSource.Source in the "carSource"
 * bundle or, when that is absent, from a FavoriteCarsourceVo.Favoritecar passed as "favorite".
 * onCreate binds the views through initview, copies the chosen object's fields into them, and
 * loads car and driver photos in the background into bitmap fields that the zoom popups reuse.
 * onClick handles back, share, complaint, favorite toggling, calling and the location link.
 * Favorite toggling shares the fid and isLoading fields with its request callbacks and broadcasts
 * the new favorite id with the list position so the previous screen can update its row.
 */
package com.meldaria.freight.shipper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import uk.co.senab.photoview.PhotoView;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.DateUtils;
import com.meldaria.freight.shipper.utlis.DialogHint;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ImageResourceUtils;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.PopupWindowManager;
import com.meldaria.freight.shipper.view.SharePopupWindow;
import com.meldaria.freight.shipper.vo.BackVo;
import com.meldaria.freight.shipper.vo.CarSource;
import com.meldaria.freight.shipper.vo.FavoriteCarsourceVo;

import java.util.HashMap;

public class DriverCarsourceDealActivity extends AsppActivity implements View.OnClickListener {
	/**
	 * Listing from the list screen; when non-null it decides the display and enables the complaint
	 * button, whose click handler reads its fields.
	 */
	private CarSource.Source s;
	/**
	 * Used only when s is null, since onCreate checks s first.
	 */
	private FavoriteCarsourceVo.Favoritecar favoritecar;
	TextView tv_backcar_start;
	TextView tv_backcar_end;
	TextView car_deal_vipRealName;
	TextView car_deal_drivAge;
	TextView car_deal_idcardNo;
	TextView car_deal_drivingLicense;
	TextView car_deal_carNo;
	TextView car_deal_carTypeName;
	TextView car_deal_carLength;
	TextView car_deal_loadWeight;
	TextView shipper_carNo;
	TextView car_deal_locationTime;
	TextView car_deal_mark;
	TextView car_deal_call;
	TextView car_deal_backDate;
	ImageView car_deal_carPhoto;
	ImageView car_deal_userPhoto;
	ImageView drivercarsource_collect;
	LinearLayout photo_layout_1;
	LinearLayout photo_layout_2;
	LinearLayout addbackcar_back;
	LinearLayout lin_age;
	LinearLayout shipper_backDate_layout;
	LinearLayout car_deal_locationTime_layout;
	RelativeLayout drivercarsource_collect_layout;
	RelativeLayout location_img_rel;
	RelativeLayout source_share;
	ImageView location_img;
	ImageView car_isAuth;
	TextView complain;
	/**
	 * Favorite id for this listing; a value that is not null, empty or the text "null" means
	 * favorited, and the collect click chooses cancel or add from it. It is updated after each
	 * successful request so the next click toggles the other way.
	 */
	private String fid = "";
	/**
	 * Listing id sent as infoId when adding a favorite.
	 */
	private String goodsId = "";
	/**
	 * Text handed to the share window; only the Source branch fills it, so a favorite opened
	 * without a Source shares an empty string.
	 */
	private String infoContent = "";
	/**
	 * Blocks a second favorite request while one is pending; the request callbacks clear it
	 * whatever the outcome.
	 */
	private boolean isLoading;
	private boolean isComplain;//是否已投诉
 
	//用来接收过来的下标值
	private int position = -1;

	/**
	 * Request code for the complaint screen; onActivityResult treats a result code equal to this
	 * value as a completed complaint.
	 */
	private final int COMPLAINREQUESTCODE = 200;
	/**
	 * Bitmap for the zoom popup; stays null until the download callback runs, and the popup then
	 * shows a placeholder.
	 */
	private Bitmap carPhotoBitmap;
	private Bitmap userPhotoBitmap;
	/**
	 * Link opened by the location click; it is ignored when null, empty or the text "null".
	 */
	String positionUrl = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_carsource_deal);
		// The bundle is optional; without it s stays null and position stays -1, which is what the
		// broadcasts then carry.
		Bundle b = getIntent().getBundleExtra("carSource");
		if(b!=null){
			s = (CarSource.Source) b.get("deal");		
			position = b.getInt("position", -1);
		}
		favoritecar = (FavoriteCarsourceVo.Favoritecar) getIntent().getSerializableExtra("favorite");
		// Must run before any setText below, because every view field is null until initview finds
		// it.
		initview();
		if (s != null) {
  			// "1" marks an earlier complaint: the button is restyled here and onClick refuses a
  			// second one.
  			isComplain = "1".equals(s.getIsComplain());
			if(isComplain){
				complain.setText(" 已投诉");
				complain.setBackgroundResource(R.drawable.complain_round_2);
			}
			source_share.setVisibility(View.VISIBLE);
 			goodsId = s.getCarSourceId();
			positionUrl  = s.getPositionUrl();
			tv_backcar_start.setText(s.getFromPlace());
			tv_backcar_end.setText(s.getToPlace());
			car_deal_vipRealName.setText(s.getPublishUserName());
 			s.getDriving();
 			// A listing has no driving age or return date to show, so both rows are hidden.
 			lin_age.setVisibility(View.GONE);
 			car_deal_idcardNo.setText(s.getUserIDNO());
			shipper_backDate_layout.setVisibility(View.GONE);
 			 
			car_deal_drivingLicense.setText(s.getDrivingLicence());
			car_deal_carNo.setText(s.getCarNo());
			car_deal_carTypeName.setText(s.getCarTypeName());
			car_deal_carLength.setText(s.getCarLengthName());

			// Weight text comes from BaseDataUtils.setInfoToPoint, given a fallback text for
			// unknown weight and a ton unit suffix.
			String weight = BaseDataUtils.setInfoToPoint(s.getLoadWeight(),"载重不详","吨");
			car_deal_loadWeight.setText(weight);

			// A null, empty or literal "no location" value all count as no location: the label
			// says so and the time row is hidden; otherwise the location icon is shown.
			if((s.getPosition()== null||"".equals(s.getPosition())||"未开启定位".equals(s.getPosition()))){
				shipper_carNo.setText("未开启定位");
				car_deal_locationTime_layout.setVisibility(View.GONE);
			}else{
				shipper_carNo.setText(s.getPosition());
				car_deal_locationTime.setText(s.getPosition());
				location_img.setVisibility(View.VISIBLE);
			}

			// The time row is filled from the position time in both cases; when there is no
			// location its row is already hidden.
			car_deal_locationTime.setText(s.getPositionTime());

			infoContent = s.getInfoContent();
			car_deal_mark.setText(infoContent);
			// The contact line is appended only after the note is shown, so the screen shows the
			// plain description while the share text carries the contact name and phone.
			infoContent += " 联系人："+s.getLinkMan()+" "+s.getLinkMobile()+"。http://www.freight.example【货运助手】";
			String isauth = s.getIsAuth();// 是否认证 1：认证
			if("1".equals(isauth)){
				car_isAuth.setVisibility(View.VISIBLE);
			}else{
				car_isAuth.setVisibility(View.GONE);
			}
			fid = s.getFavoriteId();
			// Same favorited test as onClick, so the icon matches the action the next click takes.
			if(fid != null && !"".equals(fid) && !"null".equals(fid)){
				drivercarsource_collect.setImageResource(R.drawable.btn_collect_c);
			}else{
				drivercarsource_collect.setImageResource(R.drawable.btn_collect);
			}
			String carid = s.getCarPhoto();
			// With a photo id, the image is downloaded with a placeholder and the callback keeps
			// the bitmap for the popup; without one, a default picked by car type is decoded so
			// the popup has a bitmap at once.
			if (carid != null && !"".equals(carid)) {
				//加载车头照
				String url = "http://www.freight.example/freight-shipper/base/server/downLoad.do?id="+carid+"&accessToken=";
				HttpUtilsManager.instance(this).httpToImageAndToken(url, carid, R.drawable.phone_card, new HttpUtilsManager.OnBitmapDataListener() {
					
					@Override
					public void getBitmap(Bitmap bitmap) {
						car_deal_carPhoto.setImageBitmap(bitmap);
						carPhotoBitmap = bitmap;
					}
				});
			}else{
				//只加载默认车头图片
				int carImageResId = ImageResourceUtils.setCarImage(s.getCarType());
				carPhotoBitmap = BitmapFactory.decodeResource(getResources(), carImageResId);
				car_deal_carPhoto.setImageResource(carImageResId);
			}
			
			// The driver photo follows the same pattern, with its own default image when no id is
			// given.
			String userPhotoId = s.getUserPhoto();
			if (userPhotoId != null && !"".equals(userPhotoId)) {
				//如果有司机头像
				String url = "http://www.freight.example/freight-shipper/base/server/downLoad.do?id="+userPhotoId+"&accessToken=";
				HttpUtilsManager.instance(this).httpToImageAndToken(url, userPhotoId, R.drawable.phone_card, new HttpUtilsManager.OnBitmapDataListener() {
					
					@Override
					public void getBitmap(Bitmap bitmap) {
						car_deal_userPhoto.setImageBitmap(bitmap);
						userPhotoBitmap = bitmap;
					}
				});
			}else{
				//否则使用默认图片
 				userPhotoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.goodstocar);
				car_deal_userPhoto.setImageResource(R.drawable.goodstocar);
			}

		}else if(favoritecar != null) {
			// The favorite record uses different getters for the same data, such as getLocationUrl
			// for the position link.
			goodsId = favoritecar.getCarSourceId();
			positionUrl  = favoritecar.getLocationUrl();
			tv_backcar_start.setText(favoritecar.getFromPlace());
			tv_backcar_end.setText(favoritecar.getToPlace());
			
			car_deal_vipRealName.setText(favoritecar.getPublisher());
			String age = favoritecar.getDriveAge();
			
			// An age of null, empty or "0" hides the row instead of showing zero years.
			if(age == null || "".equals(age) || "0".equals(age)){
				lin_age.setVisibility(View.GONE);
			}else{
				car_deal_drivAge.setText(age);
			}
			car_deal_idcardNo.setText(favoritecar.getIdcardNo());
			// Only whether the licence photo value is non-null is checked; its content is never
			// shown.
			if (favoritecar.getDrivingLicensePhoto() != null) {
				car_deal_drivingLicense.setText("已上传");
			} else {
				car_deal_drivingLicense.setText("未上传");
			}
			String backdate = favoritecar.getReturnBackDate();
			if(backdate == null || "".equals(backdate)){
				shipper_backDate_layout.setVisibility(View.GONE);
			}else{
				// The stored return date is formatted by DateUtils.getDateToString before display.
				car_deal_backDate.setText(DateUtils.getDateToString(backdate));
			}
			car_deal_carNo.setText(favoritecar.getCarNo());
			car_deal_carTypeName.setText(favoritecar.getCarTypeName());
			car_deal_carLength.setText(favoritecar.getCarLengthName());
			
			String weight = BaseDataUtils.setInfoToPoint(favoritecar.getLoadWeight(),"载重不详","吨");
			car_deal_loadWeight.setText(weight);
			// Here only a null or empty location name counts as missing.
			if(favoritecar.getDriverLocationName()==null||"".equals(favoritecar.getDriverLocationName())){
				shipper_carNo.setText("未开启定位");
				car_deal_locationTime_layout.setVisibility(View.GONE);
			}else{
				shipper_carNo.setText(favoritecar.getDriverLocationName());
				car_deal_locationTime.setText(favoritecar.getDriverLocationTime());
				location_img.setVisibility(View.VISIBLE);
			}

			car_deal_mark.setText(favoritecar.getInfoContent());
			String isauth = favoritecar.getIsAuth();// 是否认证 1：认证
			if("1".equals(isauth)){
				car_isAuth.setVisibility(View.VISIBLE);
			}else{
				car_isAuth.setVisibility(View.GONE);
			}
			fid = favoritecar.getFavoriteId();
			if(fid != null && !"".equals(fid) && !"null".equals(fid)){
				drivercarsource_collect.setImageResource(R.drawable.btn_collect_c);
			}else{
				drivercarsource_collect.setImageResource(R.drawable.btn_collect);
			}
			// Both photo rows are hidden for a favorite, so the photo bitmaps are never set on
			// this path.
			photo_layout_1.setVisibility(View.GONE);
			photo_layout_2.setVisibility(View.GONE);
		}

		addbackcar_back.setOnClickListener(this);
		car_deal_call.setOnClickListener(this);
		drivercarsource_collect_layout.setOnClickListener(this);
		location_img_rel.setOnClickListener(this);
		car_deal_carPhoto.setOnClickListener(this);
		car_deal_userPhoto.setOnClickListener(this);
		source_share.setOnClickListener(this);
		// Complaints need the listing's fields, so the button is wired only when s exists and
		// hidden otherwise.
		if(s!=null){
			complain.setOnClickListener(this);
		}else{
			complain.setVisibility(View.GONE);
		}
	}
	/**
	 * Looks up each view by id in the layout set by setContentView, so it must run after that
	 * call.
	 */
	private void initview() {
		tv_backcar_start = (TextView) this.findViewById(R.id.tv_backcar_start);
		tv_backcar_end = (TextView) this.findViewById(R.id.tv_backcar_end);
		car_deal_vipRealName = (TextView) this.findViewById(R.id.car_deal_vipRealName);
		car_deal_drivAge = (TextView) this.findViewById(R.id.car_deal_drivAge);
		car_deal_idcardNo = (TextView) this.findViewById(R.id.car_deal_idcardNo);
		car_deal_drivingLicense = (TextView) this.findViewById(R.id.car_deal_drivingLicense);
		car_deal_carNo = (TextView) this.findViewById(R.id.car_deal_carNo);
		car_deal_carTypeName = (TextView) this.findViewById(R.id.car_deal_carTypeName);
		car_deal_carLength = (TextView) this.findViewById(R.id.car_deal_carLength);
		car_deal_loadWeight = (TextView) this.findViewById(R.id.car_deal_loadWeight);
		shipper_carNo = (TextView) this.findViewById(R.id.shipper_carNo);
		car_deal_locationTime = (TextView) this.findViewById(R.id.car_deal_locationTime);
		car_deal_mark = (TextView) this.findViewById(R.id.car_deal_mark);
		car_deal_call = (TextView) this.findViewById(R.id.car_deal_call);
		car_deal_carPhoto = (ImageView) this.findViewById(R.id.car_deal_carPhoto);
		car_deal_userPhoto = (ImageView) this.findViewById(R.id.car_deal_userPhoto);
		drivercarsource_collect = (ImageView) this.findViewById(R.id.drivercarsource_collect);
		location_img = (ImageView) this.findViewById(R.id.location_img);
		car_isAuth = (ImageView) this.findViewById(R.id.car_isAuth);
		addbackcar_back = (LinearLayout) this.findViewById(R.id.addbackcar_back);
		photo_layout_1 = (LinearLayout) this.findViewById(R.id.photo_layout_1);
		photo_layout_2 = (LinearLayout) this.findViewById(R.id.photo_layout_2);
		lin_age = (LinearLayout) this.findViewById(R.id.lin_age);
		shipper_backDate_layout = (LinearLayout) this
				.findViewById(R.id.shipper_backDate_layout);
		car_deal_locationTime_layout = (LinearLayout) this
				.findViewById(R.id.car_deal_locationTime_layout);
		car_deal_backDate = (TextView) this
				.findViewById(R.id.car_deal_backDate);
		location_img_rel = (RelativeLayout) this
				.findViewById(R.id.location_img_rel);
		source_share = (RelativeLayout) this.findViewById(R.id.source_share);
		drivercarsource_collect_layout = (RelativeLayout) this
				.findViewById(R.id.drivercarsource_collect_layout);
		complain = (TextView) findViewById(R.id.complain);//投诉
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On success the button is restyled, repeats are blocked, and a broadcast carries the
		// position so the list can mark the same row as complained.
		if(resultCode == COMPLAINREQUESTCODE){
			complain.setText(" 已投诉");
			complain.setBackgroundResource(R.drawable.complain_round_2);
			isComplain = true;
			//发送广播到回退页面，准备改变投诉与否
			Intent intent = new Intent();
			intent.setAction("com.lzz.complain.success");
			intent.putExtra("position", position);//添加下标值
			sendBroadcast(intent);
		}
	}
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; each case ends the handler.
		switch (v.getId()) {
		case R.id.addbackcar_back:// 返回
			finish();
			break;
			//分享
		case R.id.source_share:
			SharePopupWindow.instance(this).openShareWindow(source_share, infoContent);
			break;
		case R.id.complain: {//投诉
			// Stops a second complaint before the complaint screen opens.
			if(isComplain){
				ToastManager.makeText(this, "对不起,请不要重复投诉", 3).show();
				return;
			}
			Intent intent = new Intent(this,ComplainActivity.class);
			//把数据传入到投诉界面
			String headImgId= s.getUserPhoto();
			String name= s.getLinkMan();
			String infoId = s.getCarSourceId();//信息ID
			String phone = s.getLinkMobile();
			
			intent.putExtra("infoId",infoId);
			intent.putExtra("headImgId",headImgId);
			intent.putExtra("name",name);
			intent.putExtra("phone",phone);
			intent.putExtra("infoType", "2");
			// Started for a result so onActivityResult can update the button; infoType "2" is the
			// same type the add-favorite request sends.
			startActivityForResult(intent,COMPLAINREQUESTCODE);
			break;
		}
		case R.id.drivercarsource_collect_layout:// 收藏
			// Users who are not logged in are sent to the login screen and no request is made.
			if (BaseDataUtils.isLogin(this)) {
				// An existing favorite id means this click cancels; otherwise it adds.
				if (fid != null && !"".equals(fid) && !"null".equals(fid)) {
					// Repeat taps during a pending cancel only show a toast.
					if(isLoading){
						ToastManager.makeText(this, "取消收藏中，请稍后重试！", 3).show();
						return;
					}
					isLoading = true;
					//取消收藏
					String url = "http://www.freight.example/freight-shipper/user/favorite/cancelFavorite.do?userId="+BaseDataUtils.getUserId(this)+"&favoriteId="+fid;
					HttpUtilsManager.instance().httpToGet(url, new HttpUtilsManager.OnDataListener() {
						@Override
						public void getValue(boolean flag, String value) {
							// On failure an empty value gets a generic message; any other value is
							// shown to the user as it is.
							if(!flag){
								if("".equals(value)){
									ToastManager.makeText(DriverCarsourceDealActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
								}else{
									ToastManager.makeText(DriverCarsourceDealActivity.this, value, Toast.LENGTH_SHORT).show();
								}
							}else{
								Gson gson = new Gson();
								// The reply is parsed into BackVo, and only code "0" counts as
								// success; other codes show the server's message.
								BackVo bv = gson.fromJson(value, BackVo.class);
								if(bv!=null){
									if("0".equals(bv.getCode())){
										ToastManager.makeText(DriverCarsourceDealActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
										drivercarsource_collect.setImageResource(R.drawable.btn_collect);
										// Clearing fid makes the next click add again; the
										// broadcast sends an empty favoriteId with the position so
										// the list clears its own copy.
										fid = "";

										Intent intent = new Intent();
										intent.setAction("com.lzz.carsourcefavorite.success");
										intent.putExtra("position", position);
										intent.putExtra("favoriteId", "");
										sendBroadcast(intent);
									}else{
										ToastManager.makeText(DriverCarsourceDealActivity.this, bv.getMsg(), Toast.LENGTH_SHORT).show();
									}
								}else{
									ToastManager.makeText(DriverCarsourceDealActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
								}
							}
							// Runs on every path through the callback, so a failed request does
							// not leave favoriting locked.
							isLoading = false;
						}
					});
				}else{
					if(isLoading){
						ToastManager.makeText(this, "收藏中，请稍后重试！", 3).show();
						return;
					}
					isLoading = true;
					// The add request sends the user id, info type "2", the listing id as infoId
					// and the login name.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("userId", BaseDataUtils.getUserId(this));
					map.put("infoType", "2");
					map.put("infoId", goodsId);
					map.put("loginUserName", BaseDataUtils.getUserName(this));
					HttpUtilsManager.instance().httpToPost("http://www.freight.example/freight-shipper/user/favorite/favoriteInfo.do", map, new HttpUtilsManager.OnDataListener() {
						@Override
						public void getValue(boolean flag, String value) {
							if(!flag){
								if("".equals(value)){
									ToastManager.makeText(DriverCarsourceDealActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
								}else{
									ToastManager.makeText(DriverCarsourceDealActivity.this, value, Toast.LENGTH_SHORT).show();
								}
							}else{
								Gson gson = new Gson();
								BackVo bv = gson.fromJson(value, BackVo.class);
								if(bv!=null){
									if("0".equals(bv.getCode())){
										ToastManager.makeText(DriverCarsourceDealActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
										drivercarsource_collect.setImageResource(R.drawable.btn_collect_c);
										// The new id from the reply is kept so a later click can
										// cancel with it, and it is broadcast with the position.
										fid = bv.getFavoriteId();

										Intent intent = new Intent();
										intent.setAction("com.lzz.carsourcefavorite.success");
										intent.putExtra("position", position);
										intent.putExtra("favoriteId", fid);
										sendBroadcast(intent);
									}else{
										ToastManager.makeText(DriverCarsourceDealActivity.this, bv.getMsg(), Toast.LENGTH_SHORT).show();
									}
								}else{
									ToastManager.makeText(DriverCarsourceDealActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
								}
							}
							isLoading = false;
						}
					});
				}
			} else {
				Intent intent2 = new Intent(this, LoginActivity.class);
				startActivity(intent2);
			}
			break;

		case R.id.car_deal_call: {// 联系打电话
			String phone;
			// The number comes from the listing when present, otherwise from the favorite's first
			// mobile field; an empty or null number only shows a toast.
			if (s != null) {
				phone = s.getLinkMobile();
			}else {
				phone = favoritecar.getLinkMobile1();
 			}
			if(phone!=null&&!"".equals(phone)){
				DialogHint.showMobileDialog(DriverCarsourceDealActivity.this, phone);
			}else{
				ToastManager.makeText(DriverCarsourceDealActivity.this, "联系方式为空", Toast.LENGTH_SHORT).show();
			}
			break;
		}

		case R.id.location_img_rel://汽车定位 查看最近位置
			// The link opens in the app's web page titled as the latest position; with no usable
			// link the click does nothing.
			if(positionUrl!=null&&!"".equals(positionUrl)&&!"null".equals(positionUrl)){
				BaseDataUtils.openWeb(this, "最近位置", positionUrl, false,true);
			}
			break;
		case R.id.car_deal_carPhoto:
			PhotoView imageView = PopupWindowManager.instance(DriverCarsourceDealActivity.this).ImagePopupWindow(car_deal_carPhoto);
			// A null bitmap means the download has not finished or never ran, so a large
			// placeholder is shown instead.
			if(carPhotoBitmap==null){
				imageView.setImageResource(R.drawable.phone_card_big);
			}else{
				imageView.setImageBitmap(carPhotoBitmap);
			}
			break;
		case R.id.car_deal_userPhoto:
			PhotoView imageView2 = PopupWindowManager.instance(DriverCarsourceDealActivity.this).ImagePopupWindow(car_deal_carPhoto);
			// Same fallback as the car photo, using the driver photo bitmap.
			if(userPhotoBitmap==null){
				imageView2.setImageResource(R.drawable.phone_card_big);
			}else{
				imageView2.setImageBitmap(userPhotoBitmap);
			}
			break;

		}

	}

}
