/*
 * Shows one vehicle source's details, filled from either a CarSource.Source in the "carSource"
 * bundle extra or a FavoriteCarsourceVo.Favoritecar in the "favorite" extra; the bundle source
 * wins when both are present. onCreate binds views through initview, fills them from whichever
 * object exists, and records goodsId, fid, position and the share text. onClick then handles back,
 * share, complaint, favorite add or cancel over HTTP, the photo popup and calling. fid decides
 * whether a favorite tap adds or cancels, isLoading stops overlapping favorite requests, and
 * isComplain stops a second complaint. Successful favorite and complaint results are broadcast
 * with position so a list screen can update the matching row.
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
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.PopupWindowManager;
import com.meldaria.freight.shipper.view.SharePopupWindow;
import com.meldaria.freight.shipper.vo.BackVo;
import com.meldaria.freight.shipper.vo.CarSource;
import com.meldaria.freight.shipper.vo.FavoriteCarsourceVo;

import java.util.HashMap;

/**
 * 车源详情页面
 *
 */
public class CompanyCarsourceDealActivity extends AsppActivity implements View.OnClickListener {

	
	// 顶部返回
	LinearLayout addbackcar_back;
	TextView tv_backcar_start,
	// 回程车起始地
	tv_backcar_end,
	// 回程车目的地
	car_deal_vipRealName,
	// 货主真实名字
	car_deal_idcardNo,
	// 货主身份证号
	car_deal_drivingLicense,
	// 车源介绍
	car_deal_carNo,
	// 车牌号
	car_deal_carTypeName,
	// 车型
	car_deal_carLength,
	// 车长
	car_deal_loadWeight,
	// 载重量（吨）
	car_deal_call;
	// 拨打电话
	ImageView drivercarsource_collect,
	// 收藏按钮（空心）
	car_isAuth,
	//是否认证
	car_deal_photo;
	//图片
	private Bitmap photoBitmap;
	//图片bitmap
	TextView car_deal_BackDate;
	//回程车 日期
	LinearLayout photo_layout_1,photo_layout_2;
	View photo_line;
	LinearLayout shipper_BackDate_layout;
	/**
	 * One flag covers both add and cancel, so neither request can start while the other is in
	 * flight; it is set before a request and cleared at the end of its callback.
	 */
	private boolean isLoading;// 是否正在加载(收藏,取消收藏)
	/**
	 * Only the Source path fills this, with the description plus linkman and mobile appended; on
	 * the favorite path it stays "", so sharing passes empty text.
	 */
	private String infoContent="";//车源介绍及分享信息
	/**
	 * Null, "" and the literal string "null" all mean not favorited; onClick picks add or cancel
	 * from this value and rewrites it after each successful request.
	 */
	private String fid="";//收藏Id
	/**
	 * Sent as infoId when adding a favorite.
	 */
	private String goodsId="";//车源Id
	/**
	 * Stays -1 when the bundle gives no position; it is copied unchanged into every broadcast this
	 * screen sends.
	 */
	private int position=-1;//传递位置，用于收藏之后返回操作
	private CarSource.Source s;// 车源信息
	private FavoriteCarsourceVo.Favoritecar favoritecar;//收藏车源信息
	RelativeLayout source_share,drivercarsource_collect_layout;
	// 分享
	TextView complain;
	// 投诉
	LinearLayout complain_layout;
	/**
	 * True once the source reports state "1" or after a successful complaint, after which taps
	 * only show a toast.
	 */
	private boolean isComplain;//是否已经投过诉
	/**
	 * Passed to startActivityForResult when opening the complaint screen.
	 */
	private final int COMPLAINREQUESTCODE = 200;//投诉请求码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_carsource_deal);

