/*
 * Registers a shipper account by phone number, password and SMS verification code, and then logs
 * the new account in. Click handlers check the input and start HTTP calls; each network result is
 * posted to the shared Handler as a message code: 0 for a failed register call, 2 for the register
 * reply, 3 for the login reply, 5 for a countdown tick and 6 for the code-send result. A
 * successful register reply makes the Handler send a login request, and a successful login stores
 * the user data and opens the next screen. The fields s_number and s_pwd, captured on each click,
 * are reused by these later steps.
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
import com.lidroid.xutils.http.HttpHandler;
import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.DataBufferUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.MD5;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.vo.BackVo;
import com.meldaria.freight.shipper.vo.LoginVO;
import com.meldaria.freight.shipper.vo.ResgiterVO;
import com.meldaria.freight.shipper.vo.UserVo;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ResgiterActivity extends AsppActivity {

	LinearLayout image_back;
	Button btn_ver, btn_resgiter;
	CheckBox cb_agree;

	private String s_number, s_pwd, s_ver;

	EditText et_number, et_pwd, et_ver;
	TextView tv_agree;

	Handler handler;

	/**
	 * Holds the latest request, register or login, so the loading dialog's back key cancels
	 * whichever one is in flight.
	 */
	private HttpHandler<String> httpHandler;

	private Timer timer;

	/**
	 * Reused for the register parameters and then replaced by the login parameters.
	 */
	private HashMap<String, String> map;

	private LocationApplication application;

	private LoadDialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		application = (LocationApplication) getApplication();
		application.addActivity(this);
		initView();

		// Receives every network result and timer tick, so the UI updates and follow-up requests
		// run from this one place.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Gson gson = new Gson();
				switch (msg.what) {
				case 0:
					if (loadDialog != null) {
						closeLoadDialog();
					}
					ToastManager.makeText(ResgiterActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
					break;
				case 6:
					// Null when the code-send request failed, or when Gson found no JSON in the
					// reply.
					BackVo valid = (BackVo) msg.obj;
					if (valid != null) {
						if ("0".equals(valid.getCode())) {
							ToastManager.makeText(ResgiterActivity.this, "验证码已发送", Toast.LENGTH_SHORT)
									.show();
						} else {
							ToastManager.makeText(ResgiterActivity.this, valid.getMsg(), Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						ToastManager.makeText(ResgiterActivity.this, "亲，抱歉，获取验证码失败，请稍候重试",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 5:
					// Ticks carry 60, 59, … down to -1; the button shows each value, and -1 ends
					// the countdown. A failed code request posts -1 directly, so the button resets
					// at once.
					int sum = (Integer) msg.obj;

					btn_ver.setText(sum + "s");
					if (sum < 0) {
						// Stops further ticks from the timer thread; otherwise the value would
						// keep falling below -1.
						timer.cancel();
						btn_ver.setEnabled(true);
						btn_ver.setText("获取验证码");
						btn_ver.setBackgroundColor(getResources().getColor(R.color.option_red));
					}
					break;
				case 2:
					String res_json = (String) msg.obj;
					// Gson returns null for an empty body, which falls through to the generic
					// failure toast below.
					ResgiterVO resgiterVO = gson.fromJson(res_json, ResgiterVO.class);
					if (resgiterVO != null && !"".equals(resgiterVO)) {
						String code = resgiterVO.getCode();
						// Server code "0" means registration succeeded; any other code shows the
						// server's message.
						if ("0".equals(code)) {
							if (BaseDataUtils.isAvailable(ResgiterActivity.this)) {
								// Logs in with the same phone number and MD5-hashed password just
								// registered, together with the current city code.
								map = new HashMap<String, String>();
								map.put("loginArea", BaseDataUtils.getCityCode(ResgiterActivity.this));
								map.put("accountName", s_number);
								String pwd = MD5.GetMD5Code(s_pwd);
								map.put("password", pwd);

								map.put("accountType", "5");
								map.put("loginMethod", "02");
								if (BaseDataUtils.isAvailable(ResgiterActivity.this)) {
									httpHandler = HttpUtilsManager.instance().httpToPost(
											"http://www.shipper-app.example/freight-shipper/base/login.do", map,
											new HttpUtilsManager.OnDataListener() {

												@Override
												public void getValue(boolean isOK, String data) {
													if (!isOK) {
														if ("".equals(data)) {
															ToastManager.makeText(ResgiterActivity.this, "请求失败，请稍后重试",
																	Toast.LENGTH_SHORT).show();
														} else {
															ToastManager.makeText(ResgiterActivity.this, data, Toast.LENGTH_SHORT)
																	.show();
														}
														closeLoadDialog();
													} else {
														// The login reply goes to case 3 as a raw JSON
														// string; the dialog is closed here either way.
														handler.sendMessage(handler.obtainMessage(3, data));
													}
													closeLoadDialog();
												}
											});

								} else {
									closeLoadDialog();
									ToastManager.makeText(ResgiterActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
								}
							} else {
								closeLoadDialog();
								ToastManager.makeText(ResgiterActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
							}
						} else {
							closeLoadDialog();
							ToastManager.makeText(ResgiterActivity.this, resgiterVO.getMsg(), Toast.LENGTH_SHORT).show();
						}
					} else {
						closeLoadDialog();
						ToastManager.makeText(ResgiterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case 3:
					String login_json = (String) msg.obj;
					LoginVO vo = gson.fromJson(login_json, LoginVO.class);
					// The login listener has already closed the dialog, so this path only needs
					// the toast.
					if (vo == null) {
						ToastManager.makeText(ResgiterActivity.this, "登陆失败！", Toast.LENGTH_SHORT).show();
						return;
					}
					if ("0".equals(vo.getCode())) {
						ToastManager.makeText(ResgiterActivity.this, "注册,登陆成功", Toast.LENGTH_LONG).show();
						// The flag and the user profile are kept in separate preference files,
						// "islogin" and "UserInfo".
						SharedPreferences sp = getSharedPreferences("islogin", MODE_PRIVATE);
						SharedPreferences.Editor e = sp.edit();
						e.putBoolean("is_login", true);
						e.commit();

						SharedPreferences share = getSharedPreferences("UserInfo", MODE_PRIVATE);
						SharedPreferences.Editor edi = share.edit();
						edi.putString("userName", vo.getUserInfo().getAccountName());
						// Stores the hash of the password typed at the last click, not the plain
						// text.
						edi.putString("password", MD5.GetMD5Code(s_pwd));
						edi.putString("mobilePhone", vo.getUserInfo().getMobilePhone());
						edi.putString("userId", vo.getUserInfo().getUserId());
						edi.putString("nickName", vo.getUserInfo().getNickName());
						edi.putString("realName", vo.getUserInfo().getRealName());
						edi.putString("enterpriseName", vo.getUserInfo().getEnterpriseName());
						edi.putString("corporation", vo.getUserInfo().getCorporation());
						edi.putString("linkman", vo.getUserInfo().getLinkman());
						edi.putString("linkPhone", vo.getUserInfo().getLinkPhone());
						edi.putString("linkMobile", vo.getUserInfo().getLinkMobile());
						edi.putString("email", vo.getUserInfo().getEmail());
						edi.putString("licensePhoto", vo.getUserInfo().getLicensePhoto() + "");
						edi.putString("resume", vo.getUserInfo().getResume());
						edi.putString("belongArea", vo.getUserInfo().getBelongArea());
						edi.putString("belongPCode", vo.getUserInfo().getBelongPCode());
						edi.putString("belongCCode", vo.getUserInfo().getBelongCCode());
						edi.putString("belongTCode", vo.getUserInfo().getBelongTCode());
						edi.putString("isJumpPage", vo.getUserInfo().getIsJumpPage());
						edi.commit();
						
						if(application.isLacation){
							BaseDataUtils.addLocation(application);
						}
						UserVo.User user = new UserVo.User();
						user.setAddress("");
						// Enterprise name, link man and link mobile are each replaced by an empty
						// string when they are null or the literal text "null"; the fields that
						// are not copied are set to empty strings.
						if(vo.getUserInfo().getEnterpriseName()!=null&& !"null".equals(vo.getUserInfo().getEnterpriseName())){
							user.setEnterpriseName(vo.getUserInfo().getEnterpriseName());
						}else{
							user.setEnterpriseName("");
						}
						if (vo.getUserInfo().getHeadImage() != null) {
							// Only the first image of the returned array is kept.
							user.setHeadImage(vo.getUserInfo().getHeadImage()[0]);
						} else {
							user.setHeadImage("");
						}
						user.setIsAuth("");
						if(vo.getUserInfo().getLinkman()!=null && !"null".equals(vo.getUserInfo().getLinkman())){
							user.setLinkMan(vo.getUserInfo().getLinkman());
						}else{
							user.setLinkMan("");
						}
						if(vo.getUserInfo().getLinkMobile()!=null&&!"null".equals(vo.getUserInfo().getLinkMobile())){
							user.setLinkMobile1(vo.getUserInfo().getLinkMobile());
						}else{
							user.setLinkMobile1("");
						}
						user.setLinkMobile2("");
						user.setLinkPhone("");
						DataBufferUtils.writeUser(ResgiterActivity.this, user);
						
						// "1" routes to member-info entry and "0" to the main screen; any other
						// value opens nothing, but the activity still finishes.
						if ("1".equals(vo.getUserInfo().getIsJumpPage())) {
							Intent it = new Intent(ResgiterActivity.this, FillMemberInfoActivity.class);
							startActivity(it);
						} else if ("0".equals(vo.getUserInfo().getIsJumpPage())) {
							Intent it = new Intent(ResgiterActivity.this, MainActivity.class);
							startActivity(it);
						}
						finish();
					} else {
						ToastManager.makeText(ResgiterActivity.this, "登陆失败！", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		};

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no ticks are posted after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * 控件初始
	 */
	private void initView() {
		// Binds the views and routes the clicks of all four views to one shared listener.
		image_back = (LinearLayout) findViewById(R.id.resgiter_back);
		et_number = (EditText) findViewById(R.id.resgiter_number);
		et_pwd = (EditText) findViewById(R.id.resgiter_pwd);
		et_ver = (EditText) findViewById(R.id.resgiter_ver);
		btn_ver = (Button) findViewById(R.id.resgiter_btn_ver);
		btn_resgiter = (Button) findViewById(R.id.resgiter_btn);
		cb_agree = (CheckBox) findViewById(R.id.resgiter_cb_read);
		tv_agree = (TextView) findViewById(R.id.resgiter_text);

		image_back.setOnClickListener(onClickListener);
		btn_ver.setOnClickListener(onClickListener);
		btn_resgiter.setOnClickListener(onClickListener);
		tv_agree.setOnClickListener(onClickListener);
	}

	/**
	 * Written by the click handler and decremented on the timer thread; each tick boxes its
	 * current value into a message.
	 */
	int countdown;

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// All three inputs are re-read and trimmed on every click before the switch, so later
			// steps use the values from the most recent click.
			s_number = et_number.getText().toString().trim();
			s_pwd = et_pwd.getText().toString().trim();
			s_ver = et_ver.getText().toString().trim();
			switch (v.getId()) {
			case R.id.resgiter_back:
				finish();
				break;
			case R.id.resgiter_btn_ver:
				if (s_number == null || s_number.equals("")) {
					ToastManager.makeText(ResgiterActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
					break;
				}
				// Only the length is checked; for example, any 11-character entry passes.
				if (s_number.length() != 11) {
					ToastManager.makeText(ResgiterActivity.this, "手机号输入有误", Toast.LENGTH_SHORT).show();
					break;
				}
				// 发送验证码
				countdown = 60;
				// The button stays disabled until a tick of -1 arrives, about 61 seconds after the
				// start or at once when the request fails.
				btn_ver.setEnabled(false);
				btn_ver.setBackgroundColor(getResources().getColor(R.color.gray));
				// A daemon timer, so its thread does not keep the process alive; the first tick
				// fires immediately with 60.
				timer = new Timer(true);
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						handler.sendMessage(handler.obtainMessage(5, countdown));
						countdown--;
					}
				}, 0, 1000);

				String url = "http://www.shipper-app.example/freight-shipper/base/server/sendValidCode.do?mobileNo="
						+ s_number + "&sendType=register";
				httpHandler = HttpUtilsManager.instance().httpToGet(url, new HttpUtilsManager.OnDataListener() {

					@Override
					public void getValue(boolean isOK, String data) {
						if (isOK) {
							Gson gson = new Gson();
							BackVo bv = gson.fromJson(data, BackVo.class);
							handler.sendMessage(handler.obtainMessage(6, bv));
						} else {
							// A null result makes case 6 show the failure toast, and -1 makes case
							// 5 re-enable the button.
							handler.sendMessage(handler.obtainMessage(6, null));
							handler.sendMessage(handler.obtainMessage(5, -1));
						}
					}
				});
				break;
			case R.id.resgiter_btn:
				// 判处是否正确，判断输入信息是否有误
				if (s_number.length() != 11) {
					ToastManager.makeText(ResgiterActivity.this, "手机号输入有误", Toast.LENGTH_SHORT).show();
					break;
				}
				// The trimmed password must be 5 to 25 characters long, both limits included; for
				// example, 4 characters are rejected and 25 are accepted.
				if (s_pwd.length() < 5 || s_pwd.length() > 25) {
					ToastManager.makeText(ResgiterActivity.this, "密码输入有误", Toast.LENGTH_SHORT).show();
					break;
				}
				if (s_ver.length() <= 0) {
					ToastManager.makeText(ResgiterActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				if (!cb_agree.isChecked()) {
					ToastManager.makeText(ResgiterActivity.this, "您还未同意服务协议", Toast.LENGTH_LONG).show();
					closeLoadDialog();
					break;
				}
				map = new HashMap<String, String>();
				map.put("accountName", s_number);
				String pwd = MD5.GetMD5Code(s_pwd);
				map.put("password", pwd);
				map.put("validCode", s_ver);
				map.put("userType", "5");
				map.put("accountSource", "2");

				// Registration needs the saved location: both cityPCode and cityCCode must be
				// non-empty, otherwise the request is not sent.
				SharedPreferences sharedPreferences = getSharedPreferences("address", MODE_PRIVATE);
				String pCode = sharedPreferences.getString("cityPCode", "");
				String cCode = sharedPreferences.getString("cityCCode", "");
				String cDode = sharedPreferences.getString("cityDCode", "");
				String PName = sharedPreferences.getString("currentPName", "");
				String CName = sharedPreferences.getString("currentDistrictName", "");
				String DName = sharedPreferences.getString("currentCityName", "");
				if (!"".equals(pCode) && !"".equals(cCode)) {
					map.put("registerPCode", pCode);
					map.put("registerCCode", cCode);
					// The third-level code is sent only when present.
					if (cDode != null && !"".equals(cDode)) {
						map.put("registerTCode", cDode);
					}

					// Joins currentPName, currentDistrictName and currentCityName in that order;
					// for example, "A", "B" and "C" give "A-B-C", and an empty currentCityName
					// gives "A-B".
					if (!"".equals(DName)) {
						map.put("registerName", PName + "-" + CName + "-" + DName);
					} else {
						map.put("registerName", PName + "-" + CName);
					}
				} else {
					ToastManager.makeText(ResgiterActivity.this, "定位信息有误", Toast.LENGTH_SHORT).show();
					break;
				}
				// The dialog is shown only after all checks pass, so the earlier break paths have
				// nothing to close.
				showLoadDialog();
				httpHandler = HttpUtilsManager.instance().httpToPost(
						"http://www.shipper-app.example/freight-shipper/base/register.do", map,
						new HttpUtilsManager.OnDataListener() {

							@Override
							public void getValue(boolean isOK, String data) {
								if (!isOK) {
									// Any failure, whatever its cause, is reported by case 0 as a
									// timeout.
									handler.sendMessage(handler.obtainMessage(0));
								} else {
									handler.sendMessage(handler.obtainMessage(2, data));
								}
							}
						});
				break;
			case R.id.resgiter_text:
				BaseDataUtils.openWeb(ResgiterActivity.this, "服务协议",
						"http://www.shipper-app.example/freight-shipper/page/jsp/register_service.jsp", false,
						false);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 这里添加隐藏软键盘的代码
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			// Hides the soft keyboard when a touch reaches the activity itself, that is, when no
			// view consumed it.
			im.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		return super.onTouchEvent(event);
	};

	/**
	 * 关闭 加载对话框
	 */
	private void closeLoadDialog() {
		// Safe to call before any dialog has been created, and also more than once.
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}

	private void showLoadDialog() {
		// Creates a new dialog on each call, replacing the reference to the previous one.
		loadDialog = new LoadDialog(ResgiterActivity.this, R.style.dialog);
		loadDialog.setView(R.layout.layout_loading);
		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean onKeyDown = true;
				// On the first back-key press the pending request is cancelled, and returning
				// false lets the dialog's default back handling run; every other key is consumed
				// by returning true.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					if (httpHandler != null) {
						httpHandler.cancel();
					}
					onKeyDown = false;
				}
				return onKeyDown;
			}
		});
		loadDialog.show();
	}
}
