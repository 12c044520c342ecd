/*
 * Collects a feedback text of at most 200 characters and posts it to the feedback service.
 * onCreate looks up the user's authentication info to fill userRealName, wires the buttons and
 * attaches a watcher that keeps a live count and trims overlong input. Saving builds a form with
 * the user id, real name, mobile, opinion and source code "02", shows a loading dialog, and parses
 * the JSON reply into ResgiterVO to decide whether to close the page.
 */
package com.meldaria.freight.shipper;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.vo.AuthInfo;
import com.meldaria.freight.shipper.vo.ResgiterVO;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈页面
 *
 */
public class FeedBackActivity extends Activity implements View.OnClickListener{
	LinearLayout feedback_back;	// 返回按钮
	EditText idea;	// 反馈意见输入框
	Button feedback_save;	// 保存按钮
	Button path;	// 接口地址路径
	TextView maxinputnum;	// 输入计数标记
	String userMobile;	// 手机号码
	/**
	 * Starts empty and is replaced only when the auth lookup returns code "0" with auth status
	 * "2"; otherwise the feedback is sent with an empty name.
	 */
	String userRealName = "";	// 用户名字
	private LoadDialog loadDialog;
	Handler handler ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		LocationApplication application = (LocationApplication) getApplication();
		application.addActivity(this);
		feedback_back = (LinearLayout) findViewById(R.id.feedback_back);
		idea = (EditText) findViewById(R.id.idea);
		feedback_save = (Button) findViewById(R.id.feedback_save);
		path = (Button) findViewById(R.id.path);
		maxinputnum = (TextView) findViewById(R.id.maxinputnum);
		// The login user name is what gets sent as the mobile number.
		userMobile = BaseDataUtils.getUserName(this);
		if(BaseDataUtils.isAvailable(this)){
			String url= "http://freight-service.example/freight-shipper/user/auth/getAuthInfo.do" +"?userId="+ BaseDataUtils.getUserId(this);
			HttpUtilsManager.instance().httpToGet(url, new HttpUtilsManager.OnDataListener() {
				@Override
				public void getValue(boolean flag, String value) {
					if(!flag){
						if("".equals(value)){
							ToastManager.makeText(FeedBackActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
						}else{
							ToastManager.makeText(FeedBackActivity.this, value, Toast.LENGTH_SHORT).show();
						}
					}else{
						Gson gson =new Gson();  
						AuthInfo au = gson.fromJson(value,AuthInfo.class);
						if(au != null){
							if(au.getCode().equals("0")){
								if(au.getAuthStatus().equals("2")){
									userRealName = au.getUserInfo().getCorporation();
								}
							}else{
								Toast.makeText(FeedBackActivity.this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
							}
						}
					}
					
				}
			});
		}else{
			Toast.makeText(FeedBackActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
		}
		feedback_back.setOnClickListener(this);
		path.setOnClickListener(this);
		feedback_save.setOnClickListener(this);
		idea.addTextChangedListener(new TextWatcher() {
			// Holds the text reported by onTextChanged so afterTextChanged can compare its length
			// with the 200-character cap.
			private CharSequence temp; // 监听前的文本  
			 private int selectionStart;  
			 private int selectionEnd;  
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;  
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The counter is set before trimming, so it can briefly read above 200 until
				// setText runs this watcher again.
				maxinputnum.setText(s.length()+"/200");
                selectionStart = idea.getSelectionStart();  
                selectionEnd = idea.getSelectionEnd();
                // If a paste leaves 205 characters with the cursor at 205, tempSelection is 205 -
                // 5 = 200 and delete(200, 205) removes the five characters just before the cursor;
                // setText re-enters this watcher, but the text is now 200 long, so nothing more is
                // cut.
                if (temp.length() > 200) {  
                    int tempSelection = selectionStart - (s.length() - 200);
                    s.delete(tempSelection, selectionEnd);
                    idea.setText(s);  
                    idea.setSelection(tempSelection);//恢复光标位置  
                }  
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_back:
			this.finish();
			break;
		case R.id.feedback_save:
			if(BaseDataUtils.isAvailable(this)){
				Map<String,String> map = new HashMap<String, String>();
				map.put("userId", BaseDataUtils.getUserId(this));	// 用户编号id
				map.put("userRealName", userRealName);	// 用户真实姓名
				map.put("userMobile", userMobile);	// 用户手机号码
				map.put("opinion", idea.getText().toString());	// 反馈意见
				map.put("source", "02");	// 数据来源
				map.put("loginUserName", BaseDataUtils.getUserName(this));	// 登录用户名称
				// The map is built first but sent only when the opinion is not empty; an empty box
				// shows a prompt and sends nothing.
				if(idea.getText().toString() != null && !"".equals(idea.getText().toString())){
					loadDialog = new LoadDialog(FeedBackActivity.this, R.style.dialog);
					loadDialog.setView(R.layout.layout_loading);
					loadDialog.show();
					HttpUtilsManager.instance().httpToPost("http://freight-service.example/freight-shipper/user/feedBack.do", map, new HttpUtilsManager.OnDataListener() {
						@Override
						public void getValue(boolean flag, String value) {
							// Both branches dismiss the loading dialog first, so it closes on
							// failure and success alike.
							if(!flag){
								if(loadDialog != null)
									loadDialog.dismiss();
								if("".equals(value)){
									ToastManager.makeText(FeedBackActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
								}else{
									ToastManager.makeText(FeedBackActivity.this, value, Toast.LENGTH_SHORT).show();
								}
							}else{
								if(loadDialog != null)
									loadDialog.dismiss();
								Gson gson =new Gson();  
								ResgiterVO rv = gson.fromJson(value,ResgiterVO.class);
								if(rv != null){
									// Code "0" means the server accepted the feedback, so the page
									// closes; any other code shows the server message and keeps
									// the text for another try.
									if("0".equals(rv.getCode())){
										Toast.makeText(FeedBackActivity.this,"提交成功", Toast.LENGTH_SHORT).show();
										finish();
									}else{
										Toast.makeText(FeedBackActivity.this,rv.getMsg(), Toast.LENGTH_SHORT).show();
									}
								}else{
									Toast.makeText(FeedBackActivity.this,"提交失败", Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
				}else{
					Toast.makeText(this,"请输入您的建议", Toast.LENGTH_SHORT).show();
				}
				
			}
			else{
				Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.path:
			// The path button only shows the service base address in a long toast.
			String path =  "http://freight-service.example/freight-shipper/";
			Toast.makeText(this,"地址为：\n"+ path, Toast.LENGTH_LONG).show();
			break;
		}
	}
	/**
	 * 触摸时关闭软键盘 
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Tapping outside the input hides the keyboard, then the event goes on to the default
		// handling.
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		return super.onTouchEvent(event);
	}
}
