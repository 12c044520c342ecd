/*
 * Shows a web page inside the app. onCreate reads the address, title and a token flag from the
 * launching intent, turns relative paths into full addresses on the service, sets up the WebView
 * and calls loadingWeb. loadingWeb checks connectivity, then probes the address with checkURL on a
 * background thread. It posts either the page load or a failure message back to the UI thread
 * through handler. A loading overlay stays up until the page reports full progress; on failure,
 * setMsg turns the overlay text into a retry control that runs loadingWeb again.
 */
package com.meldaria.freight.shipper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.HttpHandler;
import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.ToastManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class WebInfoActivity extends Activity implements OnClickListener{
	
	private LinearLayout web_back;
	private WebView web_info_web;
	private TextView web_info_title;
	private String url;
	private HttpHandler<String> httpHandler;
	private RelativeLayout wait_loading;
	private ProgressBar progress;
	private TextView message;
	/**
	 * Read from the intent's "isToken" extra and false when the extra is absent; loadingWeb
	 * branches on it.
	 */
	private boolean isToken;
	
	/**
	 * Created on the main thread, so it is bound to the main looper; its messages are ignored, and
	 * it is used only to post Runnables from the probe thread back to the UI thread, where the
	 * WebView and other views may be touched.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back first steps through the WebView's own history; only when there is no earlier page
		// does the default handling run, which leaves the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK && web_info_web.canGoBack()) {
			web_info_web.goBack();//返回上一页面  
			ret = true;  
        }else{  
            ret = super.onKeyDown(keyCode, event);  
        }  
		return ret;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webinfo);
		LocationApplication application = (LocationApplication) getApplication();
		application.addActivity(this);
		url=getIntent().getStringExtra("url");
		// An address without "http" anywhere in it is treated as a path and appended to the fixed
		// base, so "/page.html" becomes base plus "/page.html"; an address already containing
		// "http" is used unchanged.
		if(!url.contains("http")){
			url="http://www.freight-app.example/freight-shipper"+url;
		}
		isToken=getIntent().getBooleanExtra("isToken", false);
		String title=getIntent().getStringExtra("title");
		web_back=(LinearLayout) findViewById(R.id.web_back);
		web_info_web=(WebView) findViewById(R.id.web_info_web);
		web_info_title=(TextView) findViewById(R.id.web_info_title);
		wait_loading=(RelativeLayout) findViewById(R.id.wait_loading);
		progress=(ProgressBar) findViewById(R.id.progress);
		message=(TextView) findViewById(R.id.message);
		web_info_title.setText(title);
		web_info_web.getSettings().setJavaScriptEnabled(true);
		web_info_web.getSettings().setSupportZoom(true);
		web_info_web.getSettings().setBuiltInZoomControls(false);
		loadingWeb();
		//实现网页内部跳转而不是跳出浏览器
		web_info_web.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		
		web_back.setOnClickListener(this);
		web_info_web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				
				// The overlay is hidden and the WebView shown only when progress reaches 100, so a
				// partly loaded page stays behind the loading view.
				if(newProgress == 100) {
					wait_loading.setVisibility(View.GONE);
					web_info_web.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	private void loadingWeb() {
		boolean isAvailable=BaseDataUtils.isAvailable(this);
		if(isAvailable){
			if(isToken){
				// checkURL does network I/O, which must not run on the main thread, so the probe
				// runs on a new thread and its outcome comes back through handler.post.
				new Thread(){
					@Override
					public void run() {
						if(checkURL(url)){
							handler.post(new Runnable() {
								@Override
								public void run() {
									web_info_web.loadUrl(url);
								}
							});
						}else{
							handler.post(new Runnable() {
								@Override
								public void run() {
									setMsg("数据加载失败\n点击重试");
									// The toast is skipped when the activity is already finishing
									// by the time the failure Runnable runs.
									if (!isFinishing()) {
										ToastManager.makeText(WebInfoActivity.this, "访问失败", 3).show();
									}
								}
							});
						}
					}
				}.start();
			}else{
				new Thread(){
					@Override
					public void run() {
						if(checkURL(url)){
							handler.post(new Runnable() {
								@Override
								public void run() {
									web_info_web.loadUrl(url);
								}
							});
						}else{
							handler.post(new Runnable() {
								@Override
								public void run() {
									setMsg("数据加载失败\n点击重试");
									if (!isFinishing()) {
										ToastManager.makeText(WebInfoActivity.this, "访问失败", 3).show();
									}
								}
							});
						}
					}
				}.start();
			}
		}else{
			Toast.makeText(this, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
			setMsg("数据加载失败\n点击重试");
		}
	}
	//判断网址是否有效
	public static boolean checkURL(String path){
		boolean value=false;
	       try {
	           URL url=new URL(path);
	           HttpURLConnection conn=(HttpURLConnection) url.openConnection();
	           int code;
	           try {
	               code=conn.getResponseCode();
	           } finally {
	               conn.disconnect();
	           }
	           if(code==200){
	             value=true;
	           }else{
	        	   value=false;
	           }
	       } catch (MalformedURLException e) {
	           e.printStackTrace();
	       } catch (IOException e) {
	           e.printStackTrace();
	       }
	       return value;
	    }
	/**
	 * 用于设置加载数据失败的信息
	 */
	private void setMsg(String msg) {
		//加载数据失败的TextView
		message.setText(msg);
		progress.setVisibility(View.GONE);
		message.setVisibility(View.VISIBLE);
		// Registering the listener here makes the failure text itself the retry control handled in
		// onClick.
		message.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_back://返回
			finish();
			break;
		case R.id.message://加载失败后在此点击重新加载
			// The spinner is restored and the message hidden before retrying, so the overlay looks
			// as it did on the first load.
			progress.setVisibility(View.VISIBLE);
			message.setVisibility(View.GONE);
			loadingWeb();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 如果点击空白地方 把软键盘隐藏掉
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		// The keyboard is hidden only when some view holds focus, because the window token is
		// taken from that view.
		if (focus != null) {
			im.hideSoftInputFromWindow(focus
					.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}
}