		//carSource为sources详情
		Bundle bundle=getIntent().getBundleExtra("carSource");
		// Without the bundle, s stays null and position stays -1, leaving favoritecar as the only
		// data source.
		if(bundle!=null){
			s=(CarSource.Source) bundle.get("deal");
			position=bundle.getInt("position", -1);
		}
		//收藏的车源详情
		favoritecar=(FavoriteCarsourceVo.Favoritecar) getIntent().getSerializableExtra("favorite");
		// All view fields are null until initview runs, so it must come before any setText or
		// listener call below.
		initview();
		if(s!=null){
			// Only "0", "1" and "2" are handled; any other value, including null, leaves the
			// complaint view as the layout defines it.
			String complainState = s.getIsComplain();
			// 0:未投诉 1:已投诉 2:不显示投诉
			if("0".equals(complainState)){
				complain.setText(" 投诉");
				complain.setBackgroundResource(R.drawable.complain_round_1);
				isComplain = false;
			}else if("1".equals(complainState)){
				complain.setText(" 已投诉");
				complain.setBackgroundResource(R.drawable.complain_round_2);
				isComplain = true;
			}else if("2".equals(complainState)){
				complain_layout.setVisibility(View.GONE);
			}
			// The share button is made visible only here, so on the favorite path it keeps its
			// layout visibility.
			source_share.setVisibility(View.VISIBLE);
			//获取车源Id
			goodsId=s.getCarSourceId();
			tv_backcar_start.setText(s.getFromPlace());
			tv_backcar_end.setText(s.getToPlace());
			car_deal_vipRealName.setText(s.getPublishUserName());
			car_deal_idcardNo.setText(s.getUserIDNO());
			// The description is displayed before contact details are appended, so the screen
			// shows only the description while the share text carries both.
			infoContent=s.getInfoContent();
			car_deal_drivingLicense.setText(infoContent);
			//添加联系人信息到分享信息
			infoContent+=" 联系人："+s.getLinkMan()+" "+s.getLinkMobile()+"。http://www.freight-app.example【货运平台】";
			car_deal_carNo.setText(s.getCarNo());
			car_deal_carTypeName.setText(s.getCarTypeName());
			car_deal_carLength.setText(s.getCarLengthName());
			//车辆吨位
			String weight=BaseDataUtils.setInfoToPoint(s.getLoadWeight(), "载重不详","吨");
			car_deal_loadWeight.setText(weight);
			//是否实名认证 （0；否；1是）
			String isauth=s.getIsAuth();
			// "1".equals is null-safe, so a missing flag hides the badge just as "0" does.
			if("1".equals(isauth)){
				car_isAuth.setVisibility(View.VISIBLE);
			}else{
				car_isAuth.setVisibility(View.GONE);
			}
			
			//添加收藏Id
			fid=s.getFavoriteId();
			//获取收藏Id
			if(fid!=null&&!"".equals(fid)&&!"null".equals(fid)){
				// A filled icon means already favorited; the same three-way empty check is
				// repeated in onClick.
				drivercarsource_collect.setImageResource(R.drawable.btn_collect_c);
			}else{
				drivercarsource_collect.setImageResource(R.drawable.btn_collect);
			}
			//获取回程车日期
			String backdate=s.getReturnBackDate();
			// This path shows the date string as received, while the favorite path formats it
			// through DateUtils.getDateToString.
			if(backdate!=null&&!"".equals(backdate)){
				car_deal_BackDate.setText(backdate);
			}else{
				shipper_BackDate_layout.setVisibility(View.GONE);
			}
			String photoId=s.getUserPhoto();
			// With a photo id, the image downloads asynchronously; photoBitmap stays null until
			// the callback fires, so a tap before then shows the large placeholder.
			if(photoId!=null&&!"".equals(photoId)){
				//获取图片地址
				String url="http://www.freight-app.example/freight-shipper/base/server/downLoad.do?id="+photoId+"&accessToken=";
				HttpUtilsManager.instance(this).httpToImageAndToken(url, photoId, R.drawable.phone_card, new HttpUtilsManager.OnBitmapDataListener() {
					@Override
					public void getBitmap(Bitmap bitmap) {
						car_deal_photo.setImageBitmap(bitmap);
						photoBitmap=bitmap;
					}
				});
				
			}else{
				// Without a photo id, the same default image is decoded into photoBitmap so the
				// popup matches the thumbnail.
				photoBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.goodstocar);
				car_deal_photo.setImageResource(R.drawable.goodstocar);
			}
			

		}else if(favoritecar!=null){
			//获取车源Id
			goodsId=favoritecar.getCarSourceId();
			// Mirrors the Source branch with different getters; it sets no complaint state, no
			// share text and no photo.
			tv_backcar_start.setText(favoritecar.getFromPlace());
			tv_backcar_end.setText(favoritecar.getToPlace());
			car_deal_vipRealName.setText(favoritecar.getPublisher());
			car_deal_idcardNo.setText(favoritecar.getIdcardNo());
			car_deal_carNo.setText(favoritecar.getCarNo());
			car_deal_carTypeName.setText(favoritecar.getCarTypeName());
			car_deal_carLength.setText(favoritecar.getCarLengthName());
			//车辆吨位
			String weight=BaseDataUtils.setInfoToPoint(favoritecar.getLoadWeight(), "载重不详","吨");
			car_deal_loadWeight.setText(weight);
			car_deal_drivingLicense.setText(favoritecar.getInfoContent());
			//是否实名认证 （0；否；1是）
			String isauth=favoritecar.getIsAuth();
			if("1".equals(isauth)){
				car_isAuth.setVisibility(View.VISIBLE);
			}else{
				car_isAuth.setVisibility(View.GONE);
			}
			
			//添加收藏Id
			fid=favoritecar.getFavoriteId();
			//获取收藏Id
			if(fid!=null&&!"".equals(fid)&&!"null".equals(fid)){
				drivercarsource_collect.setImageResource(R.drawable.btn_collect_c);
			}else{
				drivercarsource_collect.setImageResource(R.drawable.btn_collect);
			}
			//获取回程车日期
			String backdate=favoritecar.getReturnBackDate();
			if(backdate!=null&&!"".equals(backdate)){
				// Unlike the Source path, the stored date is converted through DateUtils before
				// display.
				car_deal_BackDate.setText(DateUtils.getDateToString(backdate));
			}else{
				shipper_BackDate_layout.setVisibility(View.GONE);
			}
			//收藏车源无图片信息
			photo_layout_1.setVisibility(View.GONE);
			photo_layout_2.setVisibility(View.GONE);
			photo_line.setVisibility(View.GONE);
		}
		// Listeners are attached even when neither object was supplied, in which case views keep
		// their layout text.
		addbackcar_back.setOnClickListener(this);
		car_deal_call.setOnClickListener(this);
		drivercarsource_collect_layout.setOnClickListener(this);
		source_share.setOnClickListener(this);
		car_deal_photo.setOnClickListener(this);
		// The complaint handler reads fields of s, so the listener is attached only when s exists;
		// otherwise the complaint row is hidden.
		if(s!=null)complain.setOnClickListener(this);
		else{
			complain_layout.setVisibility(View.GONE);
		}

	}

	/**
	 * 加载控件,车源投诉
	 */
	private void initview() {
		// Only looks up views from activity_company_carsource_deal; the order of lookups does not
		// matter.
		tv_backcar_start = (TextView) findViewById(R.id.tv_backcar_start);
		tv_backcar_end = (TextView) findViewById(R.id.tv_backcar_end);
		car_deal_vipRealName = (TextView) findViewById(R.id.car_deal_vipRealName);
		car_deal_idcardNo = (TextView) findViewById(R.id.car_deal_idcardNo);
		car_deal_drivingLicense = (TextView) findViewById(R.id.car_deal_drivingLicense);
		car_deal_carNo = (TextView) findViewById(R.id.car_deal_carNo);
		car_deal_carTypeName = (TextView) findViewById(R.id.car_deal_carTypeName);
		car_deal_carLength = (TextView) findViewById(R.id.car_deal_carLength);
		car_deal_loadWeight = (TextView) findViewById(R.id.car_deal_loadWeight);
		car_deal_call = (TextView) findViewById(R.id.car_deal_call);
		drivercarsource_collect = (ImageView) findViewById(R.id.drivercarsource_collect);
		addbackcar_back = (LinearLayout) findViewById(R.id.addbackcar_back);
		photo_layout_1= (LinearLayout) findViewById(R.id.photo_layout_1);
		photo_layout_2= (LinearLayout) findViewById(R.id.photo_layout_2);
		complain_layout = (LinearLayout) findViewById(R.id.complain_layout);
		car_isAuth = (ImageView) findViewById(R.id.car_isAuth);
		car_deal_photo = (ImageView) findViewById(R.id.car_deal_photo);
		car_deal_BackDate = (TextView) findViewById(R.id.car_deal_BackDate);
		photo_line= findViewById(R.id.photo_line);
		shipper_BackDate_layout = (LinearLayout) findViewById(R.id.shipper_BackDate_layout);
		source_share = (RelativeLayout) findViewById(R.id.source_share);
		drivercarsource_collect_layout = (RelativeLayout) findViewById(R.id.drivercarsource_collect_layout);
		complain = (TextView) findViewById(R.id.complain);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 200 from the complaint screen marks success; the button switches to the
		// complained state and the broadcast lets the list update the row at position.
		if(resultCode == 200){// 投诉成功
			complain.setText(" 已投诉");
			complain.setBackgroundResource(R.drawable.complain_round_2);
			isComplain = true;
			// 用于投诉成功后，用户返回列表，刷新列表，控制投诉按钮的显示
			Intent intent = new Intent();
			intent.setAction("com.lzz.complain.success");
			intent.putExtra("position", position);
			sendBroadcast(intent);
		}
	}
	
	@Override
	public void onClick(View v) {

		// Dispatches on the id of the clicked view; ids without a case fall through to default and
		// are ignored.
		switch (v.getId()) {

		case R.id.addbackcar_back:// 返回
			finish();
			break;
		case R.id.source_share:// 分享
			// 弹出分享窗口
			SharePopupWindow.instance(this).openShareWindow(source_share,infoContent);
			break;
		case R.id.complain://投诉
			// Prevents a duplicate complaint when the state is already complained, whether from
			// the initial data or from onActivityResult.
			if(isComplain){
				ToastManager.makeText(this, "对不起,请不要重复投诉", 3).show();
			}else{
				Intent intent = new Intent(this, ComplainActivity.class);
				String headImgId = s.getUserPhoto();
				String name = s.getLinkMan();
				String infoId = s.getCarSourceId();
				String phone = s.getLinkMobile();
				intent.putExtra("infoId", infoId);// 货源/车源Id
				intent.putExtra("headImgId", headImgId);// 被投诉人头像Id
				intent.putExtra("name", name);// 被投诉人姓名
				intent.putExtra("phone", phone);// 被投诉人手机号
				// "2" marks the complained item as a vehicle source, matching the infoType used
				// for favorites.
				intent.putExtra("infoType", "2");// 1货源 2车源
				// The outcome returns through onActivityResult.
				startActivityForResult(intent, COMPLAINREQUESTCODE);
			}
			break;
		case R.id.drivercarsource_collect_layout://车源收藏
			//判断是否登录
			if(BaseDataUtils.isLogin(CompanyCarsourceDealActivity.this)){
				//添加或者取消收藏
				
				if(fid!=null&&!"".equals(fid)&&!"null".equals(fid)){
					//取消收藏
					if(isLoading){
						// A second tap while a cancel request is pending only shows a toast.
						ToastManager.makeText(this, "取消收藏中，请稍后重试！", 3).show();
					}else{
						// Set before sending; the callback clears it on every outcome, including
						// errors.
						isLoading=true;
						// The cancel request identifies the favorite by the current user id and
						// fid as query parameters.
						String url="http://www.freight-app.example/freight-shipper/user/favorite/cancelFavorite.do?userId="+BaseDataUtils.getUserId(CompanyCarsourceDealActivity.this)+"&favoriteId="+fid;
						HttpUtilsManager.instance().httpToGet(url, new HttpUtilsManager.OnDataListener() {
							@Override
							public void getValue(boolean flag, String value) {
								// flag false means the request failed; an empty value gets a
								// generic message, and otherwise the returned text is shown.
								if (!flag) {
									if ("".equals(value)) {
										ToastManager.makeText(CompanyCarsourceDealActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
									} else {
										ToastManager.makeText(CompanyCarsourceDealActivity.this, value, Toast.LENGTH_SHORT).show();
									}
								} else {
									//请求成功
									Gson gson = new Gson();
									// Code "0" in the parsed BackVo means success; otherwise the
									// server's msg is shown, and a null parse result gets its own
									// failure toast.
									BackVo bv = gson.fromJson(value, BackVo.class);
									if (bv != null) {
										if ("0".equals(bv.getCode())) {
											ToastManager.makeText(CompanyCarsourceDealActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
											drivercarsource_collect.setImageResource(R.drawable.btn_collect);
											// Clearing fid makes the next tap take the add branch.
											fid="";
											//用于返回车源收藏界面修改状态 addOrdele:1:收藏 2:取消收藏  position(控制点击那一个改变)
											Intent intent = new Intent();
											intent.setAction("com.lzz.carsourcefavorite.success");
											// "2" marks a cancel, sent with an empty favoriteId so
											// the receiver can clear its stored id.
											intent.putExtra("addOrdele", "2");
											intent.putExtra("position", position);
											intent.putExtra("favoriteId", "");
											CompanyCarsourceDealActivity.this.sendBroadcast(intent);
										} else {
											ToastManager.makeText(CompanyCarsourceDealActivity.this, bv.getMsg(), Toast.LENGTH_SHORT).show();
										}
									} else {
										ToastManager.makeText(CompanyCarsourceDealActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
									}
								}
								// Runs after every branch above, so a failed request never leaves
								// the button locked.
								isLoading = false;// 取消加载
							}
						});
					}
					
				}else{
					//添加收藏
					if(isLoading){
						ToastManager.makeText(this, "收藏中，请稍后重试！", 3).show();
					}else{
						// Same guard as cancel, with the same flag.
						isLoading=true;
						
						/**
						 * userId:用户id;infoType:1货源收藏2车源收藏;infoId：货源或车源信息;loginUserName：用户名
						 */
						HashMap<String, String> map=new HashMap<String, String>();
						// The four form fields are userId, infoType "2" for a vehicle source,
						// infoId from goodsId and loginUserName.
						map.put("userId", BaseDataUtils.getUserId(CompanyCarsourceDealActivity.this));
						map.put("infoType", "2");
						map.put("infoId", goodsId);
						map.put("loginUserName", BaseDataUtils.getUserName(CompanyCarsourceDealActivity.this));
						HttpUtilsManager.instance().httpToPost("http://www.freight-app.example/freight-shipper/user/favorite/favoriteInfo.do", map, new HttpUtilsManager.OnDataListener() {
							
							@Override
							public void getValue(boolean flag, String value) {
									if (!flag) {
										if ("".equals(value)) {
											ToastManager.makeText(CompanyCarsourceDealActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
										} else {
											ToastManager.makeText(CompanyCarsourceDealActivity.this, value, Toast.LENGTH_SHORT).show();
										}
									} else {
										//请求成功
										Gson gson = new Gson();
										BackVo bv = gson.fromJson(value, BackVo.class);
										if (bv != null) {
											if ("0".equals(bv.getCode())) {
												ToastManager.makeText(CompanyCarsourceDealActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
												// On success fid takes the favoriteId returned by
												// the server, so the next tap cancels this favorite.
												drivercarsource_collect.setImageResource(R.drawable.btn_collect_c);
												//获取Id
												fid=bv.getFavoriteId();
												//用于返回车源收藏界面修改状态 addOrdele:1:收藏 2:取消收藏  position(控制点击那一个改变)
												Intent intent = new Intent();
												intent.setAction("com.lzz.carsourcefavorite.success");
												// "1" marks an add, and the new favoriteId goes with
												// it so the receiver can cancel later.
												intent.putExtra("addOrdele", "1");
												intent.putExtra("position", position);
												intent.putExtra("favoriteId", fid);
												CompanyCarsourceDealActivity.this.sendBroadcast(intent);
											} else {
												ToastManager.makeText(CompanyCarsourceDealActivity.this, bv.getMsg(), Toast.LENGTH_SHORT).show();
											}
										} else {
											ToastManager.makeText(CompanyCarsourceDealActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
										}
									}
									// Cleared after every outcome, as in the cancel path.
									isLoading = false;// 取消加载
								
							}
						});
					}
					
				}
			}else{
				//跳转到登录界面
				Intent intent = new Intent(this, LoginActivity.class);
				// A user who is not logged in is sent to login, and the favorite action is not
				// repeated afterwards.
				startActivity(intent);
			}
			
			break;
		case R.id.car_deal_photo:
			//获取图片弹窗
			PhotoView photoView = PopupWindowManager.instance(CompanyCarsourceDealActivity.this).ImagePopupWindow(car_deal_photo);
			// photoBitmap is null while a download is pending, after a failed one, or on the
			// favorite path, and the large placeholder covers these cases.
			if(photoBitmap==null){
				photoView.setImageResource(R.drawable.phone_card_big);
			}else{
				photoView.setImageBitmap(photoBitmap);
			}
			break;
		case R.id.car_deal_call:// 给车主打电话
			String phone;
			// The number comes from getLinkMobile on the source or getLinkMobile1 on the favorite.
			if(s!=null){
				phone = s.getLinkMobile();
			}else{
				phone = favoritecar.getLinkMobile1();
			}
			// Only null is rejected, so an empty string still opens the call dialog.
			if (phone != null) {
				//拨打电话
				DialogHint.showMobileDialog(this,phone);
			}else{
				ToastManager.makeText(this, "联系方式为空", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

}
