/*
 * Shows one points-store gift passed in by the launching intent and lets the user redeem it.
 * onCreate fills the labels from the Kind object, downloads its picture when the network is up,
 * and picks the button's look and behaviour from the server-supplied button state. Tapping an
 * active button shows a loading dialog and disables the button. Card-type gifts are posted to the
 * exchange service, whose JSON reply is parsed into ResgiterVO; other gifts hand the same details
 * to DeliveryInforActivity. The fields giftId, GiftType and position are set in onCreate and read
 * later by the click handler.
 */
package com.meldaria.freight.shipper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.vo.IntegrationShop;
import com.meldaria.freight.shipper.vo.ResgiterVO;

import java.util.HashMap;
import java.util.Map;

/**
 * 积分详情页面
 *
 */
public class ExChangeDetailsActivity extends Activity {

	ImageView img; // 兑换礼品图片
	TextView exchange_name; // 兑换礼品名称
	TextView amount; // 兑换礼品总量数
	TextView surplus; // 兑换礼品剩余数
	TextView integral; // 兑换礼品积分数
	TextView tv_mark; // 兑换礼品备注
	Button btn_exchange_state;	// 兑换礼品按钮
	LoadDialog loadDialog;
	String giftId; // 兑换礼品编号
	String	GiftType;
	LinearLayout exchange_back;
	/**
	 * Stays -1 when the launching intent has no "position" extra; that value is then echoed in the
	 * success broadcast and in the delivery screen's "changeposition" extra.
	 */
	private int position = -1; //页面跳转的位置  用于更新列表数据
	
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Message 2 carries a ResgiterVO whose code "0" means success and closes the page,
			// while any other code shows its message; message 3 only clears the loading dialog and
			// reports a timeout.
			switch (msg.what) {
			case 1:
				String str = (String)msg.obj;
				break;
			case 2:
				loadDialog.dismiss();
				ResgiterVO r = (ResgiterVO)msg.obj;
				if(r != null){
					if("0".equals(r.getCode())){
						ToastManager.makeText(ExChangeDetailsActivity.this, "兑换成功", Toast.LENGTH_SHORT).show();
						finish();
					}else{
						ToastManager.makeText(ExChangeDetailsActivity.this, r.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 3:
				if(loadDialog != null){
					loadDialog.dismiss();
				}
				Toast.makeText(ExChangeDetailsActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchangedetails);
		LocationApplication application = (LocationApplication) getApplication();
		application.addActivity(this);
		initview();
		exchange_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The gift arrives as a serialized Kind under "kinddetail"; when it is missing the page
		// keeps its empty layout and the exchange button gets no listener.
		final IntegrationShop.Kind kind = (IntegrationShop.Kind)this.getIntent().getSerializableExtra("kinddetail");
		position = this.getIntent().getIntExtra("position",-1);
		if(kind != null){
			exchange_name.setText(kind.getGiftName());
			amount.setText(kind.getTotalNum());
			surplus.setText(kind.getSurplusNum());
			integral.setText(kind.getExchangeScore());
			tv_mark.setText(kind.getMark());
			giftId = kind.getId();		// 兑换礼品编号
			GiftType=kind.getGiftType();	// 兑换礼品类型
			// The picture is fetched only when the network is reported available; otherwise a
			// toast replaces the download.
			if(BaseDataUtils.isAvailable(this)){
				String id = kind.getGiftImg();//存放图片的id 
				downImage(id, img, R.drawable.phone_card_big); 
			}else{
				Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
			}
			String btnstate = kind.getScoreGiftButton(); 
			// The server decides the button state: only "1" attaches a click handler, while "2"
			// (stock short), "3" (points short) and anything else only change the background, so
			// those buttons do nothing when tapped.
			if(btnstate.equals("1")){//兑换
				btn_exchange_state.setBackgroundResource(R.drawable.bg_exchange);
				btn_exchange_state.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						loadDialog = new LoadDialog(ExChangeDetailsActivity.this, R.style.dialog);
						loadDialog.setView(R.layout.layout_loading);
						loadDialog.show();
						// Disabling the button before the request blocks a second submission while
						// one is in flight; the failure paths below restore the original
						// background and re-enable it.
						btn_exchange_state.setBackgroundResource(R.drawable.bg_changeinthe);
						btn_exchange_state.setEnabled(false);
						Map<String,String> map = new HashMap<String, String>();
						map.put("userId", BaseDataUtils.getUserId(ExChangeDetailsActivity.this));	// 用户编号
						map.put("giftId", giftId);	// 兑换礼品编号
						map.put("giftName", kind.getGiftName());	// 兑换礼品名称
						map.put("exchangeScore", kind.getExchangeScore());	// 兑换礼品积分	
						map.put("loginUserName", BaseDataUtils.getUserName(ExChangeDetailsActivity.this));	// 登录用户名称
						// Type "01" is exchanged directly through the server; every other type
						// first needs a delivery address, so it goes to another screen.
						if(GiftType.equals("01")){		// 判断 是否为 点卡类型	
							map.put("giftType", "01");	// 兑换礼品类型
							HttpUtilsManager.instance().httpToPost("http://freight-service.example/freight-shipper/user/score/exchange.do", map, new HttpUtilsManager.OnDataListener() {
								@Override
								public void getValue(boolean flag, String value) {
									if(!flag){
										if("".equals(value)){
											ToastManager.makeText(ExChangeDetailsActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
										}else{
											ToastManager.makeText(ExChangeDetailsActivity.this, value, Toast.LENGTH_SHORT).show();
										}
										btn_exchange_state.setBackgroundResource(R.drawable.bg_exchange);
										btn_exchange_state.setEnabled(true);
									}else{
										Gson gson =new Gson();  
										ResgiterVO r = gson.fromJson(value,ResgiterVO.class);
										if(r != null){
											if("0".equals(r.getCode())){
												ToastManager.makeText(ExChangeDetailsActivity.this, "兑换成功", Toast.LENGTH_SHORT).show();
												Intent intent = new Intent();
												// The broadcast carries the list position so a
												// listener can refresh that row before this page
												// closes.
												intent.setAction("com.lzz.exchange.success");
												intent.putExtra("position", position);
												sendBroadcast(intent);
												finish();
											}else{
												ToastManager.makeText(ExChangeDetailsActivity.this, r.getMsg(), Toast.LENGTH_SHORT).show();
												btn_exchange_state.setBackgroundResource(R.drawable.bg_exchange);
												btn_exchange_state.setEnabled(true);
											}
										}
									}
									
									// The dialog is dismissed after either branch, so the spinner
									// clears whether the request failed or succeeded.
									if(loadDialog != null){
										loadDialog.dismiss();
									}
								}
							});
						}else{ // 否则为实物类型
							// The receiving screen reads these five strings by position: user id,
							// gift id, gift name, score and login user name.
							String[] kindinfo={BaseDataUtils.getUserId(ExChangeDetailsActivity.this) ,giftId ,kind.getGiftName(),kind.getExchangeScore(),BaseDataUtils.getUserName(ExChangeDetailsActivity.this)};	
							Intent intent=new Intent(ExChangeDetailsActivity.this,DeliveryInforActivity.class);
							intent.putExtra("kindinfo", kindinfo);
							intent.putExtra("changeposition", position);
							startActivity(intent);
							loadDialog.dismiss();
							finish();
						}
						
					}
				});
			}else if(btnstate.equals("2")){//库存不足
				btn_exchange_state.setBackgroundResource(R.drawable.bg_understock);
			}else if(btnstate.equals("3")){//积分不足
				btn_exchange_state.setBackgroundResource(R.drawable.bg_lackofintegral);
			}else{
				btn_exchange_state.setBackgroundResource(R.drawable.bg_changeinthe);
			}
		}
	}
	/**
	 * 初始化控件
	 */
	private void initview() {
		img = (ImageView) findViewById(R.id.exchange_img);
		exchange_name = (TextView) findViewById(R.id.exchange_name);
		amount = (TextView) findViewById(R.id.amount);
		surplus = (TextView) findViewById(R.id.surplus);
		integral = (TextView) findViewById(R.id.integral);
		tv_mark = (TextView)findViewById(R.id.exchange_mark);
		btn_exchange_state=(Button) findViewById(R.id.btn_exchange_state);
		exchange_back = (LinearLayout) findViewById(R.id.exchange_back);
	}
	/**
	 * 下载礼品图片并显示
	 */
	private void downImage(String carid,final ImageView image,final int imageId){
		// A null or empty image id skips the download, leaving whatever image the layout set.
		if(carid != null && !"".equals(carid)){
			final String url = "http://freight-service.example/freight-shipper/base/server/downLoad.do?id=" +carid;
			HttpUtilsManager.instance().httpToImage(this, url, carid, imageId, new HttpUtilsManager.OnBitmapDataListener() {
				@Override
				public void getBitmap(Bitmap bitmap) {	// 将图片显示到图片控件上
					image.setImageBitmap(bitmap);
				}
			});
		}
	}
}
