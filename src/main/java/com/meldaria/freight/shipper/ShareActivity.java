/*
 * Share screen: onCreate builds one fixed promotional text, and each of the four share buttons
 * passes that text to a different ShareUtils channel. The back bar closes the screen.
 */
package com.meldaria.freight.shipper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.ShareUtils;

public class ShareActivity extends Activity implements View.OnClickListener{
	private RelativeLayout share_back;
	private Button share_note, share_wechat, share_qq, share_circle;
	private String info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocationApplication application = (LocationApplication) getApplication();  
		application.addActivity(this);
		setContentView(R.layout.activity_share);
		
		share_back = (RelativeLayout)findViewById(R.id.share_back);
		share_note = (Button)findViewById(R.id.share_note);
		share_wechat = (Button)findViewById(R.id.share_wechat);
		share_qq = (Button)findViewById(R.id.share_qq);
		share_circle = (Button)findViewById(R.id.share_circle);
		share_back.setOnClickListener(this);
		share_note.setOnClickListener(this);
		share_wechat.setOnClickListener(this);
		share_qq.setOnClickListener(this);
		share_circle.setOnClickListener(this);
		// Built once and used by all four buttons, so editing this string changes what every
		// channel sends.
		info = "“司机来了”，智慧物流的代表，"
				+ "配货找车的好帮手，方便快捷，货源多多，快快加入吧，http://www.freight-shipper.example【司机来了】。";  
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.share_back:
			finish();
			break;
		case R.id.share_note:
			// ShareUtils.instance is called again on each tap with this activity as the context,
			// rather than being kept in a field.
			ShareUtils.instance(this).shareSMS(info);
			break;
		case R.id.share_wechat:
			ShareUtils.instance(this).shareWechat(info, true);
			break;
		case R.id.share_qq:
			ShareUtils.instance(this).shareQQ(info);
			break;
		case R.id.share_circle:
			// Like the second button, this call passes true as an extra argument. The remaining
			// two channels take only the text.
			ShareUtils.instance(this).shareCircle(info, true);
			break;
		default:
			break;
		}
	}
	
}
