/*
 * Splash screen that shows "V" plus the app version, then after one second opens the next screen
 * and finishes itself. The next screen is LeadPageActivity when versionName in the "frist"
 * preferences differs from the current version; nothing stored reads as "" and counts as
 * different. Otherwise a non-empty city code from BaseDataUtils leads to MainActivity, and an
 * empty one leads to OptCityActivity.
 */
package com.meldaria.freight.shipper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;

/**
 * 启动页：显示版本号，首次启动或升级后进入引导页，已选城市时进入首页，否则选择城市
 */
public class WelcomeActivity extends AsppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((LocationApplication) getApplication()).addActivity(this);
		setContentView(R.layout.activity_welcome);
		final String version = BaseDataUtils.getVersion(this);
		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version.setText("V" + version);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				SharedPreferences read = getSharedPreferences("frist", MODE_PRIVATE);
				Class<?> next;
				if (!version.equals(read.getString("versionName", ""))) {
					next = LeadPageActivity.class;
				} else if (!"".equals(BaseDataUtils.getCityCode(WelcomeActivity.this))) {
					next = MainActivity.class;
				} else {
					next = OptCityActivity.class;
				}
				startActivity(new Intent(WelcomeActivity.this, next));
				finish();
			}
		}, 1000);
	}
}
