/*
 * Shows the logged-in shipper's profile summary (name, balance, favorite count, certification
 * badge and avatar) and sends each tap to a related screen. onCreateView binds the views and click
 * listeners. onResume first paints the locally stored user with zeroed balance and count. Then,
 * when a network is available, downUser fetches fresh data, stores it, repaints it with the real
 * numbers and downloads the avatar. The loading dialog and httpHandler are shared state: onStop
 * and the dialog's back key both cancel the pending request through httpHandler.
 */
package com.meldaria.freight.shipper.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.http.HttpHandler;
import com.meldaria.freight.shipper.ApproveActivity;
import com.meldaria.freight.shipper.FavoriteActivity;
import com.meldaria.freight.shipper.LoginActivity;
import com.meldaria.freight.shipper.MoeyActivity;
import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.SettingActivity;
import com.meldaria.freight.shipper.ShareActivity;
import com.meldaria.freight.shipper.UserInfoActivity;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.DataBufferUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ImageUtil;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.view.RoundImageView;
import com.meldaria.freight.shipper.vo.UserVo;

public class My_fragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in onCreateView and used by every other method, so none of them may run before the view
	 * is created.
	 */
	private Context context;
	RelativeLayout user_info;
	RelativeLayout my_approve;
	RelativeLayout my_moey;
	RelativeLayout my_collect;
	RelativeLayout Recommend_friends;
	RelativeLayout my_setting;
	TextView tv_name;
	TextView moey_num;
	TextView collect_num;
	RoundImageView headImage;
	ImageView my_approve_img;
	/**
	 * Holds the user last read from the local store in onResume or received from the server in
	 * downUser.
	 */
	private UserVo.User user;

	String headimg_path;
	boolean islogin;
	String carnum;
	String name;
	String moey;
	String score;
	String approve;
	String collectnum;
	String level;
	/**
	 * Non-null only while a loading dialog is on screen; closeLoadDialog resets it to null.
	 */
	private LoadDialog loadDialog;

	/**
	 * The most recent user-info request; kept so onStop and the dialog's back key can cancel it.
	 */
	private HttpHandler<String> httpHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = this.getActivity();
		View v = inflater.inflate(R.layout.fragment_my, container, false);
		user_info = (RelativeLayout) v.findViewById(R.id.user_info);
		Recommend_friends = (RelativeLayout) v
				.findViewById(R.id.Recommend_friends);
		my_setting = (RelativeLayout) v.findViewById(R.id.my_setting);
		my_collect = (RelativeLayout) v.findViewById(R.id.my_collect);
		my_approve = (RelativeLayout) v.findViewById(R.id.my_approve);
		my_moey = (RelativeLayout) v.findViewById(R.id.my_moey);
		tv_name = (TextView) v.findViewById(R.id.my_number);
		moey_num = (TextView) v.findViewById(R.id.moey_num);
		collect_num = (TextView) v.findViewById(R.id.tv_goods_collect);
		headImage = (RoundImageView) v.findViewById(R.id.headImage);
		my_approve_img = (ImageView) v.findViewById(R.id.my_approve_img);
		user_info.setOnClickListener(this);
		my_setting.setOnClickListener(this);
		my_collect.setOnClickListener(this);
		my_approve.setOnClickListener(this);
		my_moey.setOnClickListener(this);
		Recommend_friends.setOnClickListener(this);
		return v;
	}

	/**
	 * Shows the loading dialog, then GETs the profile for the stored user id. Every callback path
	 * closes the dialog. A failure shows the returned text, or a generic message when the text is
	 * empty.
	 */
	private void downUser() {
		showLoadDialog();
		String userId = BaseDataUtils.getUserId(context);
		String url = "http://www.shipper-api.example/freight-shipper/user/getMyInfo.do?userId="
				+ userId;
		httpHandler = HttpUtilsManager.instance().httpToGet(url,
				new HttpUtilsManager.OnDataListener() {

					@Override
					public void getValue(boolean isOk, String result) {
						if (!isOk) {
							if ("".equals(result))
								ToastManager.makeText(context,
										"请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
							else
								ToastManager.makeText(context, result,
										Toast.LENGTH_SHORT).show();
							closeLoadDialog();

						} else {
							Gson gson = new Gson();
							UserVo vo = gson.fromJson(result, UserVo.class);
							// Code "0" marks success; any other code shows the server's msg, and
							// an unparsable null body falls back to the generic text.
							if (vo != null && "0".equals(vo.getCode())) {
								user = vo.getUserInfo();
								DataBufferUtils.writeUser(context, user);
								if (user != null) {
									// Passing true replaces the zero placeholders drawn in
									// onResume with the fetched balance and favorite count.
									addUserInfo(user, true);
									// Copies four profile fields into the "UserInfo" preferences;
									// commit writes them synchronously before the avatar download
									// starts.
									SharedPreferences share = context
											.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
									SharedPreferences.Editor edi = share.edit();
									edi.putString("headImage",
											user.getHeadImage());
									edi.putString("enterpriseName",
											user.getEnterpriseName());
									edi.putString("linkman", user.getLinkMan());
									edi.putString("linkMobile",
											user.getLinkMobile1());
									edi.commit();
								}
								String id = user != null ? user.getHeadImage() : null;
								// A missing id and the literal text "null" are both mapped to "",
								// so a head image of "null" triggers no download.
								if (id == null || "null".equals(id))
									id = "";
								if (id != null && !"".equals(id))
									downImage(id);
							} else {
								ToastManager.makeText(context,
										vo != null ? vo.getMsg() : "请求失败，请稍后重试",
										Toast.LENGTH_SHORT).show();
							}

							closeLoadDialog();
						}
					}
				});
	}

	/**
	 * Requests the avatar by id, with R.drawable.photo as the default image. Only a non-null
	 * bitmap replaces the current avatar, so the image drawn from the local cache stays if nothing
	 * arrives.
	 */
	private void downImage(String id) {
		String url = "http://www.shipper-api.example/freight-shipper/base/server/downLoad.do?id="
				+ id;
		HttpUtilsManager.instance().httpToImage(context, url, id,
				R.drawable.photo, new HttpUtilsManager.OnBitmapDataListener() {

					@Override
					public void getBitmap(Bitmap bitmap) {
						if (bitmap != null)
							headImage.setImageBitmap(bitmap);
					}
				});
	}

	/**
	 * Runs on every return to the fragment, so the data is refreshed after the user comes back
	 * from any screen opened in onClick.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (BaseDataUtils.isLogin(context)) {
			user = DataBufferUtils.readUserInfo(context);
			if (user != null)
				addUserInfo(user,false);
			// When offline, the cached user stays on screen with "0元" and "0", because addUserInfo
			// was called with isFresh false.
			if (!BaseDataUtils.isAvailable(context)) {
				ToastManager.makeText(context, "网络异常，请检查网络!",
						Toast.LENGTH_SHORT).show();
			} else {
				downUser();
			}
		} else {
			// When logged out, every field is reset to the default avatar, the not-logged-in
			// label, empty counts and the no-approve badge.
			headImage.setImageResource(R.drawable.photo);
			tv_name.setText("未登录");
			moey_num.setText("");
			collect_num.setText("");
			my_approve_img.setImageResource(R.drawable.no_approve);
		}
	}

	/**
	 * Closes the dialog and cancels the request, so no download keeps running after the fragment
	 * stops.
	 */
	@Override
	public void onStop() {
		super.onStop();

		closeLoadDialog();
		if (httpHandler != null)
			httpHandler.cancel();

	}

	/**
	 * The profile, approval, money and favorites rows require a login and open LoginActivity
	 * otherwise; share and settings open whether or not the user is logged in.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		case R.id.user_info:
			if (BaseDataUtils.isLogin(context)) {
				intent = new Intent(context, UserInfoActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_approve:

			if (BaseDataUtils.isLogin(context)) {
				intent = new Intent(context, ApproveActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_moey:
			if (BaseDataUtils.isLogin(context)) {
				intent = new Intent(context, MoeyActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_collect:

			if (BaseDataUtils.isLogin(context)) {
				intent = new Intent(context, FavoriteActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.Recommend_friends:
			intent = new Intent(context, ShareActivity.class);
			startActivity(intent);
			break;
		case R.id.my_setting:
			intent = new Intent(context, SettingActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the header from a user object. The avatar comes from ImageUtil's local copy for headId
	 * and is drawn only if one exists.
	 */
	public void addUserInfo(UserVo.User user, boolean isFresh) {
		String nickname = user.getEnterpriseName();
		String headId = user.getHeadImage();
		if (headId != null) {
			Bitmap bitmap = com.meldaria.freight.shipper.utlis.ImageUtil.getImage(context, headId);
			if (bitmap != null)
				headImage.setImageBitmap(bitmap);
		}

		name = nickname;
		moey = user.getMoney();
		score = user.getScore();
		approve = user.getIsAuth();
		// isAuth "1" shows the certifying badge and "2" the certified badge; any other non-empty
		// value shows no_approve. A null or empty value leaves the current badge unchanged.
		if (approve != null && !"".equals(approve)) {
			if (approve.equals("1")) {
				my_approve_img.setImageResource(R.drawable.certifing);
			} else if (approve.equals("2")) {
				my_approve_img.setImageResource(R.drawable.certified);
			} else {
				my_approve_img.setImageResource(R.drawable.no_approve);
			}
		}
		collectnum = user.getFavoriteCount();
		tv_name.setText(name);
		tv_name.setVisibility(View.VISIBLE);
		// With isFresh true, money is formatted by setInfoToPoint and gets "元" appended. For
		// example, a money value passed through setInfoToPoint is shown followed by "元". Otherwise
		// fixed zero placeholders are shown.
		if(isFresh){
		moey_num.setText(BaseDataUtils.setInfoToPoint(moey) + "元");
		collect_num.setText(collectnum);
		}else{
			moey_num.setText("0元");
			collect_num.setText("0");
		}
	}

	/**
	 * Can be called repeatedly; once the field is null, later calls do nothing.
	 */
	private void closeLoadDialog() {
		if (loadDialog != null) {
			loadDialog.dismiss();
			loadDialog = null;
		}
	}

	/**
	 * Builds a new dialog on each call and overwrites the field, so only the newest dialog can be
	 * closed by closeLoadDialog.
	 */
	private void showLoadDialog() {
		loadDialog = new LoadDialog(context, R.style.dialog);
		loadDialog.setView(R.layout.layout_loading);

		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Every key other than an initial back press returns true and is consumed.
				boolean flag = true;
				// The first back press cancels the pending request and returns false, which leaves
				// the dialog's own back handling to run.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					if (httpHandler != null)
						httpHandler.cancel();
					flag = false;
				}
				return flag;
			}
		});
		loadDialog.show();

	}
}
