/*
 * Android screen where a shipper publishes a return-trip vehicle listing. The origin is prefilled
 * from saved location preferences and the contact fields from saved user info. Destination, return
 * date, plate number and common phrases come from popups or another activity. Each choice updates
 * a shared four-part description held in infoContent, and the whole description box is rewritten
 * every time. The release button checks the form and posts it as a string map. A successful reply
 * goes through the handler, which sets result 66 and finishes the activity when the reply code is
 * "0".
 */
package com.meldaria.freight.shipper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.http.HttpHandler;
import com.pickerview.TimePopupWindow;
import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.DateUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.CityPopupWindow;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.view.PopupWindowManager;
import com.meldaria.freight.shipper.vo.Address;
import com.meldaria.freight.shipper.vo.BaseData;
import com.meldaria.freight.shipper.vo.CanPublishCar;
import com.meldaria.freight.shipper.vo.ResgiterVO;

import java.util.HashMap;

/**
 * 发布回程车源
 *
 */
public class PublishBackCarActivity extends AsppActivity implements View.OnClickListener{
	
	
	/**
	 * Views are bound in initview, which must run before onCreate touches any of them.
	 */
	RelativeLayout start_rel,end_rel,rq_rel,carno_rel,backcar_Phrase;
	TextView tv_backcar_start,tv_backcar_end,tv_backcar_rq,tv_backcar_no,tv_backcar_Phrase;
	EditText addbackcar_mark,option_persion,options_phone;
	LinearLayout addbackcar_back;
	Button btn_release;
	private HttpHandler<String> httpHandler;
	private PopupWindowManager cityPopup;
	private PopupWindowManager phrasePopup;
	/**
	 * Set only by the date picker callback; the release check requires it to be non-empty before
	 * posting.
	 */
	private String returnBackDate;
	private String commonPhrase;//常及用语
	private String fromPlace;
	private String toPlace;
	private String carId;
	/**
	 * The from codes are seeded from preferences in initview, while the to codes stay null until a
	 * destination is picked in a city popup.
	 */
	private String fromPCode;
	private String toPCode;
	private String fromCCode;
	private String toCCode;
	private String fromTCode;
	private String toTCode;
	/**
	 * Passed back into CityPopupWindow as the current selection and updated after every pick, so
	 * reopening the popup starts from the last choice.
	 */
	private CityPopupWindow.BackCity fromBackCity=new CityPopupWindow.BackCity();
	private CityPopupWindow.BackCity toBackCity=new CityPopupWindow.BackCity();
	private String linkman;
	private String linkMobile1;
	/**
	 * The fragments are joined in order: origin, "-->" plus destination, the vehicle sentence,
	 * then phrases, with "。" appended. For example, "A-B" and "C-D" give "A-B-->C-D。". Each update
	 * replaces the whole text box, so manual edits are lost on the next selection.
	 */
	String[] infoContent={"","","",""};
	private LoadDialog loadDialog;  
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				closeLoadDialog();
				Gson gson = new Gson();
				ResgiterVO r = gson.fromJson((String) msg.obj, ResgiterVO.class);
				if(r!=null){
					// Any code other than "0" shows the server's message and keeps the form open
					// for correction.
					if(!"0".equals(r.getCode())){
						ToastManager.makeText(PublishBackCarActivity.this, r.getMsg(), Toast.LENGTH_SHORT).show();
						return;
					}else{
						// The caller receives result code 66 only on this success path.
						setResult(66);
						finish();
					}
				}
				break;
			}	
		};
	};
		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_backcar);
		LocationApplication application=(LocationApplication)getApplication();
		application.addActivity(this);
		// Must come before the prefill below, because option_persion and options_phone are looked
		// up there.
		initview();
		// Saved contact values prefill the fields. Empty saved values leave the fields untouched.
		SharedPreferences share=getSharedPreferences("UserInfo",MODE_PRIVATE);
		linkman=share.getString("linkman", "");
		if(!"".equals(linkman)){
		  	option_persion.setText(linkman);
		  }
		linkMobile1=share.getString("linkMobile", "");
		if(!"".equals(linkMobile1)){
		  	options_phone.setText(linkMobile1);
		  }
		start_rel.setOnClickListener(this);
		end_rel.setOnClickListener(this);
		rq_rel.setOnClickListener(this);
		carno_rel.setOnClickListener(this);
		backcar_Phrase.setOnClickListener(this);
		btn_release.setOnClickListener(this);
		addbackcar_back.setOnClickListener(this);
	}
	
	private void initview() {
		start_rel=(RelativeLayout)findViewById(R.id.backcar_start);
		end_rel=(RelativeLayout)findViewById(R.id.backcar_end);
		rq_rel=(RelativeLayout)findViewById(R.id.backcar_rq);
		carno_rel=(RelativeLayout)findViewById(R.id.backcar_no);
		backcar_Phrase=(RelativeLayout)findViewById(R.id.backcar_Phrase);
		btn_release=(Button)findViewById(R.id.backcar_button1);
		addbackcar_back=(LinearLayout)findViewById(R.id.addbackcar_back);
		
		tv_backcar_start=(TextView)findViewById(R.id.tv_backcar_start);
		tv_backcar_end=(TextView)findViewById(R.id.tv_backcar_end);
		tv_backcar_rq=(TextView)findViewById(R.id.tv_backcar_rq);
		tv_backcar_no=(TextView)findViewById(R.id.tv_backcar_no);
		tv_backcar_Phrase=(TextView)findViewById(R.id.tv_backcar_Phrase);
		
		addbackcar_mark=(EditText)findViewById(R.id.addbackcar_mark);
		option_persion=(EditText)findViewById(R.id.option_persion);
		options_phone=(EditText)findViewById(R.id.options_phone);
		
		
		// Codes are copied as stored, and missing keys become "". The origin fragment is province,
		// then district name, then city name, joined by "-". If the city name is empty, only
		// province and district are used. If both are empty, fromPlace stays null and shows as "".
		SharedPreferences share=getSharedPreferences("address",MODE_PRIVATE);
		fromPCode=share.getString("cityPCode", "");
		fromCCode=share.getString("cityCCode", "");
		fromTCode=share.getString("cityDCode", "");
		String cityDName=share.getString("currentCityName", "");
		String cityPName=share.getString("currentPName", "");
		String cityD=share.getString("currentDistrictName", "");
		fromBackCity.setCityCode1(fromPCode);
		fromBackCity.setCityCode2(fromCCode);
		fromBackCity.setCityCode3(fromTCode);
		if(cityDName != null && !"".equals(cityDName)){
			if(cityD != null && !"".equals(cityD)){
				fromPlace= cityPName+"-"+cityD+"-"+cityDName;
			}else{
				fromPlace= cityPName+"-"+cityDName;
			}

		}else if(cityD != null && !"".equals(cityD)){
			fromPlace= cityPName+"-"+cityD;
		}
		tv_backcar_start.setText(fromPlace);
		infoContent[0]=fromPlace==null?"":fromPlace;
		// With only an origin known, for example "P-D-C", the initial description is "P-D-C。".
		addbackcar_mark.setText(infoContent[0]+infoContent[1]+infoContent[2]+infoContent[3]+"。");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addbackcar_back:
			finish();
			break;
		case R.id.backcar_start://出发地
			opencity(tv_backcar_start, true);
			break;
		case R.id.backcar_end://目的地
			opencity(tv_backcar_end, false);
			break;
		
		case R.id.backcar_rq://回程日期
			showDateTimePicker2();
			break;
		case R.id.backcar_no://选择车牌号
			// Request code 1 must match the check in onActivityResult. The current plate text is
			// passed along so the picker can see the existing choice.
			Intent intent=new Intent(PublishBackCarActivity.this,SelectCarNumActivity.class);
			intent.putExtra("carno", tv_backcar_no.getText().toString());
			startActivityForResult(intent, 1);
			break;
		case R.id.backcar_Phrase://常用语
			showPhrase();
			break;
		case R.id.backcar_button1://确认发布
			// Contact fields are re-read and trimmed at release time, so edits made after prefill
			// are what get sent.
			linkman=option_persion.getText().toString().trim();
			linkMobile1=options_phone.getText().toString().trim();
			HashMap<String,String> map=new HashMap<String, String>();
			// The map is built before validation, and the fixed values (empty ids, sourceType
			// "02", status "3") are sent as is. Null fields such as an unset toPCode go into the
			// map as null.
			map.put("carSourceId", "");
			map.put("publishId", "");
			map.put("userId", BaseDataUtils.getUserId(this));
			map.put("fromPlace", fromPlace);
			map.put("toPlace", toPlace);
			map.put("fromPCode", fromPCode);
   		    map.put("fromCCode", fromCCode);
   		    map.put("fromTCode", fromTCode);
			map.put("toPCode", toPCode);
   		    map.put("toCCode", toCCode);
   		    map.put("toTCode", toTCode);
   		    map.put("carId", carId);
			map.put("sourceType", "02");
			map.put("returnBackDate", returnBackDate);
			map.put("commonPhrase", commonPhrase);
			map.put("infoContent", addbackcar_mark.getText().toString());
			map.put("linkman", linkman);
			map.put("linkMobile1", linkMobile1);
			map.put("linkQq", "");
			map.put("loginUserName", BaseDataUtils.getUserName(this));
			map.put("status", "3");
			// All four required selections must be present before any contact checks run.
			// Otherwise the else-if chain below reports the first one missing, in the order
			// origin, destination, date, plate.
			if(fromPlace != null && !"".equals(fromPlace) && toPlace != null && !"".equals(toPlace)

					&& returnBackDate != null && !"".equals(returnBackDate) && carId != null && !"".equals(carId)){
				if(linkman == null || "".equals(linkman)){
					ToastManager.makeText(this, "联系人不能为空", Toast.LENGTH_SHORT).show();
					 return;
				}else if(linkMobile1 ==null || "".equals(linkMobile1)){
					ToastManager.makeText(this, "联系电话不能为空", Toast.LENGTH_SHORT).show();
					return;
				}else if(linkMobile1.length() != 11){
					ToastManager.makeText(this, "联系电话输入错误", Toast.LENGTH_SHORT).show();
					return;
				}else if(!DateUtils.isReturnDate(returnBackDate)){
					ToastManager.makeText(this, "回程时间应在当前时间之后", Toast.LENGTH_SHORT).show();
					return;
				}else{

					// The loading dialog is shown before posting so that both callback branches
					// can close it. The returned handler is kept so the back key can cancel the
					// request.
					if(BaseDataUtils.isAvailable(this)){
						showLoadDialog();
						httpHandler = HttpUtilsManager.instance().httpToPost("http://www.shipper-host.example/freight-shipper/carsource/publishCarSource.do", map, new HttpUtilsManager.OnDataListener() {
																	
						@Override
						public void getValue(boolean flag, String value) {
								// On failure, an empty value gets a generic retry toast, and
								// anything else is shown as the message. On success, the value is
								// handed to the handler as what=1, so parsing and finishing happen
								// in handleMessage.
								if (!flag) {
									if ("".equals(value)) {
										ToastManager.makeText(
												PublishBackCarActivity.this, "请求失败，请稍后重试",
												Toast.LENGTH_SHORT).show();
									} else {
										ToastManager.makeText(
												PublishBackCarActivity.this, value,
												Toast.LENGTH_SHORT).show();
									}
									closeLoadDialog();
								} else {
									handler.sendMessage(handler.obtainMessage(1, value));
								}
								}
							});

					}else{

						ToastManager.makeText(this,"网络异常",Toast.LENGTH_SHORT).show();
					}

				}
			}else if(fromPlace == null || "".equals(fromPlace)){
				ToastManager.makeText(this, "出发地不能为空", Toast.LENGTH_SHORT).show();
				return;
			}else if(toPlace == null || "".equals(toPlace)){
				ToastManager.makeText(this, "目的地不能为空", Toast.LENGTH_SHORT).show();
				return;
			}else if(returnBackDate == null || "".equals(returnBackDate)){
				ToastManager.makeText(this, "回程日期不能为空", Toast.LENGTH_SHORT).show();
				return;
			}else{
				ToastManager.makeText(this, "车牌号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			break;
		default:
			break;
		}
	}
	
	@Override	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result of 1 from request 1 with data is accepted. Any other result, such as
		// backing out of the picker, leaves the current plate and carId unchanged.
		if(requestCode==1&&resultCode==1&& data!=null &&!"".equals(data)){
			CanPublishCar.PublishCar p=(CanPublishCar.PublishCar)data.getSerializableExtra("select_carNo");
			tv_backcar_no.setText(p.getCarNo());
			carId=p.getId();
			// For a car 9.6 long with type name T, this fragment becomes "，有9.6米的T，回程，求货".
			infoContent[2]="，有"+p.getCarLength() + "米的"+p.getCarTypeName()+"，回程，求货";
			addbackcar_mark.setText(infoContent[0]+infoContent[1]+infoContent[2]+infoContent[3]+"。");
		}
	}
	
	//跳出常用语pop
	public void showPhrase(){
	 	
		// The callback always stores the phrase code and name. It appends the name to
		// infoContent[3] only if it is not already contained there. Picking X then Y gives "，X，Y".
		// Because the check matches substrings, a name that appears inside an earlier one is not
		// appended.
		phrasePopup = PopupWindowManager.instance(PublishBackCarActivity.this).phrasePopupWindow(true, new PopupWindowManager.OnPhraseWindowListener() {
			@Override
			public void setPhrase(BaseData.WholeInfo p) {
				commonPhrase=p.getValCode();
				tv_backcar_Phrase.setText(p.getValName());
				if(!infoContent[3].contains(p.getValName())){
					String name=p.getValName();
					if(infoContent[3].endsWith("。")){
						infoContent[3]=infoContent[3].substring(0, infoContent[3].length()-1);
					}
					infoContent[3]=infoContent[3]+"，"+name;
					
					addbackcar_mark.setText(infoContent[0]+infoContent[1]+infoContent[2]+infoContent[3]+"。");
				}
			}
		});
		// The window is dimmed before showing; poponDismissListener restores full opacity on
		// dismiss.
		backgroundAlpha(0.7f);
		phrasePopup.setOnDismissListener(new poponDismissListener());
		phrasePopup.showAtLocation((View) findViewById(R.id.backcar_Phrase), Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Shared by every popup on this screen so that any dismissal undoes the dimming.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener{
		//实现OnDismisslistener接口，在dismiss中恢复透明度
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}
	

	private void opencity(final TextView view,final boolean flag) {
		int[] location=new int[2]; 
		view.getLocationInWindow(location);
		// Window y-coordinate of the row's bottom edge, which is where the city popup is placed.
		int seat=location[1]+view.getHeight();
		// flag true edits the origin and false the destination. The matching BackCity supplies the
		// preselected codes.
		CityPopupWindow window=CityPopupWindow.instance(PublishBackCarActivity.this).showWindow(seat,flag?fromBackCity:toBackCity, new CityPopupWindow.onBackCityListener() {
			
			@Override
			public void setCityInfo(CityPopupWindow.BackCity city) {
				if(flag){
					fromPCode=city.getCityCode1();
					fromCCode=city.getCityCode2();
					
					// A missing third-level code becomes "" rather than null, so the saved
					// BackCity and the posted map never carry a null here.
					if(city.getCityCode3()!=null){
						fromTCode=city.getCityCode3();
					}
					else{
						fromTCode="";	
					}
					
					// Names with a third level give "P-C-D"; otherwise the place is "P-C".
					if(city.getCityName3()!=null){
						fromPlace=city.getCityName1()+"-"+city.getCityName2()+"-"+city.getCityName3();
						view.setText(fromPlace);
					}
					else {
						fromPlace=city.getCityName1()+"-"+city.getCityName2();
						view.setText(fromPlace);
					}
					view.setText(fromPlace);
					infoContent[0]=fromPlace;
					addbackcar_mark.setText(infoContent[0]+infoContent[1]+infoContent[2]+infoContent[3]+"。");
					fromBackCity.setCityCode1(fromPCode);
					fromBackCity.setCityCode2(fromCCode);
					fromBackCity.setCityCode3(fromTCode);
				}
				else {
					
					toPCode=city.getCityCode1();
					toCCode=city.getCityCode2();
					
					if(city.getCityCode3()!=null){
						toTCode=city.getCityCode3();
					}
					else{
						toTCode="";	
					}
					
					if(city.getCityName3()!=null){
						toPlace=city.getCityName1()+"-"+city.getCityName2()+"-"+city.getCityName3();
					}
					else {
						toPlace=city.getCityName1()+"-"+city.getCityName2();
					}
					view.setText(toPlace);
					
					// Unlike showPopcity, no trailing "，" is added here, so the vehicle fragment
					// follows immediately.
					infoContent[1]="-->"+toPlace;
					addbackcar_mark.setText(infoContent[0]+infoContent[1]+infoContent[2]+infoContent[3]+"。");
					toBackCity.setCityCode1(toPCode);
					toBackCity.setCityCode2(toCCode);
					toBackCity.setCityCode3(toTCode);
				}
				
			}
		});
		// This popup is shown without dimming first; the shared listener still sets alpha 1 on
		// dismiss, which is harmless.
		window.setOnDismissListener(new poponDismissListener());
		window.showAsDropDown(view);
	}
	
	
	//跳出地址选择pop
	public void showPopcity(final TextView view,final boolean flag){
		//启动地址pop
		cityPopup=PopupWindowManager.instance(PublishBackCarActivity.this).CityPopupWindow(false,new PopupWindowManager.OnCityWindowListener() {
			
			@Override
			public void transmit(Address address) {
				if(flag){
					fromPCode=address.getProvinceCode();
					fromCCode=address.getCityCode();
					fromPlace=address.getProvinceName()+"-"+address.getCityName();
					view.setText(fromPlace);
					infoContent[0]=fromPlace;
					addbackcar_mark.setText(infoContent[0]+infoContent[1]+infoContent[2]+infoContent[3]+"。");
					
				}
				else {
					
					toPCode=address.getProvinceCode();
					toCCode=address.getCityCode();
					toPlace=address.getProvinceName()+"-"+address.getCityName();
					view.setText(toPlace);
					infoContent[1]="-->"+toPlace+"，";
					addbackcar_mark.setText(infoContent[0]+infoContent[1]+infoContent[2]+infoContent[3]+"。");
					
				}
			}
		});
		backgroundAlpha(0.7f);
		cityPopup.setOnDismissListener(new poponDismissListener());
		cityPopup.showAsDropDown(view);	
	}

	/**
	 * 设置窗口背景透明度
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha)
	{
		// The alpha applies to the whole activity window, from 0.0 (transparent) to 1.0 (opaque).
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}
	
	private void showDateTimePicker2() {
		// Anchored to the release button. The chosen string is stored verbatim as returnBackDate
		// and shown in the date row.
		TimePopupWindow popwindow =PopupWindowManager.instance(PublishBackCarActivity.this).DatePopupWindow(btn_release,new  PopupWindowManager.OnInfoWindowListener() {
			@Override
			public void setInfo(String str) {
					tv_backcar_rq.setText(str);
					returnBackDate=str;
					
				}
			});
		backgroundAlpha(0.7f);
		popwindow.setOnDismissListener(new poponDismissListener());
	}
	
	/**
	 * 获取触屏事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches not consumed by a child view reach here. Such a touch hides the keyboard if
		// a view has focus.
		InputMethodManager  im=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		//关闭软键盘
		View focus = getCurrentFocus();
		if (focus != null) {
			im.hideSoftInputFromWindow(focus.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);     
		}
		return super.onTouchEvent(event);
	}
	/*****关闭加载框********/
	private void closeLoadDialog(){
		// The guard is needed because loadDialog is created only in showLoadDialog, and a failing
		// callback may run first.
		if(loadDialog != null){
			loadDialog.dismiss();
		}	
	}
	/**** 创建加载框 *******/
	private void showLoadDialog(){
		// A new dialog is created each time.
		loadDialog = new LoadDialog(PublishBackCarActivity.this, R.style.dialog);
		loadDialog.setView(R.layout.layout_loading);
		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The first back press cancels the pending request and returns false, so the
				// dialog's default back handling still runs. Other keys and repeated back presses
				// are consumed.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					
					if(httpHandler != null){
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
