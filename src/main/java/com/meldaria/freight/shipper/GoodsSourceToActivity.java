/*
 * Shows the detail screen for one freight listing, filled either from a full goods record passed
 * in a nested bundle or from a saved favorite record, and lets the user share it, call the
 * contact, enlarge the poster's photo, file a complaint and toggle the favorite. onCreate reads
 * the intent, calls findView to bind the widgets, fills them from whichever record is present,
 * then calls bindingListener, and onClick routes each tap. favorite and cancelFavorite share
 * isLoading, isFavorte and favoriteId, and each success broadcasts the change with the list
 * position so the calling list can refresh its row.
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
import com.meldaria.freight.shipper.vo.FavoriteGoodsVo;
import com.meldaria.freight.shipper.vo.GoodsVo;

import java.util.HashMap;

/**
 * 货源详情界面
 *
 */
public class GoodsSourceToActivity extends AsppActivity implements View.OnClickListener{
	private TextView source_from, source_to,source_info,source_linkMan,
	source_phone,source_landline,source_enterpriseName,source_publishTime,source_phone2,source_call,complain;
	private RelativeLayout source_back,source_share,source_favorite; 
	private LinearLayout source_phone2_layout,source_landline_layout;
	private ImageView source_userPhoto,source_favorite_icon,source_isAuth;
	private GoodsVo.Goods goods;
	/**
	 * infoContent starts as the listing description and is later extended into the share text;
	 * phone is the number handed to the call dialog.
	 */
	private String infoContent="",goodsId="",phone="",favoriteId="";
	private FavoriteGoodsVo.FavoriteGood favoriteGood;
	/**
	 * isFavorte decides which request a favorite tap sends; isLoading turns away a second favorite
	 * or cancel request while one is still pending.
	 */
	private boolean isFavorte,isLoading;
	/**
	 * Bitmap shown in the enlarged photo popup; it stays null until a remote photo arrives, and
	 * the popup then shows a placeholder.
	 */
	private Bitmap photoBitmap;
	/**
	 * Stays -1 when the bundle carries no position; it is passed along in every broadcast.
	 */
	private int position=-1;//刷新操作用到
	private boolean isComplain;
	/**
	 * onActivityResult compares the returned result code, not the request code, with this value.
	 */
	private final int COMPLAINREQUESTCODE=200;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sourcegoods2);
		// The goods record comes inside a bundle under "goods", while the favorite record is a
		// direct serializable extra; when no goods record is found, the else branch below reads
		// the favorite record.
		Bundle data = getIntent().getBundleExtra("goods");
		if(data!=null){
			goods=(GoodsVo.Goods) data.get("goods");
			position=data.getInt("position", -1);
		}
		favoriteGood=(FavoriteGoodsVo.FavoriteGood) getIntent().getSerializableExtra("favorite");
		//初始化控件
		findView();
		//判断填充数据
		if(goods!=null){
			//查看的是货源，要给分享和投诉的用户信息
			source_share.setVisibility(View.VISIBLE);
			goodsId=goods.getGoodsSourceId();
			favoriteId=goods.getFavoriteId();
			String complainState=goods.getIsComplain();
			// "0" means not yet complained, "1" already complained, "2" hides the button; any
			// other value leaves the button as laid out with isComplain false.
			if("0".equals(complainState)){
				complain.setText(" 投诉");
				complain.setBackgroundResource(R.drawable.complain_round_1);
				isComplain=false;
			}else if("1".equals(complainState)){
				complain.setText(" 已投诉");
				complain.setBackgroundResource(R.drawable.complain_round_2);
				isComplain=true;
			}else if("2".equals(complainState)){
				complain.setVisibility(View.GONE);
			}
			//是否收藏了
			if(favoriteId==null||"".equals(favoriteId)||"null".equals(favoriteId)){
				isFavorte=false;
			}else{
				isFavorte=true;
			}
			if(isFavorte){
				source_favorite_icon.setImageResource(R.drawable.btn_collect_c);
			}else{
				source_favorite_icon.setImageResource(R.drawable.btn_collect);
			}
			String isAuth=goods.getIsAuth();
			if("1".equals(isAuth)){//已认证的用户
				source_isAuth.setVisibility(View.VISIBLE);
			}
			// Only the two place fields go through isNull; the other fields are shown as received.
			source_from.setText(isNull(goods.getFromPlace()));
			source_to.setText(isNull(goods.getToPlace()));
			infoContent=goods.getInfoContent();
			source_info.setText(infoContent);
			// The second mobile is used only when the first is null or empty; the literal text
			// "null" is kept as the phone.
			phone=goods.getLinkMobile1();
			if(phone==null||"".equals(phone)){
				phone=goods.getLinkMobile2();
			}
			// The contact suffix is appended after source_info has been set, so it appears only in
			// the shared text and not on screen.
			infoContent=infoContent+" 联系人："+goods.getLinkMan()+" "+phone
					+"。http://www.freight-app.example【货运通】";
			source_linkMan.setText(goods.getLinkMan());
			source_phone.setText(goods.getLinkMobile1());
			// The second mobile and landline rows appear only for a value that is not null, empty
			// or "null".
			if(goods.getLinkMobile2()!=null&&!"null".equals(goods.getLinkMobile2())&&!"".equals(goods.getLinkMobile2())){
				source_phone2_layout.setVisibility(View.VISIBLE);
				source_phone2.setText(goods.getLinkMobile2());
			}
			if(goods.getLinkPhone()!=null&&!"null".equals(goods.getLinkPhone())&&!"".equals(goods.getLinkPhone())){
				source_landline_layout.setVisibility(View.VISIBLE);
				source_landline.setText(goods.getLinkPhone());
			}
			source_enterpriseName.setText(goods.getEnterpriseName());
			source_publishTime.setText(DateUtils.daysBetween(goods.getPublishTime()));
			//加载图片
			String photoId=goods.getUserPhoto();
			// The photo is fetched by id with a placeholder drawable; the callback sets both the
			// view and photoBitmap, so until it fires the enlarged view falls back to its own
			// placeholder.
			if(photoId!=null&&!"".equals(photoId)){
				String imageUrl="http://www.freight-app.example/freight-shipper/base/server/downLoad.do?id="+photoId+"&accessToken=";
				HttpUtilsManager.instance(this).httpToImageAndToken(imageUrl, photoId, R.drawable.phone_card, 
						new HttpUtilsManager.OnBitmapDataListener() {
							@Override
							public void getBitmap(Bitmap data) {
								source_userPhoto.setImageBitmap(data);
								photoBitmap=data;
							}
				});
			}else{
				// The default image is also decoded into photoBitmap so the enlarged popup matches
				// the small one.
				photoBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.goodstocar);
				source_userPhoto.setImageResource(R.drawable.goodstocar);
			}
		}else{
			//查看的是收藏的货源，没有用户信息，就不给分享和投诉了
			goodsId=favoriteGood.getGoodsSourceId();
			favoriteId=favoriteGood.getFavoriteId();
			//是否收藏了
			if(favoriteId==null||"".equals(favoriteId)||"null".equals(favoriteId)){
				isFavorte=false;
			}else{
				isFavorte=true;
			}
			if(isFavorte){
				source_favorite_icon.setImageResource(R.drawable.btn_collect_c);
			}else{
				source_favorite_icon.setImageResource(R.drawable.btn_collect);
			}
			String isAuth=favoriteGood.getIsAuth();
			if("1".equals(isAuth)){//已认证的用户
				source_isAuth.setVisibility(View.VISIBLE);
			}
			source_from.setText(favoriteGood.getFromPlace());
			source_to.setText(favoriteGood.getToPlace());
			source_info.setText(favoriteGood.getInfoContent());
			source_linkMan.setText(favoriteGood.getLinkMan());
			phone=favoriteGood.getLinkMobile1();
			source_phone.setText(phone);
			if(favoriteGood.getLinkMobile2()!=null&&!"null".equals(favoriteGood.getLinkMobile2())&&!"".equals(favoriteGood.getLinkMobile2())){
				source_phone2_layout.setVisibility(View.VISIBLE);
				source_phone2.setText(favoriteGood.getLinkMobile2());
			}
			if(favoriteGood.getLinkPhone()!=null&&!"null".equals(favoriteGood.getLinkPhone())&&!"".equals(favoriteGood.getLinkPhone())){
				source_landline_layout.setVisibility(View.VISIBLE);
				source_landline.setText(favoriteGood.getLinkPhone());
			}
			source_enterpriseName.setText(favoriteGood.getEnterpriseName());
			source_publishTime.setText(DateUtils.daysBetween(favoriteGood.getPublishTime()));
			
			source_userPhoto.setVisibility(View.GONE);
		}
		//绑定监听器
		bindingListener();
	}
	/**
	 * Must run before any widget is filled, since every view field is null until it is looked up
	 * here.
	 */
	private void findView(){
		source_phone2_layout = (LinearLayout) findViewById(R.id.source_phone2_layout);
		source_landline_layout = (LinearLayout) findViewById(R.id.source_landline_layout);
		source_from = (TextView) findViewById(R.id.source_from);
		source_to = (TextView) findViewById(R.id.source_to);
		source_info = (TextView) findViewById(R.id.source_info);
		source_linkMan = (TextView) findViewById(R.id.source_linkMan);
		source_phone = (TextView) findViewById(R.id.source_phone);
		source_phone2 = (TextView) findViewById(R.id.source_phone2);
		source_landline = (TextView) findViewById(R.id.source_landline);
		source_enterpriseName = (TextView) findViewById(R.id.source_enterpriseName);
		source_publishTime = (TextView) findViewById(R.id.source_publishTime);
		source_back = (RelativeLayout) findViewById(R.id.source_back);
		source_share = (RelativeLayout) findViewById(R.id.source_share);
		source_favorite = (RelativeLayout) findViewById(R.id.source_favorite);
		source_isAuth = (ImageView) findViewById(R.id.source_isAuth);
		source_favorite_icon = (ImageView) findViewById(R.id.source_favorite_icon);
		source_userPhoto=(ImageView) findViewById(R.id.source_userPhoto);
		source_call=(TextView) findViewById(R.id.source_call);
		complain = (TextView) findViewById(R.id.complain);
	}
	/**
	 * Runs after the fields are filled; the complaint listener is attached only for a goods record
	 * because the complaint case in onClick reads goods.
	 */
	private void bindingListener(){
		source_share.setOnClickListener(this);
		source_back.setOnClickListener(this);
		source_call.setOnClickListener(this);
		source_favorite.setOnClickListener(this);
		source_userPhoto.setOnClickListener(this);
		if(goods!=null){
			complain.setOnClickListener(this);
		}else{
			complain.setVisibility(View.GONE);
		}
	}
	/**
	 * Turns null or the text "null" into an empty string and returns any other value unchanged,
	 * e.g. "null" gives "" and "Wuhan" stays "Wuhan".
	 */
	private String isNull(String data){
		return data==null||"null".equals(data)?"":data;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The complaint screen must finish with result code 200 for the button to switch to the
		// complained state; the broadcast then carries position so the list can mark the same row.
		if(resultCode==COMPLAINREQUESTCODE){
			complain.setText("已投诉");
			complain.setBackgroundResource(R.drawable.complain_round_2);
			isComplain=true;
			Intent intent=new Intent();
			intent.setAction("com.lzz.complain.success");
			intent.putExtra("position", position);
			sendBroadcast(intent);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.source_share://分享商户信息
			// Shares infoContent as built in onCreate; the favorite path never extends it, but
			// that path keeps the share button hidden.
			SharePopupWindow.instance(this).openShareWindow(source_share, infoContent);
			break;
		case R.id.source_back://返回
			finish();
			break;
		case R.id.source_call://联系商户
			DialogHint.showMobileDialog(this,phone);
			break;
		case R.id.source_favorite://收藏
			// A user who is not logged in is sent to the login screen with the finish flag, and
			// the favorite state is left untouched.
			if (!BaseDataUtils.isLogin(this)) {
				Intent intent=new Intent(this,LoginActivity.class);
				intent.putExtra("finish", true);
				startActivity(intent);
				return;
			}
			if(isFavorte){
				cancelFavorite();//取消收藏
			}else{
				favorite();//收藏
			}
			break;
		case R.id.source_userPhoto:
			PhotoView photoView=PopupWindowManager.instance(this).ImagePopupWindow(source_userPhoto);
			// Null means the remote photo has not arrived yet, so the large placeholder is shown.
			if(photoBitmap==null){
				photoView.setImageResource(R.drawable.phone_card_big);
			}else{
				photoView.setImageBitmap(photoBitmap);
			}
			break;
		case R.id.complain:
			// Once complained, further taps only show a toast and open nothing.
			if(isComplain){
				ToastManager.makeText(this, "对不起,请不要重复投诉", 3).show();
				return;
			}
			// The complaint screen gets the listing id, poster photo id, contact name and
			// enterprise name, with infoType "1" as in the favorite requests.
			Intent intent=new Intent(this,ComplainActivity.class);
			String headImgId=goods.getUserPhoto();
			String name=goods.getLinkMan();
			String infoId=goods.getGoodsSourceId();
			String enterpriseName=goods.getEnterpriseName();
			intent.putExtra("infoId", infoId);
			intent.putExtra("headImgId", headImgId);
			intent.putExtra("name", name);
			intent.putExtra("phone", enterpriseName);
			intent.putExtra("infoType", "1");
			startActivityForResult(intent,COMPLAINREQUESTCODE);
			break;
		}	
	}
	//调用服务器接口进行收藏货源
	private void favorite(){
		// The flag is set before the request and cleared in the callback, so taps in between only
		// show a toast.
		if(isLoading){
			ToastManager.makeText(this, "收藏中，请稍后重试！", 3).show();
			return;
		}
		isLoading=true;
		String url="http://www.freight-app.example/freight-shipper/user/favorite/favoriteInfo.do";
		HashMap<String,String> params=new HashMap<String, String>();
		params.put("userId", BaseDataUtils.getUserId(this));
		params.put("loginUserName", BaseDataUtils.getUserName(this));
		params.put("infoType", "1");
		params.put("infoId", goodsId);
		
		// flag false means the request failed; an empty result gives a generic toast, otherwise
		// the result text itself is shown as the message.
		HttpUtilsManager.instance().httpToPost(url, params , new HttpUtilsManager.OnDataListener() {
			@Override
			public void getValue(boolean flag, String result) {
				if(!flag){//连接服务器失败
					if("".equals(result)){
						ToastManager.makeText(GoodsSourceToActivity.this, "收藏失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}else{
						ToastManager.makeText(GoodsSourceToActivity.this, result, Toast.LENGTH_SHORT).show();
					}
				}else{//连接服务器成功
					Gson gson=new Gson();
					BackVo back=gson.fromJson(result, BackVo.class);
					// Only a parsed reply whose code is exactly "0" counts as success; an empty
					// body parses to null and is treated as failure.
					if(back==null||"".equals(back.getCode())||!"0".equals(back.getCode())){
						ToastManager.makeText(GoodsSourceToActivity.this, "收藏失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}else{
						ToastManager.makeText(GoodsSourceToActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
						// Keeps the id the server assigns so a later cancelFavorite sends it.
						GoodsSourceToActivity.this.favoriteId=back.getFavoriteId();
						source_favorite_icon.setImageResource(R.drawable.btn_collect_c);
						isFavorte=true;
                        // addOrdele "1" marks an added favorite and "2" a removed one; receivers
                        // use position to find the row.
                        Intent intent=new Intent();//添加广播
                        intent.setAction("com.lzz.favorite.success");
                        intent.putExtra("addOrdele", "1");
                        intent.putExtra("position", position);
                        intent.putExtra("favoriteId", favoriteId);
                        sendBroadcast(intent);
					}
				}
				// Cleared on every callback path, success or failure, so the next tap can send a
				// request.
				isLoading=false;
			}
		});
	}
	//调用服务器接口进行取消收藏
	private void cancelFavorite(){
		if(isLoading){
			ToastManager.makeText(this, "取消收藏中，请稍后重试！", 3).show();
			return;
		}
		isLoading=true;
		// The cancel request is a GET that sends the user id and the current favoriteId as query
		// values.
		String url="http://www.freight-app.example/freight-shipper/user/favorite/cancelFavorite.do?userId="+
				BaseDataUtils.getUserId(this)+"&favoriteId="+favoriteId;
		HttpUtilsManager.instance().httpToGet(url, new HttpUtilsManager.OnDataListener() {
			@Override
			public void getValue(boolean flag, String result) {
				if(!flag){//连接服务器失败
					if("".equals(result)){
						ToastManager.makeText(GoodsSourceToActivity.this, "取消收藏失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}else{
						ToastManager.makeText(GoodsSourceToActivity.this, result, Toast.LENGTH_SHORT).show();
					}
				}else{//连接服务器成功
					Gson gson=new Gson();
					BackVo back=gson.fromJson(result, BackVo.class);
					if(back==null||"".equals(back.getCode())||!"0".equals(back.getCode())){
						ToastManager.makeText(GoodsSourceToActivity.this, "取消收藏失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}else{
						ToastManager.makeText(GoodsSourceToActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
						// The favoriteId field keeps its old value here; only the broadcast
						// carries an empty id.
						source_favorite_icon.setImageResource(R.drawable.btn_collect);
						isFavorte=false;
	                    Intent intent=new Intent();//添加广播
	                    intent.setAction("com.lzz.favorite.success");
	                    intent.putExtra("addOrdele", "2");
	                    intent.putExtra("position", position);
	                    intent.putExtra("favoriteId", "");
	                    sendBroadcast(intent);
					}
				}
				// Reset on both outcomes, mirroring favorite().
				isLoading=false;
			}
		});
	}
}
