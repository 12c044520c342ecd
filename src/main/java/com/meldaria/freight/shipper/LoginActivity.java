/*
 * Collects a phone number and password, checks them locally, and posts them with the stored city
 * code to the login endpoint; on success it stores the returned profile and moves on. initView
 * wires every clickable view to the single onClick listener and refills the fields from the
 * "Remember_pwd" preferences. The login_btn branch validates the input, shows the loading dialog,
 * saves the remember choice and starts the request kept in httpHandler. The request callback
 * passes a successful body to handler as message 2, which parses it into LoginVO and writes the
 * "islogin" flag, the "UserInfo" preferences and a UserVo.User before finishing.
 */
package com.meldaria.freight.shipper;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.http.HttpHandler;
import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.DataBufferUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.MD5;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.vo.LoginVO;
import com.meldaria.freight.shipper.vo.UserVo;

import java.util.HashMap;

public class LoginActivity extends AsppActivity {
	private LocationApplication application;
	EditText et_number, et_pwd;
	Button btn_login;
	CheckBox cb_rem_pwd;
	TextView tv_forget, login_easy;
	String userId;
	LinearLayout image_back;
	private LoadDialog loadDialog;
	/**
	 * Read from the "finish" extra. When true, a successful login only finishes this activity and
	 * opens no further screen.
	 */
	private boolean isFinish;
	TextView login_toResgiter;
	/**
	 * Editor on "Remember_pwd", created in initView and reused on every login attempt.
	 */
	private SharedPreferences.Editor ed;
	private String id;
	/**
	 * Latest login request, kept so that the loading dialog's back key can cancel it.
	 */
	private HttpHandler<String> httpHandler;
	/**
	 * The value sent as password, kept so it can be written to the UserInfo preferences after
	 * success.
	 */
	private String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		application = (LocationApplication) getApplication();
		application.addActivity(this);
		isFinish = getIntent().getBooleanExtra("finish", false);
		initView();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing if the activity ends while a request is
		// running.
		closeLoadDialog();
	}

	private void initView() {
		et_number = (EditText) this.findViewById(R.id.login_number);
		et_pwd = (EditText) this.findViewById(R.id.login_pwd);
		btn_login = (Button) this.findViewById(R.id.login_btn);
		cb_rem_pwd = (CheckBox) this.findViewById(R.id.login_rember_pwd);
		tv_forget = (TextView) this.findViewById(R.id.login_forget_pwd);
		login_easy = (TextView) this.findViewById(R.id.login_easy);
		image_back = (LinearLayout) this.findViewById(R.id.login_back);
		login_toResgiter = (TextView) this.findViewById(R.id.login_toResgiter);
		login_toResgiter.setOnClickListener(onClick);
		et_pwd.setOnClickListener(onClick);
		tv_forget.setOnClickListener(onClick);
		image_back.setOnClickListener(onClick);
		btn_login.setOnClickListener(onClick);
		login_easy.setOnClickListener(onClick);
		SharedPreferences she_Remember = this.getSharedPreferences("Remember_pwd", MODE_PRIVATE);
		ed = she_Remember.edit();
		// The fields are refilled only when isRemember was saved as true. Missing keys fall back
		// to empty text.
		boolean b = she_Remember.getBoolean("isRemember", false);
		if (b) {
			cb_rem_pwd.setChecked(true);
			String n = she_Remember.getString("Remember_name", "");
			String p = she_Remember.getString("Remember_p", "");

			et_number.setText(n);
			et_pwd.setText(p);
		}

	}

	View.OnClickListener onClick = new View.OnClickListener() {
		// Rebuilt on each login tap, so no parameter carries over from an earlier attempt.
		private HashMap<String, String> map;

		@Override
		public void onClick(View v) {
			// Both values are trimmed, so input made only of spaces counts as empty.
			String s_number = et_number.getText().toString().trim();
			String s_pwd = et_pwd.getText().toString().trim();

			switch (v.getId()) {
			case R.id.login_back://返回
				finish();
				break;
			case R.id.login_forget_pwd://忘记密码
				Intent it = new Intent(LoginActivity.this, ForgetpwdActivity.class);
				LoginActivity.this.startActivity(it);
				break;
			case R.id.login_easy://简易模式
				Intent intent2 = new Intent(LoginActivity.this, LoginEasyActivity.class);
				LoginActivity.this.startActivity(intent2);
				break;

			case R.id.login_btn:
				if (s_number.length() > 0 && s_pwd.length() > 0) {

					// The trimmed number must be exactly 11 characters; for example, a 10-digit
					// entry shows the error and stops.
					if (s_number.length() != 11) {
						ToastManager.makeText(LoginActivity.this, "手机号输入错误", Toast.LENGTH_LONG).show();
						return;
					}
					// Password length must lie between 5 and 25 inclusive: 4 characters are
					// rejected and 25 are accepted.
					if (s_pwd.length() >= 5 && s_pwd.length() <= 25) {

						map = new HashMap<String, String>();

						String code = BaseDataUtils.getCityCode(LoginActivity.this);
						// Without a stored city code the attempt stops with a retry message, so
						// every request sent from here carries loginArea.
						if (code != null && !"".equals(code)) {
							map.put("loginArea", code);
						} else {
							ToastManager.makeText(LoginActivity.this, "定位中,请稍后重试!", Toast.LENGTH_SHORT).show();
							return;
						}
						map.put("accountName", s_number);
						// The trimmed password is passed through MD5.GetMD5Code, and that result
						// is sent instead of the typed text.
						pwd = MD5.GetMD5Code(s_pwd);
						map.put("password", pwd);
						map.put("accountType", "5");
						map.put("loginMethod", "02");

						// The dialog is shown only when the network check passes. Otherwise any
						// leftover dialog is closed and nothing is sent.
						if (BaseDataUtils.isAvailable(LoginActivity.this)) {
							showLoadDialog();
						} else {
							if (loadDialog != null) {
								closeLoadDialog();
							}
							ToastManager.makeText(LoginActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
							return;
						}
						// Remember settings are saved before the request, so they change even if
						// login then fails. The saved values are the untrimmed field text.
						if (cb_rem_pwd.isChecked()) {
							ed.putBoolean("isRemember", true);
							if (et_number.getText().toString().length() > 0 && et_pwd.getText().toString().length() > 0) {
								ed.putString("Remember_name", et_number.getText().toString());
								ed.putString("Remember_p", et_pwd.getText().toString());
							}
							ed.commit();
						} else {
							// Unchecking clears both stored values as well as the flag.
							ed.putBoolean("isRemember", false);
							ed.putString("Remember_name", "");
							ed.putString("Remember_p", "");
							ed.commit();

						}

						// The result arrives through OnDataListener. A success is forwarded to
						// handler, so parsing and navigation happen in handleMessage.
						httpHandler = HttpUtilsManager.instance().httpToPost(
								"http://www.shipper-app.example/freight-shipper/base/login.do", map,
								new HttpUtilsManager.OnDataListener() {

									@Override
									public void getValue(boolean isSucceed, String result) {
										if (isSucceed) {
											closeLoadDialog();
											handler.sendMessage(handler.obtainMessage(2, result));
										} else {
											// An empty failure result gets a generic message; any
											// other text is shown as returned.
											if ("".equals(result)) {
												ToastManager.makeText(LoginActivity.this, "请求失败，请稍后重试",
														Toast.LENGTH_SHORT).show();
											} else {
												ToastManager.makeText(LoginActivity.this, result,
														Toast.LENGTH_SHORT).show();
											}
											closeLoadDialog();
										}

									}
								});
					} else {
						ToastManager.makeText(LoginActivity.this, "密码长度为5-25位", Toast.LENGTH_LONG).show();
					}
				} else {
					ToastManager.makeText(LoginActivity.this, "手机号、密码不能为空", Toast.LENGTH_LONG).show();
				}

				break;
			case R.id.login_toResgiter:
				Intent intent = new Intent(LoginActivity.this, ResgiterActivity.class);

				LoginActivity.this.startActivity(intent);
				break;

			}
		}
	};
	/**
	 * Message 2 carries the raw response body. Message 1 closes any dialog and reports a timeout.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			LoginVO loginVO = null;
			Gson gson = new Gson();
			String json;
			switch (msg.what) {
			case 2:
				json = (String) msg.obj;
				try {
					// Malformed JSON and a null parse result, which is what Gson returns for an
					// empty body, both end in the same failure toast.
					loginVO = gson.fromJson(json, LoginVO.class);
				} catch (JsonSyntaxException e) {
					ToastManager.makeText(LoginActivity.this, "登陆失败！", Toast.LENGTH_SHORT).show();
					break;
				}
				if (loginVO == null) {
					ToastManager.makeText(LoginActivity.this, "登陆失败！", Toast.LENGTH_SHORT).show();
					break;
				}
				// Only code "0" counts as success; for any other code the server's msg is shown.
				if ("0".equals(loginVO.getCode())) {

					if (loginVO.getUserInfo() != null) {

						// The is_login flag is committed to "islogin" before the profile is
						// written to "UserInfo".
						SharedPreferences sp = getSharedPreferences("islogin", MODE_PRIVATE);
						SharedPreferences.Editor ed = sp.edit();
						ed.putBoolean("is_login", true);
						ed.commit();

						SharedPreferences share = LoginActivity.this.getSharedPreferences("UserInfo", MODE_PRIVATE);
						SharedPreferences.Editor edi = share.edit();

						if (loginVO.getUserInfo().getHeadImage() != null) {
							// Only the first headImage entry is kept, and only when the array is
							// present.
							id = loginVO.getUserInfo().getHeadImage()[0];
							edi.putString("headImage", loginVO.getUserInfo().getHeadImage()[0]);
						}

						edi.putString("userName", loginVO.getUserInfo().getAccountName());
						// Stores the value that was sent to the server, not the typed password.
						edi.putString("password", pwd);
						edi.putString("mobilePhone", loginVO.getUserInfo().getMobilePhone());
						edi.putString("userId", loginVO.getUserInfo().getUserId());
						edi.putString("nickName", loginVO.getUserInfo().getNickName());
						edi.putString("realName", loginVO.getUserInfo().getRealName());
						edi.putString("enterpriseName", loginVO.getUserInfo().getEnterpriseName());
						edi.putString("corporation", loginVO.getUserInfo().getCorporation());
						edi.putString("linkman", loginVO.getUserInfo().getLinkman());
						edi.putString("linkPhone", loginVO.getUserInfo().getLinkPhone());
						edi.putString("linkMobile", loginVO.getUserInfo().getLinkMobile());
						edi.putString("email", loginVO.getUserInfo().getEmail());
						edi.putString("resume", loginVO.getUserInfo().getResume());
						edi.putString("belongArea", loginVO.getUserInfo().getBelongArea());
						edi.putString("belongPCode", loginVO.getUserInfo().getBelongPCode());
						edi.putString("belongCCode", loginVO.getUserInfo().getBelongCCode());
						edi.putString("belongTCode", loginVO.getUserInfo().getBelongTCode());
						if (loginVO.getUserInfo().getLicensePhoto() != null) {
							edi.putString("licensePhoto", loginVO.getUserInfo().getLicensePhoto() + "");
						}
						edi.putString("resume", loginVO.getUserInfo().getResume());
						edi.putString("isJumpPage", loginVO.getUserInfo().getIsJumpPage());
						edi.commit();

						// This copy, written through DataBufferUtils, fills absent fields with
						// empty strings. For linkman and linkMobile, the literal text "null" also
						// counts as absent.
						UserVo.User user = new UserVo.User();

						user.setAddress("");
						if (loginVO.getUserInfo().getEnterpriseName() != null
								&& !"".equals(loginVO.getUserInfo().getEnterpriseName()))
							user.setEnterpriseName(loginVO.getUserInfo().getEnterpriseName());
						else
							user.setEnterpriseName("");
						if (loginVO.getUserInfo().getHeadImage() != null)
							user.setHeadImage(loginVO.getUserInfo().getHeadImage()[0]);
						else
							user.setHeadImage("");
						user.setIsAuth("");
						if (loginVO.getUserInfo().getLinkman() != null
								&& !"null".equals(loginVO.getUserInfo().getLinkman())) {
							user.setLinkMan(loginVO.getUserInfo().getLinkman());
						} else {
							user.setLinkMan("");
						}

						if (loginVO.getUserInfo().getLinkMobile() != null
								&& !"null".equals(loginVO.getUserInfo().getLinkMobile())) {
							user.setLinkMobile1(loginVO.getUserInfo().getLinkMobile());
						} else {
							user.setLinkMobile1("");
						}
						user.setLinkMobile2("");
						user.setLinkPhone("");
						// Location is added only when the application flag shows one is already
						// known.
						if (application.isLacation)// 定位后在登陆
							BaseDataUtils.addLocation(application);
						DataBufferUtils.writeUser(LoginActivity.this, user);

						ToastManager.makeText(LoginActivity.this, "登陆成功！", Toast.LENGTH_SHORT).show();

						// With isFinish false, isJumpPage "1" opens FillMemberInfoActivity, "0"
						// opens MainActivity, and any other value opens nothing. finish then runs
						// in every case.
						if (!isFinish) {
							if ("1".equals(loginVO.getUserInfo().getIsJumpPage())) {// isJumpPage==1跳转到填写页面
								Intent it = new Intent(LoginActivity.this, FillMemberInfoActivity.class);
								LoginActivity.this.startActivity(it);
							} else if ("0".equals(loginVO.getUserInfo().getIsJumpPage())) {// isJumpPage==0跳转到首页
								Intent it = new Intent(LoginActivity.this, MainActivity.class);
								LoginActivity.this.startActivity(it);
							}
						}
						finish();

					} else {
						// A success code without userInfo stores nothing and leaves the user on
						// this screen.
						ToastManager.makeText(LoginActivity.this, "用户信息读取失败", Toast.LENGTH_SHORT).show();
						break;
					}
				} else {
					ToastManager.makeText(LoginActivity.this, loginVO.getMsg(), Toast.LENGTH_SHORT).show();
				}

				break;
			case 1:
				if (loadDialog != null) {
					closeLoadDialog();
				}
				ToastManager.makeText(LoginActivity.this, "登陆超时！", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes reach this method and hide the soft keyboard from
		// whichever view holds focus.
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			im.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		return super.onTouchEvent(event);
	}

	/**
	 * 关闭加载进度框
	 */
	private void closeLoadDialog() {
		// The field is nulled after dismissing, so later calls from the callback, the handler or
		// onDestroy do nothing.
		if (loadDialog != null) {
			loadDialog.dismiss();
			loadDialog = null;
		}
	}

	/**
	 * 显示加载进度框
	 */
	private void showLoadDialog() {
		loadDialog = new LoadDialog(this, R.style.dialog);
		loadDialog.setView(R.layout.layout_loading);
		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// A back event with repeat count zero cancels the pending request and returns
				// false, so the dialog's own back handling still runs. Every other key event is
				// consumed by returning true.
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
}
