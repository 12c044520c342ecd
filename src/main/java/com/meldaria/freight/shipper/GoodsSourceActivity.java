/*
 * Displays one freight goods listing, filled from a GoodsVo.Goods in the "goods" bundle extra or,
 * when that bundle is missing, from a FavoriteGoodsVo.FavoriteGood in the "favorite" extra.
 * onCreate reads the extras, fills every view once and registers this activity as the click
 * listener; onClick then handles back, share, call, favorite, complaint and photo preview. The
 * favorite toggle shares isFavorte and favoriteId between onCreate, favorite() and
 * cancelFavorite(), and isLoading lets only one favorite request run at a time. Successful
 * complaints and favorite changes send broadcasts carrying the list position read from the bundle.
 */
package com.meldaria.freight.shipper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.meldaria.freight.shipper.view.NewlineViewGroup;
import com.meldaria.freight.shipper.view.PopupWindowManager;
import com.meldaria.freight.shipper.view.SharePopupWindow;
import com.meldaria.freight.shipper.vo.BackVo;
import com.meldaria.freight.shipper.vo.FavoriteGoodsVo;
import com.meldaria.freight.shipper.vo.GoodsVo;

import java.util.HashMap;

public class GoodsSourceActivity extends AsppActivity implements View.OnClickListener {

