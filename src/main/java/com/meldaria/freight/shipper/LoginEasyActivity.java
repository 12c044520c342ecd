/*
 * Signs a shipper in with a phone number and an SMS verification code. initView attaches one
 * shared click listener to the buttons and prefills the number from the "Remember_pwd"
 * preferences. The listener validates input, then either starts a 60-second countdown with a GET
 * request for a code, or POSTs the login form behind a loading dialog. Network callbacks pass
 * results to the handler as messages: 2 stores the user info and routes onward, 5 redraws the
 * countdown, and 6 reports the send-code result. The httpHandler field holds the latest request so
 * a back press on the dialog can cancel it.
 */
package com.meldaria.freight.shipper;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.http.HttpHandler;
import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.vo.BackVo;
import com.meldaria.freight.shipper.vo.LoginVO;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LoginEasyActivity extends AsppActivity {
	String userId;
	EditText et_number;
	EditText login_code;
	private Button btn_login;
	private Button login_sendCode;
	LinearLayout image_back;
	LinearLayout login_toResgiter;
	private boolean isRemember;
 
	private SharedPreferences.Editor ed;
	private Timer timer;
	/**
	 * Seconds left on the send-code button; the timer thread decrements it and the handler reads
	 * the posted copies.
	 */
	private int countdown;
	/**
	 * Taken from the "finish" intent extra; when true, a successful login only closes this screen
	 * and opens nothing new.
	 */
	private boolean isFinish;
	/**
	 * Latest request from either button, kept so the loading dialog's back key can cancel it.
	 */
	private HttpHandler<String> httpHandler;
    private LoadDialog loadDialog;
    private LocationApplication application;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_easy);
		application = (LocationApplication) getApplication();
		// 将当前的Activity放入集合中
		application.addActivity(this);
		isFinish = getIntent().getBooleanExtra("finish", false);
		initView();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown task so it no longer posts messages after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		closeLoadDialog();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		et_number = (EditText)this.findViewById(R.id.login_number);
		login_code = (EditText)this.findViewById(R.id.login_code);
		btn_login = (Button)this.findViewById(R.id.login_btn);
		login_sendCode = (Button)findViewById(R.id.login_sendCode);
		image_back = (LinearLayout)this.findViewById(R.id.login_back);
		login_toResgiter = (LinearLayout)this.findViewById(R.id.login_toResgiter);
		login_toResgiter.setOnClickListener(onClick);
		login_code.setOnClickListener(onClick);
		image_back.setOnClickListener(onClick);
		btn_login.setOnClickListener(onClick);
		login_sendCode.setOnClickListener(onClick);
		SharedPreferences she_Remember = getSharedPreferences("Remember_pwd", MODE_PRIVATE);
		ed = she_Remember.edit();
		// The saved number is only restored, and later only overwritten, when "isRemember" is
		// already true in these preferences.
		isRemember = she_Remember.getBoolean("isRemember", false);
		if (isRemember) {
			String n = she_Remember.getString("Remember_name", "");
			et_number.setText(n);
			}
	}

	/**
	 *点击事件的监听
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		private HashMap<String, String> map;

		@Override
		public void onClick(View v) {
			// Both fields are read on every click, whichever view was tapped, so each branch below
			// sees the current text.
			String phone = et_number.getText().toString().trim();
			String loginCode = login_code.getText().toString().trim();
			switch (v.getId()) {
			case R.id.login_back:// 监听左上方返回按钮的点击事件
				finish();
				break;
			case R.id.login_forget_pwd:// 监听点击忘记密码的操作事件
				Intent it = new Intent(LoginEasyActivity.this, ForgetpwdActivity.class);
				startActivity(it);
				break;
			case R.id.login_btn:// 监听点击登录按钮的操作事件
				 //判断输入的手机号码或验证码是否合法
				if ((phone.length()>0)&&(loginCode.length()>0)) {
					if (phone.length()==11) {
						/** 声明一个参数的的封装容器 */
						map = new HashMap<String, String>();						
							String code = BaseDataUtils.getCityCode(LoginEasyActivity.this);
							// No request is sent until a city code is available; an empty or null
							// code only shows a toast.
							if (code==null||"".equals(code)) {
								 ToastManager.makeText(LoginEasyActivity.this, "定位中,请稍后重试!", Toast.LENGTH_SHORT).show();
								 return;
							}
							map.put("loginArea", code);
							map.put("accountName", phone);
							map.put("validCode", loginCode);
							map.put("accountType", "5");
							map.put("loginMethod", "02");
							 if(BaseDataUtils.isAvailable(LoginEasyActivity.this)){
								   //显示网络等待对话框
								   showLoadDialog();
								   // The number is stored before the server answers, so a failed
								   // login still updates the remembered name.
								   if (isRemember) {
									    if (et_number.getText().toString().length()>0&&login_code.getText().toString().length()>0) {
									    	ed.putString("Remember_name", et_number.getText().toString());
									    }
				  						ed.commit();
			  			    		}
								   // On failure the server text is shown, or a generic message
								   // when it is empty; on success the raw JSON goes to the handler
								   // as message 2 for parsing.
								   httpHandler = HttpUtilsManager.instance(LoginEasyActivity.this).httpToPostAndToken("http://api.freight-shipper.example/freight-shipper/base/validCodeLogin.do", map,new HttpUtilsManager.OnDataListener() {
										@Override
										public void getValue(boolean flag, String value) {
											if (!flag) {
												if ("".equals(value)) {
													ToastManager.makeText(LoginEasyActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
												}else{
												ToastManager.makeText(LoginEasyActivity.this, value, Toast.LENGTH_SHORT).show();
												}
												closeLoadDialog();
											} else {
												closeLoadDialog();
												handler.sendMessage(handler.obtainMessage(2 , value));
											}
										}
								   });
							   }else{
								   //关闭等待对话框
								   if (loadDialog!=null) {
									   closeLoadDialog();
								   }
								   ToastManager.makeText(LoginEasyActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
							   }																		
					}else{
						ToastManager.makeText(LoginEasyActivity.this, "手机号输入错误", Toast.LENGTH_LONG).show();
					}
				}else{
					ToastManager.makeText(LoginEasyActivity.this, "手机号、验证码不能为空", Toast.LENGTH_LONG).show();
				}			
				break;
			case R.id.login_toResgiter:// 监听点击马上注册按钮的操作事件
				Intent intent = new Intent(LoginEasyActivity.this, ResgiterActivity.class);
				startActivity(intent);
				break;
			case R.id.login_sendCode:									
				//判断手机号是否正确
				if (phone!=null&&!phone.equals("")) {
					if (phone.length()==11) {
						  // The task runs at once, then every 1000 ms, posting countdown before
						  // decrementing it. The first tick shows "60s", and around 60 s later the
						  // tick carrying 0 makes the handler cancel the timer and restore the
						  // button. The button stays disabled meanwhile, so no second timer is
						  // started.
						  countdown = 60;
						  login_sendCode.setEnabled(false);
						  login_sendCode.setBackgroundColor(getResources().getColor(R.color.gray));
						  timer = new Timer(true);
						  timer.schedule(new TimerTask() {
							@Override
							public void run() {
								handler.sendMessage(handler.obtainMessage(5, countdown));
								countdown--;
								}
						    }, 0, 1000);  
						    // The number goes in the query string as mobileNo, with sendType set
						    // to loginCode.
						    String url = "http://api.freight-shipper.example/freight-shipper/base/server/sendValidCode.do"+"?mobileNo="+phone+"&sendType="+"loginCode";
						    httpHandler = HttpUtilsManager.instance().httpToGet(url, new HttpUtilsManager.OnDataListener() {
								@Override
									public void getValue(boolean flag, String value) {
									if (!flag) {				
												ToastManager.makeText(LoginEasyActivity.this,"请求超时，请稍后重试",3).show();											
												// Posting 0 ends the countdown at once so the user
												// can request again.
												handler.sendMessage(handler.obtainMessage(5, 0));
												}
									else{
												Gson gson=new Gson();
												// The reply is parsed on the callback and the
												// resulting object is handed to message 6.
												BackVo bv=gson.fromJson(value, BackVo.class);
												handler.sendMessage(handler.obtainMessage(6, bv));
												}
									}
						     });
					}else{
						ToastManager.makeText(LoginEasyActivity.this, "手机号输入有误", Toast.LENGTH_SHORT).show();
					}						
				}else{
					ToastManager.makeText(LoginEasyActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				}						
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Built during field setup with no looper argument, so it handles messages on the thread that
	 * created the activity, where touching views is allowed.
	 */
	Handler handler = new Handler() 
	{
		public void handleMessage(android.os.Message msg) 
		{
			Gson gson=new Gson();
			switch (msg.what) 
			{
			// 登录操作
			case 1:
			    if (loadDialog!=null) {
					closeLoadDialog();
				}
			    ToastManager.makeText(LoginEasyActivity.this, "登陆超时！",Toast.LENGTH_SHORT).show();
			    break;
			case 2:
				//封装用户信息
				String login_json = (String)msg.obj;
				// Gson yields null for empty input, which lands in the failure toast below.
				LoginVO loginVO = gson.fromJson(login_json, LoginVO.class);
				if (loginVO == null) {
					ToastManager.makeText(LoginEasyActivity.this, "登陆失败！",Toast.LENGTH_SHORT).show();
				}else{
					// Only code "0" with a non-null userInfo counts as success; any other code
					// shows the server's message.
					if ("0".equals(loginVO.getCode())) {
						if (loginVO.getUserInfo()!=null) {
						 // "is_login" is kept in its own "islogin" file, apart from the profile
						 // fields written to "UserInfo".
						 SharedPreferences sp = getSharedPreferences("islogin", MODE_PRIVATE);
					     SharedPreferences.Editor e = sp.edit();
						 e.putBoolean("is_login", true);
					     e.commit();
						 SharedPreferences share=getSharedPreferences("UserInfo", MODE_PRIVATE);
					     SharedPreferences.Editor edi = share.edit();
					     edi.putString("userName",loginVO.getUserInfo().getAccountName());
					     edi.putString("mobilePhone", loginVO.getUserInfo().getMobilePhone());
					     edi.putString("userId", loginVO.getUserInfo().getUserId());
					     edi.putString("belongArea", loginVO.getUserInfo().getBelongArea());				   
					     edi.putString("belongPCode", loginVO.getUserInfo().getBelongPCode());
					     edi.putString("belongCCode", loginVO.getUserInfo().getBelongCCode());
					     edi.putString("belongTCode", loginVO.getUserInfo().getBelongTCode());					
					    // licensePhoto is written only when present, so a value saved by an
					    // earlier login stays otherwise.
					    if (loginVO.getUserInfo().getLicensePhoto()!=null) {
				    		    edi.putString("licensePhoto", loginVO.getUserInfo().getLicensePhoto()+"");					    		 
				    		   }
						     edi.putString("resume", loginVO.getUserInfo().getResume());
						     edi.putString("isJumpPage", loginVO.getUserInfo().getIsJumpPage());
						     edi.commit();
						     //调用BaseDataUtils类中的addLocation添加对位置的追踪
						     if (application.isLacation) {
								 BaseDataUtils.addLocation(application);
							 }
						     ToastManager.makeText(LoginEasyActivity.this, "登陆成功！",Toast.LENGTH_SHORT).show();
						     // isJumpPage "1" opens the member-info form and "0" opens the main
						     // screen. Any other value opens nothing, and the screen simply
						     // finishes.
						     if (!isFinish) {
								//1.判断是否需要填写信息
						        if ("1".equals(loginVO.getUserInfo().getIsJumpPage())) {
									  //如果需要跳转到填写信息
									  Intent it=new Intent(LoginEasyActivity.this,FillMemberInfoActivity.class);
									  startActivity(it);
								}else if ("0".equals(loginVO.getUserInfo().getIsJumpPage())) {
									 Intent it=new Intent(LoginEasyActivity.this,MainActivity.class);
									 startActivity(it);
								}
							}
						     finish();			
				    }else{
				    	ToastManager.makeText(LoginEasyActivity.this, "用户信息读取失败", Toast.LENGTH_SHORT).show();
					}
				  }else{
						 ToastManager.makeText(LoginEasyActivity.this, loginVO.getMsg(), Toast.LENGTH_SHORT).show();
				   }		
				}
			   break;
			case 5:
				// msg.obj may be an Integer from the timer or a literal 0, so it is parsed from
				// its text form.
				int sum=Integer.valueOf(msg.obj.toString());
				login_sendCode.setText(msg.obj+"s");												
				// Cancelling here stops the ticks. Without it the task would keep posting negative
				// values that reset the button again each second.
				if (sum<=0) {
						timer.cancel();
						login_sendCode.setEnabled(true);
						login_sendCode.setText("获取验证码");
						login_sendCode.setBackgroundColor(getResources().getColor(R.color.option_red));
				}
				break;
			case 6:
				BackVo valid=(BackVo)msg.obj;				
				  if (valid!=null) {    
					    // A non-"0" code, like a null reply, resets the countdown through message
					    // 5 so the user can retry.
					    if ("0".equals(valid.getCode())) {
								ToastManager.makeText(LoginEasyActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
							}else{
								handler.sendMessage(handler.obtainMessage(5, 0));
								ToastManager.makeText(LoginEasyActivity.this, valid.getMsg()+"",Toast.LENGTH_SHORT).show();
						    }
				    }else{
				    	handler.sendMessage(handler.obtainMessage(5, 0));
				    	ToastManager.makeText(LoginEasyActivity.this, "亲，抱歉，获取验证码失败，请稍候重试", Toast.LENGTH_SHORT).show();
					}
				   break;
			default:
				break;
			}
		};
	};
	/**
	 * 按屏幕隐藏软键盘
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// An activity receives touches that no view consumed, so tapping empty space hides the
		// keyboard of whichever view has focus.
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
			InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * 关闭弹出的对话框
	 */
    private void closeLoadDialog() {
		if (loadDialog!= null) {
			loadDialog.dismiss();
			// Clearing the field makes repeated calls harmless and lets checks elsewhere tell
			// whether a dialog is showing.
			loadDialog = null;
		}
	}

    /**
     * 显示弹出的对话框
     */
	private void showLoadDialog() {
        loadDialog = new LoadDialog(this,R.style.dialog);
        loadDialog.setView(R.layout.layout_loading);
        loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
			boolean result = true;
			// Only the first back press, not auto-repeats, cancels the pending request; returning
			// false lets the dialog's own back handling run. Every other key is consumed and
			// ignored while loading.
			if (keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
				if(httpHandler != null){
					httpHandler.cancel();
				}
				result = false;
			}
			return result;
			}
        });
        loadDialog.show();
    }
}
