/*
 * Lets a logged-in user change their password. The confirm button checks the entered text, hashes
 * the old and new passwords with MD5, and posts them with the account name to the server's
 * password-update endpoint while a loading dialog is shown. When the reply's code is "0", the
 * callback clears the saved login flag, the UserInfo preferences and the buffered user record,
 * then opens LoginActivity and closes this screen. Any other reply is shown as a toast.
 */
package com.meldaria.freight.shipper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.DataBufferUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.MD5;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.vo.BackVo;

import java.util.HashMap;

public class ChangepwdActivity extends Activity implements View.OnClickListener{
	LinearLayout changepwd_back;
	Button btn_surepwd;
	EditText old_pwd,new_pwd,sure_pwd;
	private LoadDialog loadDialog;
	Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd);
		LocationApplication app = (LocationApplication) getApplication();
		app.addActivity(this);
		changepwd_back=(LinearLayout) findViewById(R.id.changepwd_back);
		old_pwd=(EditText) findViewById(R.id.edi_old_pwd);
		new_pwd=(EditText) findViewById(R.id.edi_new_pwd);
		sure_pwd=(EditText) findViewById(R.id.edi_sure_pwd);
		btn_surepwd=(Button) findViewById(R.id.btn_surepwd);
		changepwd_back.setOnClickListener(this);
		btn_surepwd.setOnClickListener(this);

	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches reach onTouchEvent only when no child view consumes them, so tapping an empty
		// area hides the keyboard while taps on fields keep it open.
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			im.hideSoftInputFromWindow(focus.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changepwd_back:
			this.finish();
			break;
		case R.id.btn_surepwd:
			String o_pwd = old_pwd.getText().toString().trim();
			// Only the MD5 digests of the trimmed text are sent to the server, never the typed
			// passwords themselves.
			String oldpwd = MD5.GetMD5Code(o_pwd);
			String n_pwd = new_pwd.getText().toString().trim();
			String newpwd = MD5.GetMD5Code(n_pwd);
			String username=BaseDataUtils.getUserName(this);
			// The length bounds are inclusive and apply after trimming: 5 and 25 characters pass,
			// while " abcd " trims to 4 characters and is rejected.
			if(n_pwd.length()<5||n_pwd.length()>25)
			{
				Toast.makeText(this, "新密码位数应为5-25位", Toast.LENGTH_SHORT).show();
				return;
			}
			if(o_pwd.length()<5||o_pwd.length()>25)
			{
				Toast.makeText(this, "新密码位数应为5-25位", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!n_pwd.equals(sure_pwd.getText().toString())){
				Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			// If the network check fails, nothing happens at all: there is no toast and no
			// request.
			if(BaseDataUtils.isAvailable(this)){
				// 显示加载框
				loadDialog = new LoadDialog(this, R.style.dialog);
				loadDialog.setView(R.layout.layout_loading);
				loadDialog.show();
				HashMap<String, String> map = new HashMap<>();
				map.put("accountName", username);
				map.put("oldPwd", oldpwd);
				map.put("newPwd", newpwd);
				HttpUtilsManager.instance().httpToPost("http://www.freight-app.example/freight-shipper/user/updatePwd.do",
						map, new HttpUtilsManager.OnDataListener() {
							@Override
							public void getValue(boolean flag, String value) {
								// When flag is false, value carries the failure text; an empty
								// string falls back to a generic retry message.
								if (!flag) {
									if(loadDialog!=null){
										loadDialog.dismiss();
									}
									if("".equals(value)){
										ToastManager.makeText(ChangepwdActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
									}else{
										ToastManager.makeText(ChangepwdActivity.this, value, Toast.LENGTH_SHORT).show();
									}
								} else {
									if(loadDialog!=null){
										loadDialog.dismiss();
									}
									Gson gson=new Gson();
									// Gson returns null for empty input, and in that case the
									// callback ends without any message.
									BackVo bv= gson.fromJson(value, BackVo.class);
									if(bv!=null){
										if("0".equals(bv.getCode())){
											ToastManager.makeText(ChangepwdActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
											// The login flag, the user preferences and the
											// buffered user are all cleared before LoginActivity
											// starts. commit() writes synchronously, so the login
											// screen never sees the old session.
											SharedPreferences set_login=getSharedPreferences("islogin", Context.MODE_PRIVATE);
											SharedPreferences.Editor edi=set_login.edit();
											edi.putBoolean("is_login", false);
											edi.commit();

											SharedPreferences userInfo=getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = userInfo.edit();
											editor.clear();
											editor.commit();
											DataBufferUtils.writeUser(ChangepwdActivity.this, null);
											Intent intent = new Intent(ChangepwdActivity.this, LoginActivity.class);
											startActivity(intent);
											ChangepwdActivity.this.finish();
										}else{
											// Appending "" turns a null message into the text
											// "null" instead of passing null to the toast.
											ToastManager.makeText(ChangepwdActivity.this, bv.getMsg()+"", Toast.LENGTH_SHORT).show();
										}
									}
								}
							}

						});
			}
			break;

		default:
			break;
		}
	}
}