	private RelativeLayout source_back;
	private NewlineViewGroup source_describe;
	private NewlineViewGroup source_carType;
	private TextView source_from;
	private TextView source_to;
	private TextView source_info;
	private TextView source_publishTime;
	private TextView source_weight;
	private TextView source_volume;
	private TextView source_carLength;
	private TextView source_price;
	private TextView source_linkMan;
	private TextView source_phone;
	private TextView source_landline;
	private TextView complain;
	private RelativeLayout source_share;
	private TextView source_enterpriseName;
	private RelativeLayout source_favorite;
	private ImageView source_favorite_icon;
	private ImageView source_userPhoto;
	private TextView source_call;
	private Bitmap photoBitmap;
	private RelativeLayout phone_layout;
	private LinearLayout source_landline_layout;
	/**
	 * Text handed to the share window; in the goods path it gets the contact suffix appended, in
	 * the favorite path it stays empty.
	 */
	private String infoContent = "";
	private GoodsVo.Goods goods;
	/**
	 * Set from favoriteId in onCreate and flipped only after the server answers with code "0";
	 * onClick uses it to choose between adding and cancelling.
	 */
	private boolean isFavorte;
	private ImageView source_isAuth;
	private FavoriteGoodsVo.FavoriteGood fv;
	/**
	 * Needed by cancelFavorite to build its query; comes from the extras or from the id returned
	 * by a successful favorite().
	 */
	private String favoriteId = "";
	private String goodsId = "";
	/**
	 * Number shown and passed to the call dialog; in the goods path it falls back to the second
	 * mobile when the first is null or empty.
	 */
	private String phone = "";
	/**
	 * True once the listing has been complained about, either from the server state "1" or after
	 * ComplainActivity returns.
	 */
	private boolean isComplain;
	/**
	 * Guards favorite() and cancelFavorite() so a second tap while a request is pending only shows
	 * a toast.
	 */
	private boolean isLoading;
	/**
	 * Stays -1 when there is no "goods" bundle or it lacks "position"; it is echoed in every
	 * broadcast.
	 */
	private int position = -1;
	/**
	 * Passed as the request code to startActivityForResult, and onActivityResult compares the
	 * returned result code against this same value.
	 */
	private final int COMPLAINREQUESTCODE = 200;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sourcegoods);
		// The goods object and its list position travel inside a nested bundle, not as direct
		// extras.
		Bundle bundle = getIntent().getBundleExtra("goods");
		if (bundle != null) {
			goods = (GoodsVo.Goods) bundle.get("goods");
			position = bundle.getInt("position", -1);
		}
		// Read unconditionally, but only used when the goods bundle supplied no goods.
		fv = (FavoriteGoodsVo.FavoriteGood) this.getIntent().getSerializableExtra("favorite");
		source_landline_layout = (LinearLayout) findViewById(R.id.source_landline_layout);
		phone_layout = (RelativeLayout) findViewById(R.id.phone_layout);
		source_from = (TextView) findViewById(R.id.source_from);
		source_to = (TextView) findViewById(R.id.source_to);
		source_info = (TextView) findViewById(R.id.source_info);
		source_weight = (TextView) findViewById(R.id.source_weight);
		source_volume = (TextView) findViewById(R.id.source_volume);
		source_carLength = (TextView) findViewById(R.id.source_carLength);
		source_price = (TextView) findViewById(R.id.source_price);
		source_linkMan = (TextView) findViewById(R.id.source_linkMan);
		source_phone = (TextView) findViewById(R.id.source_phone);
		source_landline = (TextView) findViewById(R.id.source_landline);
		source_enterpriseName = (TextView) findViewById(R.id.source_enterpriseName);
		source_publishTime = (TextView) findViewById(R.id.source_publishTime);
		source_describe = (NewlineViewGroup) findViewById(R.id.source_describe);
		source_carType = (NewlineViewGroup) findViewById(R.id.source_carType);
		source_back = (RelativeLayout) findViewById(R.id.source_back);
		source_share = (RelativeLayout) findViewById(R.id.source_share);
		source_favorite = (RelativeLayout) findViewById(R.id.source_favorite);
		source_isAuth = (ImageView) findViewById(R.id.source_isAuth);
		source_favorite_icon = (ImageView) findViewById(R.id.source_favorite_icon);
		source_userPhoto = (ImageView) findViewById(R.id.source_userPhoto);
		source_call = (TextView) findViewById(R.id.source_call);
		complain = (TextView) findViewById(R.id.complain);
			
		// Goods path: full listing with share, complaint and user photo; the else path below shows
		// a reduced favorite view.
		if (goods != null) {
			source_share.setVisibility(View.VISIBLE);
			String complainState = goods.getIsComplain();
			// Complaint state "0" shows the complain button, "1" shows it as already complained,
			// "2" hides it; any other value leaves the layout default and isComplain false.
			if ("0".equals(complainState)) {
				complain.setText(" 投诉");
				complain.setBackgroundResource(R.drawable.complain_round_1);
				isComplain = false;
			} else if ("1".equals(complainState)) {
				complain.setText(" 已投诉");
				complain.setBackgroundResource(R.drawable.complain_round_2);
				isComplain = true;
			} else if ("2".equals(complainState)) {
				complain.setVisibility(View.GONE);
			}
			goodsId = goods.getGoodsSourceId();
			favoriteId = goods.getFavoriteId();
			// A favoriteId that is null, empty or the literal text "null" counts as not favorited,
			// so the icon below shows the plain star.
			if (favoriteId != null && !"".equals(favoriteId) && !"null".equals(favoriteId)) {
				isFavorte = true;
			} else {
				isFavorte = false;
			}
			if (isFavorte) {
				source_favorite_icon.setImageResource(R.drawable.btn_collect_c);
			} else {
				source_favorite_icon.setImageResource(R.drawable.btn_collect);
			}
			// isNull turns null and the literal "null" into an empty string so the places never
			// display "null".
			source_from.setText(isNull(goods.getFromPlace()));
			source_to.setText(isNull(goods.getToPlace()));
			infoContent = goods.getInfoContent();
			source_info.setText(infoContent);
			phone = goods.getLinkMobile1();
			if (phone == null || "".equals(phone)) {
				phone = goods.getLinkMobile2();
			}
	        // Appended after source_info was set, so the screen shows only the description while
	        // the shared text also carries contact name, phone and a fixed suffix.
	        infoContent +=" 联系人："+goods.getLinkMan()+" "+phone+"。http://www.freight.example【货运示例】";
			source_weight.setText(BaseDataUtils.setInfoToPoint(goods.getWeight(), "重量不详", goods.getWeightUnitName()));
			// The literal "null" is checked here because the volume may arrive as that text rather
			// than as a Java null.
			if (goods.getVolume() == null || "null".equals(goods.getVolume())) {
				source_volume.setText("体积不详");
			} else {
				source_volume.setText(BaseDataUtils.setInfoToPoint(goods.getVolume(), "体积不详", "立方"));
			}
			String carLength = goods.getCarLengthNeedName();
			if (carLength == null || "".equals(carLength)) {
				// An empty car length requirement is displayed as an unrestricted label instead of
				// a blank.
				source_carLength.setText("车长不限");
			} else {
				source_carLength.setText(carLength);
			}
			String isAuth = goods.getIsAuth();
			if ("1".equals(isAuth)) {
				source_isAuth.setVisibility(View.VISIBLE);
			}
			LayoutInflater infater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Cleared first so the option chips are only those added below.
			source_describe.removeAllViews();
			if (goods.getGoodsTypeName() != null && !"".equals(goods.getGoodsTypeName())) {
				View layoutCarTypeNeed = infater.inflate(R.layout.item_option,null);
				TextView typeName = (TextView) layoutCarTypeNeed.findViewById(R.id.option_name);
				typeName.setText(goods.getGoodsTypeName());
				source_describe.addView(layoutCarTypeNeed);
			}
			if (goods.getGoodsName() != null && !"".equals(goods.getGoodsName())) {
				View layoutCarTypeNeed = infater.inflate(R.layout.item_option,null);
				TextView goodsName = (TextView) layoutCarTypeNeed.findViewById(R.id.option_name);
				goodsName.setText(goods.getGoodsName());
				source_describe.addView(layoutCarTypeNeed);
			}
	
			source_carType.removeAllViews();
			if (goods.getCarTypeNeedName() != null && !"".equals(goods.getCarTypeNeedName())) {
				// Each comma-separated car type becomes one chip; for "A,,B" the split gives "A",
				// "" and "B", the empty entry is skipped and two chips are added.
				String[] types = goods.getCarTypeNeedName().split(",");
				for (String type : types) {
					if (type == null || "".equals(type)){
						continue;
					}
					View layoutCarTypeNeed = infater.inflate(R.layout.item_option,null);
					TextView name = (TextView) layoutCarTypeNeed.findViewById(R.id.option_name);
					name.setText(type);
					source_carType.addView(layoutCarTypeNeed);
				}
			} else {
				// With no car type requirement a single chip with the unrestricted label is shown
				// instead.
				View layoutCarTypeNeed = infater.inflate(R.layout.item_option,null);
				TextView name = (TextView) layoutCarTypeNeed.findViewById(R.id.option_name);
				name.setText("车型不限");
				source_carType.addView(layoutCarTypeNeed);
			}
	
			// A price that is null, empty or "0" shows the negotiable label; otherwise e.g. price
			// "300" with unit name "吨" becomes "300元/吨", and a unit name of "0" or empty leaves
			// just "300元".
			if (goods.getPrice() == null || "".equals(goods.getPrice())
					|| "0".equals(goods.getPrice())) {
				source_price.setText("面议");
			} else {
				String price = goods.getPrice() + "元";
				if (goods.getPriceUnitName() != null && !"".equals(goods.getPriceUnitName())
						&& !"0".equals(goods.getPriceUnitName())) {
					String Unit = "/" + goods.getPriceUnitName();
					source_price.setText(price + Unit);
				} else
					source_price.setText(price);
			}
			source_linkMan.setText(goods.getLinkMan());
			source_phone.setText(phone);
			// The landline row is made visible only when a real number is present, using the same
			// null, empty and "null" checks.
			if (goods.getLinkPhone() != null && !"null".equals(goods.getLinkPhone()) && !"".equals(goods.getLinkPhone())) {
				source_landline_layout.setVisibility(View.VISIBLE);
				source_landline.setText(goods.getLinkPhone());
			}
			source_enterpriseName.setText(goods.getEnterpriseName());
			source_publishTime.setText(DateUtils.daysBetween(goods.getPublishTime()));
			String photoId = goods.getUserPhoto();
			if (photoId != null && !"".equals(photoId)) {
				// The photo id and an empty accessToken parameter go into the download URL; the
				// manager loads it with phone_card as its placeholder drawable.
				String url = "http://www.freight.example/freight-shipper/base/server/downLoad.do?id="+photoId+"&accessToken=";
				HttpUtilsManager.instance(this).httpToImageAndToken(url, photoId,
						R.drawable.phone_card, new HttpUtilsManager.OnBitmapDataListener() {
	
							@Override
							public void getBitmap(Bitmap bitmap) {
								// The callback both shows the image and keeps the bitmap so the
								// full-size preview in onClick can reuse it.
								source_userPhoto.setImageBitmap(bitmap);
								photoBitmap = bitmap;
							}
						});
			} else {
				// Without a photo id the default picture is decoded into photoBitmap as well, so
				// the preview shows the same image.
				photoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.goodstocar);
				source_userPhoto.setImageResource(R.drawable.goodstocar);
			}
			
		} else {
			// Favorite path: the same fields come from the favorite record, but there is no
			// second-mobile fallback, both description chips are always added even if empty, and
			// the phone row is hidden.
			goodsId = fv.getGoodsSourceId();
			favoriteId = fv.getFavoriteId();
			if (favoriteId != null && !"".equals(favoriteId) && !"null".equals(favoriteId)) {
				isFavorte = true;
			} else {
				isFavorte = false;
			}
			if (isFavorte) {
				source_favorite_icon.setImageResource(R.drawable.btn_collect_c);
			} else {
				source_favorite_icon.setImageResource(R.drawable.btn_collect);
			}
			String isAuth = fv.getIsAuth();
			if ("1".equals(isAuth)) {
				source_isAuth.setVisibility(View.VISIBLE);
			}
			source_from.setText(fv.getFromPlace());
			source_to.setText(fv.getToPlace());
			source_info.setText(fv.getInfoContent());
			source_weight.setText(BaseDataUtils.setInfoToPoint(fv.getWeight(), "重量不详", fv.getWeightUnitName()));
			if (fv.getVolume() == null || "null".equals(fv.getVolume())) {
				source_volume.setText("体积不详");
			} else {
				source_volume.setText(BaseDataUtils.setInfoToPoint(fv.getVolume(), "不详", "立方"));
			}
			String carLength = fv.getCarLengthNeedName();
			if (carLength == null || "".equals(carLength)) {
				source_carLength.setText("车长不限");
			} else {
				source_carLength.setText(carLength);
			}
			LayoutInflater infater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			source_describe.removeAllViews();
			View layoutCarTypeNeed = infater.inflate(R.layout.item_option,null);
			TextView typeName = (TextView) layoutCarTypeNeed.findViewById(R.id.option_name);
			typeName.setText(fv.getGoodsTypeName());
			source_describe.addView(layoutCarTypeNeed);
			View layout = infater.inflate(R.layout.item_option,null);
			TextView goodsName = (TextView) layout.findViewById(R.id.option_name);
			goodsName.setText(fv.getGoodsName());
			source_describe.addView(layout);
	
			source_carType.removeAllViews();
			if (fv.getCarTypeNeedName() != null && !"".equals(fv.getCarTypeNeedName())) {
				String[] types = fv.getCarTypeNeedName().split(",");
				for (String type : types) {
					if (type == null || "".equals(type)){
						continue;
					}
					layoutCarTypeNeed = infater.inflate(R.layout.item_option,null);
					TextView name = (TextView) layoutCarTypeNeed.findViewById(R.id.option_name);
					name.setText(type);
					source_carType.addView(layoutCarTypeNeed);
				}
			} else {
				layoutCarTypeNeed = infater.inflate(R.layout.item_option,null);
				TextView name = (TextView) layoutCarTypeNeed.findViewById(R.id.option_name);
				name.setText("车型不限");
				source_carType.addView(layoutCarTypeNeed);
			}
	
			if (fv.getPrice() == null || "".equals(fv.getPrice())
					|| "0".equals(fv.getPrice())) {
				source_price.setText("面议");
			} else {
				String price = fv.getPrice() + "元";
				if (fv.getPriceUnitName() != null && !"".equals(fv.getPriceUnitName())
						&& !"0".equals(fv.getPriceUnitName())) {
					String Unit = "/" + fv.getPriceUnitName();
					source_price.setText(price + Unit);
				} else
					source_price.setText(price);
			}
			source_linkMan.setText(fv.getLinkMan());
			phone = fv.getLinkMobile1();
			source_phone.setText(phone);
			if (fv.getLinkPhone() != null && !"null".equals(fv.getLinkPhone()) && !"".equals(fv.getLinkPhone())) {
				source_landline_layout.setVisibility(View.VISIBLE);
				source_landline.setText(fv.getLinkPhone());
			}
			source_enterpriseName.setText(fv.getEnterpriseName());
			source_publishTime.setText(DateUtils.daysBetween(fv.getPublishTime()));
			// The phone row is hidden only in this favorite path; the goods path leaves it as the
			// layout defines it.
			phone_layout.setVisibility(View.GONE);
		}
		
		source_back.setOnClickListener(this);
		source_share.setOnClickListener(this);
		source_call.setOnClickListener(this);
		source_favorite.setOnClickListener(this);
		source_userPhoto.setOnClickListener(this);
		// The complaint handler in onClick reads goods, so it is only wired when goods exists and
		// the button is hidden otherwise.
		if (goods != null) {
			complain.setOnClickListener(this);
		} else {
			complain.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Maps null or the literal string "null" to an empty string and returns any other value
	 * unchanged.
	 */
	private String isNull(String from) {
		if (from == null || "null".equals(from)) {
			from = "";
		}
		return from;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == COMPLAINREQUESTCODE) {// 已投訴，刷新页面
			complain.setText(" 已投诉");
			complain.setBackgroundResource(R.drawable.complain_round_2);
			isComplain = true;
			Intent intent = new Intent();
			intent.setAction("com.lzz.complain.success");//发送华丽的广播
			intent.putExtra("position", position);
			sendBroadcast(intent);	
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.source_back:
			finish();
			break;
		case R.id.source_share:
			SharePopupWindow.instance(this).openShareWindow(source_share,
					infoContent);
			break;

		case R.id.complain:
			// Blocks a second complaint using the state set in onCreate or onActivityResult.
			if (isComplain) {
				ToastManager.makeText(this, "对不起,请不要重复投诉", 3).show();
				return;
			}
			Intent intent = new Intent(this, ComplainActivity.class);
			String headImgId = goods.getUserPhoto();
			String name = goods.getLinkMan();
			String infoId = goods.getGoodsSourceId();
			String enterpriseName = goods.getEnterpriseName();
			intent.putExtra("infoId", infoId);
			intent.putExtra("headImgId", headImgId);
			intent.putExtra("name", name);
			intent.putExtra("phone", enterpriseName);
			// Info type "1" marks the complaint as being about a goods listing, matching the type
			// sent in favorite().
			intent.putExtra("infoType", "1");// 物源
			this.startActivityForResult(intent, COMPLAINREQUESTCODE);
			break;
		case R.id.source_call:
			DialogHint.showMobileDialog(this, phone);
			break;
		case R.id.source_favorite:
			// A user who is not logged in is sent to LoginActivity with the "finish" flag and the
			// favorite state is left unchanged.
			if (!BaseDataUtils.isLogin(GoodsSourceActivity.this)) {
				// 未登录
				Intent intentLogin = new Intent(GoodsSourceActivity.this,
						LoginActivity.class);
				intentLogin.putExtra("finish", true);
				startActivity(intentLogin);
				return;
			}
			if (!isFavorte) {
				favorite(); // 收藏
			} else {
				cancelFavorite();// 取消收藏
			}
			break;
		case R.id.source_userPhoto:
			PhotoView sourcePhotoView = PopupWindowManager.instance(this)
					.ImagePopupWindow(source_userPhoto);
			// photoBitmap is still null while the remote photo has not been delivered, so the
			// large placeholder is shown instead.
			if (photoBitmap == null) {
				sourcePhotoView.setImageResource(R.drawable.phone_card_big);
			} else {
				sourcePhotoView.setImageBitmap(photoBitmap);
			}
			break;
		}
	}

	/**
	 * Posts the user id, user name, info type "1" and goodsId; on a response with code "0" it
	 * stores the returned favoriteId, switches the icon and broadcasts an add.
	 */
	private void favorite() {
		if (isLoading) {
			ToastManager.makeText(this, "收藏中，请稍后重试！", 3).show();
		} else {
			isLoading = true;
			String url = "http://www.freight.example/freight-shipper/user/favorite/favoriteInfo.do";
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", BaseDataUtils.getUserId(this));
			map.put("loginUserName", BaseDataUtils.getUserName(this));
			map.put("infoType", "1");// 物流
			map.put("infoId", goodsId);
			HttpUtilsManager.instance().httpToPost(url, map,
					new HttpUtilsManager.OnDataListener() {

						@Override
						public void getValue(boolean isSuccess, String value) {
							if (!isSuccess) {
								// An empty failure value gets a generic retry message; otherwise
								// the value itself is shown as the error text.
								if ("".equals(value)) {
									ToastManager.makeText(
											GoodsSourceActivity.this,
											"收藏失败，请稍后重试", Toast.LENGTH_SHORT)
											.show();
								} else {
									ToastManager.makeText(
											GoodsSourceActivity.this, value,
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Gson gson = new Gson();
								// A success response is parsed with Gson; only code "0" counts as
								// favorited, any other code is reported as a failure.
								BackVo back = gson.fromJson(value,
										BackVo.class);
								if (back != null && !"".equals(back.getCode())
										&& "0".equals(back.getCode())) {
									ToastManager.makeText(
											GoodsSourceActivity.this, "收藏成功",
											Toast.LENGTH_SHORT).show();
									// Kept so a later cancel sends the id the server just
									// assigned.
									favoriteId = back.getFavoriteId();
									source_favorite_icon
											.setImageResource(R.drawable.btn_collect_c);
									isFavorte = true;
									Intent intent = new Intent();
									intent.setAction("com.lzz.favorite.success");//发送华丽的广播
									// "1" marks an add in the broadcast and "2" marks a cancel,
									// with the new favoriteId or an empty one.
									intent.putExtra("addOrdele", "1");// 收藏成功
									intent.putExtra("position", position);
									intent.putExtra("favoriteId", favoriteId);// 取得收藏id
									sendBroadcast(intent);										
								} else {
									ToastManager.makeText(
											GoodsSourceActivity.this,
											"收藏失败，请稍后重试", Toast.LENGTH_SHORT)
											.show();
								}
							}
							// Reset at the end of every callback path so the favorite button works
							// again after success or failure.
							isLoading = false;
						}
					});
		}
	}

	/**
	 * Sends userId and favoriteId as query parameters in a GET; on code "0" it restores the plain
	 * icon, clears isFavorte and broadcasts a cancel for this position.
	 */
	private void cancelFavorite() {
		if (isLoading) {
			ToastManager.makeText(this, "取消收藏中，请稍后重试！", 3).show();
		} else {
			isLoading = true;
			String url = "http://www.freight.example/freight-shipper/user/favorite/cancelFavorite.do?userId="
					+ BaseDataUtils.getUserId(this) + "&favoriteId="
					+ favoriteId;
			HttpUtilsManager.instance().httpToGet(url, new HttpUtilsManager.OnDataListener() {

				@Override
				public void getValue(boolean isSuccess, String value) {
					if (!isSuccess) {
						// Same error handling as favorite(): a generic message for an empty value,
						// otherwise the returned text.
						if ("".equals(value)) {
							ToastManager.makeText(GoodsSourceActivity.this,
									"取消收藏失败，请稍后重试",
									Toast.LENGTH_SHORT).show();
						} else {
							ToastManager.makeText(GoodsSourceActivity.this,
									value, Toast.LENGTH_SHORT).show();
						}
					} else {
						Gson gson = new Gson();
						BackVo back = gson.fromJson(value, BackVo.class);
						if (back != null && !"".equals(back.getCode())
								&& "0".equals(back.getCode())) {
							ToastManager.makeText(GoodsSourceActivity.this,
									"取消收藏成功", Toast.LENGTH_SHORT).show();
							source_favorite_icon
									.setImageResource(R.drawable.btn_collect);
							isFavorte = false;
							Intent intent = new Intent();
							intent.setAction("com.lzz.favorite.success");//发送华丽的广播
							intent.putExtra("addOrdele", "2");// 取消收藏
							intent.putExtra("position", position);
							// An empty favoriteId tells the receiver that this listing no longer
							// has a favorite record.
							intent.putExtra("favoriteId", "");
							sendBroadcast(intent);	
						} else {
							ToastManager.makeText(GoodsSourceActivity.this,
									"取消收藏失败，请稍后重试",
									Toast.LENGTH_SHORT).show();
						}
					}
					// Cleared on every path so another favorite or cancel request can start.
					isLoading = false;
				}
			});
		}

	}
}
