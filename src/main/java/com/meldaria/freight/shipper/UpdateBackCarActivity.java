/*
 * Lets the user edit, republish, close or delete a return-trip car listing. onCreate reads the
 * listing passed in the intent, fills the form, and records the place codes, ids and status in
 * fields. Picker popups for places, date and common phrase update those fields and rebuild the
 * remark text from the four fragments in infoContent. The publish, close and delete buttons send
 * HTTP requests while a loading dialog is shown. Publish and close replies go through the
 * handler's message 1, and a success reply sets result 66 and finishes the activity.
 */
package com.meldaria.freight.shipper;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.google.gson.JsonSyntaxException;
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
import com.meldaria.freight.shipper.vo.BackCars;
import com.meldaria.freight.shipper.vo.BackVo;
import com.meldaria.freight.shipper.vo.BaseData;
import com.meldaria.freight.shipper.vo.CanPublishCar;
import com.meldaria.freight.shipper.vo.ResgiterVO;

import java.util.HashMap;
import java.util.List;

public class UpdateBackCarActivity extends AsppActivity implements View.OnClickListener{
	
	RelativeLayout start_rel,end_rel,rq_rel,backcar_Phrase;//起始地，目的地，日期，常用语
	Button btn_aglien,btn_release,btn_close;//发布、关闭按钮
	LinearLayout addbackcar_back,delete_options;//返回，删除
	EditText addbackcar_mark,option_persion,options_phone;	//备注，联系人，联系电话
	
	TextView tv_backcar_start,tv_backcar_end,tv_backcar_rq;//起始地，目的地，回程日期
	TextView tv_backcar_no;//车牌号
	TextView tv_backcar_Phrase;//常用语
	
	/**
	 * cityPopup is assigned only in showPopcity and phrasePopup only in showPhrase; both are kept
	 * so their dismiss listeners can be attached after creation.
	 */
	private PopupWindowManager cityPopup,phrasePopup;//三级城市，常用语
	
	/**
	 * Common-phrase entries used in onCreate to turn the stored phrase code back into its display
	 * name.
	 */
	private List<BaseData.WholeInfo> fulvallist;
	
	/**
	 * fromPlace/toPlace hold the joined display names, and the P/C/T codes hold up to three
	 * place-level codes for each end. carSourceId and publishId identify an existing listing and
	 * stay null when no listing was passed in.
	 */
	private String fromPlace,toPlace,fromPCode,fromCCode,fromTCode,toPCode,toCCode,toTCode,carId,carSourceId,publishId,commonPhrase;
	private String linkman,linkMobile1;
	
	/**
	 * Created in onCreate, so it runs on the main thread and lets the HTTP callbacks pass reply
	 * text back as message 1.
	 */
	private Handler handler;
	/**
	 * Replaced on every showLoadDialog call; closeLoadDialog dismisses only the most recent one.
	 */
	private LoadDialog loadDialog;
	/**
	 * Last request started by publish or close, kept so the back key on the loading dialog can
	 * cancel it.
	 */
	private HttpHandler<String> httpHandler;
	/**
	 * Listing from the "publish_again" extra; null means nothing was passed in, and delete, close
	 * and republish then do nothing or only show a toast.
	 */
	private BackCars.source s;
	
	/**
	 * Remember the codes last chosen for each end so the city picker can open on that selection;
	 * seeded from the listing in onCreate.
	 */
	private CityPopupWindow.BackCity fromBackCity = new CityPopupWindow.BackCity();
	private CityPopupWindow.BackCity toBackCity = new CityPopupWindow.BackCity();
	
	/**
	 * status is copied from the listing but onClick reads s.getStatus() directly. returnBackDate
	 * is set from the listing or the date picker and is validated only when publishing.
	 */
	private String status,returnBackDate;//状态，回程时间
	
	/**
	 * Four fragments of the remark: [0] start place, [1] arrow plus destination, [2] car
	 * length/type text, [3] appended phrases. Pickers join all four plus a terminator character
	 * and write the result into addbackcar_mark.
	 */
	String[] infoContent = {"", "", "", ""};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_back_car);
		LocationApplication application =(LocationApplication)getApplication();
		application.addActivity(this);
		
		fulvallist=PopupWindowManager.instance(this).getPhraseCarList();
		
		// Message 0 only dismisses the loader and shows a toast. Message 1 carries the raw reply,
		// parses it as ResgiterVO and checks its code.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if(loadDialog!=null)
						closeLoadDialog();
					ToastManager.makeText(UpdateBackCarActivity.this, "\u767b\u9646\u8d85\u65f6\uff01", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					if(loadDialog!=null)
						closeLoadDialog();
					Gson gson=new Gson();
					ResgiterVO r=gson.fromJson((String)msg.obj, ResgiterVO.class);
					// Code "0" means success; any other code shows the server's msg and keeps the
					// form open for another try.
					if("0".equals(r.getCode())){
						// Result code 66 tells the calling screen that the listing changed.
						setResult(66);
						finish();
					}else{
						ToastManager.makeText(UpdateBackCarActivity.this, r.getMsg(), Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		};
		
		// Must run before the listing branch below, which writes into the views this looks up.
		initview();
		
		
		s = (BackCars.source)getIntent().getSerializableExtra("publish_again");
		
		if(s != null){
			// Status "3" shows publish and close and hides republish; any other status shows only
			// republish. With no listing the layout's default visibility stays.
			if(s.getStatus().equals("3")){
				btn_aglien.setVisibility(View.GONE);
				btn_release.setVisibility(View.VISIBLE);
				btn_close.setVisibility(View.VISIBLE);
			}else{
				btn_aglien.setVisibility(View.VISIBLE);
				btn_release.setVisibility(View.GONE);
				btn_close.setVisibility(View.GONE);
			}
			
			//初始化起点信息
			fromPlace = s.getFromPlace();
			
			// Turns a null or literal "null" value into an empty string before it reaches the view
			// and infoContent.
			fromPlace = isNull(fromPlace);
			
			tv_backcar_start.setText(fromPlace);
			
			infoContent[0] = fromPlace;
				
			//初始化终点信息
			toPlace = s.getToPlace();
			
			toPlace = isNull(toPlace);
			
			tv_backcar_end.setText(toPlace);
			
			// Example: toPlace "A-B" gives "-->A-B", which follows fromPlace directly when the
			// remark is joined.
			infoContent[1] = "-->"+toPlace;
			
			//初始化车长车型
			String carLength = s.getCarLength();
			carLength = isNull(carLength);
			
			String carType = s.getCarTypeName();
			carType = isNull(carType);
			
			// Fixed text wrapped around carLength and carType, e.g. length "9.6" and type "X"
			// produce the text with 9.6 and X in place.
			infoContent[2] ="\uff0c\u6709"+carLength+"\u7c73\u7684"+carType+"\uff0c\u56de\u7a0b\uff0c\u6c42\u8d27";
			
			//初始化回程日期
			returnBackDate = s.getReturnBackDate();
			returnBackDate = isNull(returnBackDate);
			tv_backcar_rq.setText(returnBackDate);
			
			//初始化车牌号
			String carNo = s.getCarNo();
			carNo = isNull(carNo);
			tv_backcar_no.setText(carNo);
			
			//车辆
			carId = s.getCarId();

			// An empty or null phrase code is stored as "" so the publish map never sends null for
			// it.
			commonPhrase = s.getCommonPhrase();
			if(commonPhrase != null && !"".equals(commonPhrase)){
				// Every entry with a matching code is checked, so with duplicate codes the last
				// match sets the label and infoContent[3].
				for(int i = 0;i<fulvallist.size();i++){
					if(commonPhrase!=null&&commonPhrase.equals(fulvallist.get(i).getValCode())){
						tv_backcar_Phrase.setText(fulvallist.get(i).getValName());
						infoContent[3] = "\uff0c"+fulvallist.get(i).getValName();
					}
				}
			}else{
				commonPhrase ="";
			}
			
			String InfoContent = s.getInfoContent();
			InfoContent = isNull(InfoContent);
			 
			//备注
			addbackcar_mark.setText(InfoContent);
			
			carSourceId = s.getCarSourceId();
			
			publishId = s.getPublishId();
			
			fromPCode = s.getFromPCode();
			fromCCode= s.getFromCCode();
			fromTCode = s.getFromTCode();
			toPCode = s.getToPCode();
			toCCode = s.getToCCode();
			toTCode = s.getToTCode();
			
			linkman = s.getLinkMan();
			option_persion.setText(linkman);
			linkMobile1 = s.getLinkMobile();
			options_phone.setText(linkMobile1);
			status = s.getStatus();
			
			// Seeds the pickers' remembered selection with the listing's codes, so opening a
			// picker shows the saved places.
			fromBackCity.setCityCode1(fromPCode);
			fromBackCity.setCityCode2(fromCCode);
			fromBackCity.setCityCode3(fromTCode);
			
			toBackCity.setCityCode1(toPCode);
			toBackCity.setCityCode2(toCCode);
			toBackCity.setCityCode3(toTCode);
		}
		
		// Listeners are attached whether or not a listing was passed in; the handlers in onClick
		// check s themselves.
		start_rel.setOnClickListener(this);
		end_rel.setOnClickListener(this);
		rq_rel.setOnClickListener(this);
		backcar_Phrase.setOnClickListener(this);
		btn_release.setOnClickListener(this);
		btn_close.setOnClickListener(this);
		addbackcar_back.setOnClickListener(this);
		delete_options.setOnClickListener(this);
		btn_aglien.setOnClickListener(this);
	}
	
	/**
	 * Returns "" for null or the text "null"; any other value, including blanks, is returned
	 * unchanged.
	 */
	private String isNull(String value){
		if(value == null || "null".equals(value))
			value = "";
		return value;
	}
	
	/**
	 * Looks up every view field by id; the casts assume the layout declares these exact widget
	 * types.
	 */
	private void initview(){
		
		start_rel =(RelativeLayout)findViewById(R.id.backcar_start);
		end_rel=(RelativeLayout)findViewById(R.id.backcar_end);
		rq_rel=(RelativeLayout)findViewById(R.id.backcar_rq);
		backcar_Phrase= (RelativeLayout)findViewById(R.id.backcar_Phrase);
		btn_release=(Button)findViewById(R.id.backcar_button1);
		btn_close=(Button)findViewById(R.id.backcar_button2);
		btn_aglien = (Button)findViewById(R.id.backcar_button3);
		addbackcar_back=(LinearLayout)findViewById(R.id.addbackcar_back);
		delete_options=(LinearLayout)findViewById(R.id.delete_options);
		
		tv_backcar_start=(TextView)findViewById(R.id.tv_backcar_start);
		tv_backcar_end=(TextView)findViewById(R.id.tv_backcar_end);
		tv_backcar_rq=(TextView)findViewById(R.id.tv_backcar_rq);
		tv_backcar_no=(TextView)findViewById(R.id.tv_backcar_no);
		tv_backcar_Phrase = (TextView)findViewById(R.id.tv_backcar_Phrase);
		
		addbackcar_mark=(EditText)findViewById(R.id.addbackcar_mark);
		option_persion=(EditText)findViewById(R.id.option_persion);
		options_phone=(EditText)findViewById(R.id.options_phone);
	}

	@Override
	public void onClick(View v) {
		// Routes each tap by view id; the buttons run their own checks, each ending with break so
		// at most one toast is shown.
		switch (v.getId()) {
		case R.id.addbackcar_back://返回
			finish();
			break;
		case R.id.backcar_start://起点，打开三级城市
			opencity(tv_backcar_start,true);
			break;
			
		case R.id.backcar_end://终点，打开三级城市
			opencity(tv_backcar_end,false);
			break;
			
		case R.id.backcar_rq://日期
			showDateTimePicker();
			break;
			
		case R.id.backcar_Phrase:
			showPhrase();
			break;
		case R.id.backcar_button1://发布
			
			// Contact fields are re-read from the inputs here, so edits made after onCreate are
			// the ones sent.
			linkman = option_persion.getText().toString();
			linkMobile1 = options_phone.getText().toString();
			
			if(linkman == null || "".equals(linkman)){
				ToastManager.makeText(this, "\u8054\u7cfb\u4eba\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
				break;
			}
			
			
			if(linkMobile1 == null || "".equals(linkMobile1)){
				ToastManager.makeText(this, "\u8054\u7cfb\u7535\u8bdd\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
				break;
			}
			
			if(returnBackDate == null || "".equals(returnBackDate)){
				ToastManager.makeText(this, "\u56de\u7a0b\u65f6\u95f4\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
				break;
			}

			// Runs after the empty check, so this only catches a non-empty number whose length is
			// not 11, e.g. 10 digits.
			if(linkMobile1!=null&&linkMobile1.length()!=11){
				ToastManager.makeText(this, "\u8054\u7cfb\u7535\u8bdd\u8f93\u5165\u9519\u8bef", Toast.LENGTH_SHORT).show();
				break;
			}
			
			//判断回程时间是否在当前时间之后 (如果回程时间小于当前时间，则不能发送信息)
			if(!DateUtils.isReturnDate(returnBackDate)){
				ToastManager.makeText(UpdateBackCarActivity.this, "\u56de\u7a0b\u65f6\u95f4\u5e94\u5728\u5f53\u524d\u65f6\u95f4\u4e4b\u540e", Toast.LENGTH_SHORT).show();
				break;
			}
			// With no network a toast is shown and no loading dialog or request is started.
			if(BaseDataUtils.isAvailable(this)){
				showLoadDialog();
				
				HashMap<String, String> map=new HashMap<String, String>();
				
				//重新发布，直接添加数据
				if(s != null){
					map.put("carSourceId", carSourceId);
					map.put("publishId", publishId);
				//直接发布	
				}else{
					map.put("carSourceId", "");
					map.put("publishId", "");
				}
				// User id and login name come from stored user data at send time, not from the
				// listing.
				map.put("userId", BaseDataUtils.getUserId(this));
				map.put("fromPlace", fromPlace);
				map.put("toPlace", toPlace);
				map.put("fromPCode",fromPCode);
				map.put("fromCCode", fromCCode);
				map.put("fromTCode",fromTCode );
				map.put("toPCode", toPCode);
				map.put("toCCode",toCCode);
				map.put("toTCode", toTCode);
				//车牌号
				map.put("carId", carId);
				//类型
				map.put("sourceType", "02");
				//返程时间
				map.put("returnBackDate",returnBackDate);
				//常用语
				map.put("commonPhrase",commonPhrase);
				//内容
				map.put("infoContent", addbackcar_mark.getText().toString());
				//联系人信息
				map.put("linkman", option_persion.getText().toString());
				map.put("linkMobile1",options_phone.getText().toString() );
				map.put("linkQq", "");
				//loginUserName
				map.put("loginUserName",BaseDataUtils.getUserName(this));
				
				//发布状态
				map.put("status", "3");
				
				// The map sends sourceType "02" and status "3". Failure shows the returned text,
				// or a generic toast if empty, and dismisses the loader here. Success leaves the
				// loader to handler message 1.
				httpHandler=HttpUtilsManager.instance().httpToPost("http://www.freight-host.example/freight-shipper/carsource/publishCarSource.do", map, new HttpUtilsManager.OnDataListener() {
					
					@Override
					public void getValue(boolean b, String value) {
						if(!b){
							
							if("".equals(value))
								ToastManager.makeText(UpdateBackCarActivity.this, "\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
							else
								ToastManager.makeText(UpdateBackCarActivity.this, value, Toast.LENGTH_SHORT).show();
							closeLoadDialog();
						}else{
							handler.sendMessage(handler.obtainMessage(1, value));
						}
					}
				});

			}else{
				ToastManager.makeText(UpdateBackCarActivity.this, "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38", Toast.LENGTH_SHORT).show();
			}
			
			break;
			
		case R.id.delete_options://删除
			// Delete asks for confirmation first; with no listing the tap is ignored.
			if(s != null)
				showDialog("\u786e\u8ba4\u5220\u9664\u8be5\u6761\u56de\u7a0b\u8f66\u5417\uff1f");
			break;
		case R.id.backcar_button2://关闭按钮
			
			if(s != null){
				// Close only acts on status "3"; other statuses fall through silently with no
				// toast.
				if(s.getStatus().equals("3")){//关闭
					if(BaseDataUtils.isAvailable(this)){
						showLoadDialog();
						// The publish id and login name are appended to the query as-is, with no
						// encoding.
						String url="http://www.freight-host.example/freight-shipper/carsource/closeCarSource.do"+"?publishId="+publishId+"&loginUserName="+BaseDataUtils.getUserName(this);
						httpHandler=HttpUtilsManager.instance().httpToGet(url, new HttpUtilsManager.OnDataListener() {	
							@Override
							public void getValue(boolean b, String value) {
								if(!b){
									if("".equals(value))
										ToastManager.makeText(UpdateBackCarActivity.this, "\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
									else
										ToastManager.makeText(UpdateBackCarActivity.this, value, Toast.LENGTH_SHORT).show();
										closeLoadDialog();
									}else{
										handler.sendMessage(handler.obtainMessage(1, value));
									}
								}
							});
					}else{
						ToastManager.makeText(this, "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38", Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				ToastManager.makeText(this, "\u8be5\u4fe1\u606f\u8fd8\u672a\u53d1\u5e03\uff0c\u65e0\u6cd5\u5173\u95ed", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.backcar_button3://重新发布
			if(s != null){
				// Republish only acts on status "4"; other statuses do nothing. With no listing,
				// the else branch shows the same toast as the close button.
				if(s.getStatus().equals("4")){//重新发布
					linkman = option_persion.getText().toString();
					linkMobile1 = options_phone.getText().toString();
					
					// The two contact checks are combined into one toast here, unlike the publish
					// button's separate messages.
					if(linkman == null || "".equals(linkman) ||linkMobile1 == null || "".equals(linkMobile1)){
						ToastManager.makeText(this, "\u8054\u7cfb\u4eba\uff0c\u8054\u7cfb\u7535\u8bdd\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
						break;
					}
					
					if(returnBackDate == null || "".equals(returnBackDate)){
						ToastManager.makeText(this, "\u56de\u7a0b\u65f6\u95f4\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
						break;
					}
					
					if(linkMobile1!=null&&linkMobile1.length()!=11){
						ToastManager.makeText(this, "\u8054\u7cfb\u7535\u8bdd\u8f93\u5165\u9519\u8bef", Toast.LENGTH_SHORT).show();
						break;
					}
					
					//判断回程时间是否在当前时间之后 (如果回程时间小于当前时间，则不能发送信息)
					if(!DateUtils.isReturnDate(returnBackDate)){
						ToastManager.makeText(this, "\u56de\u7a0b\u65f6\u95f4\u5e94\u5728\u5f53\u524d\u65f6\u95f4\u4e4b\u540e", Toast.LENGTH_SHORT).show();
						break;
					}
					
					// Same form as publish but ids always come from the listing, since this path
					// requires s to be non-null.
					if(BaseDataUtils.isAvailable(this)){
						showLoadDialog();
						
						HashMap<String, String> map=new HashMap<String, String>();
						//重新发布 添加数据
						map.put("carSourceId", carSourceId);
						map.put("publishId", publishId);
						map.put("userId", BaseDataUtils.getUserId(this));
						map.put("fromPlace", fromPlace);
						map.put("toPlace", toPlace);
						map.put("fromPCode",fromPCode);
						map.put("fromCCode", fromCCode);
						map.put("fromTCode",fromTCode );
						map.put("toPCode", toPCode);
						map.put("toCCode",toCCode);
						map.put("toTCode", toTCode);
						//车牌号
						map.put("carId", carId);
						//类型
						map.put("sourceType", "02");
						//返程时间
						map.put("returnBackDate",returnBackDate);
						//常用语
						map.put("commonPhrase",commonPhrase);
						//内容
						map.put("infoContent", addbackcar_mark.getText().toString());
						//联系人信息
						map.put("linkman", option_persion.getText().toString());
						map.put("linkMobile1",options_phone.getText().toString() );
						map.put("linkQq", "");
						map.put("loginUserName", BaseDataUtils.getUserName(this));
						
						//发布状态
						map.put("status", "3");
						
						// The reply is handled exactly as in publish: failures toast and close the
						// loader, success goes to handler message 1.
						httpHandler=HttpUtilsManager.instance().httpToPost("http://www.freight-host.example/freight-shipper/carsource/publishCarSource.do", map, new HttpUtilsManager.OnDataListener() {
							
							@Override
							public void getValue(boolean b, String value) {
								if(!b){
									
									if("".equals(value))
										ToastManager.makeText(UpdateBackCarActivity.this, "\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
									else
										ToastManager.makeText(UpdateBackCarActivity.this, value, Toast.LENGTH_SHORT).show();
									closeLoadDialog();
								}else{
									handler.sendMessage(handler.obtainMessage(1, value));
								}
							}
						});
						
					}else{
						ToastManager.makeText(this, "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38", Toast.LENGTH_SHORT).show();

					}
					
				}
			}else{
				ToastManager.makeText(this, "\u8be5\u4fe1\u606f\u8fd8\u672a\u53d1\u5e03\uff0c\u65e0\u6cd5\u5173\u95ed", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only request code 1 with result code 1 is handled; other results are ignored.
		if(requestCode==1&&resultCode==1){
			if(data!=null&&!"".equals(data)){
				// The chosen car is read from the "select_carNo" extra and replaces carId and the
				// car fragment of the remark.
				CanPublishCar.PublishCar p=(CanPublishCar.PublishCar)data.getSerializableExtra("select_carNo");
				tv_backcar_no.setText(p.getCarNo());
				carId = p.getId();
				//有几米几的什么车型，回程，求货
				infoContent[2] ="\uff0c\u6709"+p.getCarLength()+"\u7c73\u7684"+p.getCarTypeName()+"\uff0c\u56de\u7a0b\uff0c\u6c42\u8d27";
				// Rebuilds the whole remark from the four fragments, replacing any text typed in
				// the remark field.
				addbackcar_mark.setText(infoContent[0]+infoContent[1]+infoContent[2]+infoContent[3]+"\u3002");	
			}
		}
	}
	
	/**
	 * Shows a confirm/cancel dialog with the given message; only confirm goes on to deleteOption.
	 */
	private void showDialog(String str){
		
		//设置背景半透明
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the activity window to 0.8 while the dialog is up; the dismiss listener restores it
		// to 1.
		lp.alpha = 0.8f;
		getWindow().setAttributes(lp);
		
		View v = LayoutInflater.from(this).inflate( R.layout.layout_dialog, null);
		TextView message = (TextView) v.findViewById(R.id.dialog_message);
		TextView confirm = (TextView) v.findViewById(R.id.dialog_confirm);
		TextView cancal = (TextView) v.findViewById(R.id.dialog_cancal);
		message.setText(str);
	
		final LoadDialog dialog=new LoadDialog(this, R.style.dialog);

		dialog.setView(v);
		// Restoring alpha in onDismiss covers both buttons and any other way the dialog closes.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {	
			@Override
			public void onDismiss(DialogInterface dialog) {
				//恢复背景
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		
		// The dialog is dismissed before the request starts, so the loading dialog appears on its
		// own.
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				//删除
				deleteOption();
			}
		});
		
		cancal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	//删除信息
	private void deleteOption(){
		// Reads publishId from s, so this must only be reached when a listing was passed in, as
		// showDialog's caller ensures.
		String url = "http://www.freight-host.example/freight-shipper/carsource/deletePublishInfo.do"+"?loginUserName="+BaseDataUtils.getUserName(this)+"&publishId="+s.getPublishId();
		showLoadDialog();
		// Unlike publish and close, this path does not check the network first and does not keep
		// the returned handler.
		HttpUtilsManager.instance().httpToGet(url, new HttpUtilsManager.OnDataListener() {
			
			@Override
			public void getValue(boolean b, String value) {
				if(!b){
					
					if("".equals(value))
						ToastManager.makeText(UpdateBackCarActivity.this, "\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
					else
						ToastManager.makeText(UpdateBackCarActivity.this, value, Toast.LENGTH_SHORT).show();
					closeLoadDialog();
				}else{
					Gson gson=new Gson();
					BackVo bv = null;
					try{
						// A malformed reply is caught and leaves bv null, which falls to the
						// generic failure toast below.
						bv = gson.fromJson(value, BackVo.class);
					}catch(JsonSyntaxException e){
						e.printStackTrace();
					}
					// Code "0" shows a success toast, sets result 66 and finishes; any other code
					// or parse failure keeps the screen open.
					if(bv!=null&&"0".equals(bv.getCode())){
						closeLoadDialog();
						ToastManager.makeText(UpdateBackCarActivity.this, "\u5220\u9664\u6210\u529f", Toast.LENGTH_SHORT).show();
						setResult(66);
						finish();
					
					}else{
						closeLoadDialog();
						ToastManager.makeText(UpdateBackCarActivity.this, "\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	
	public void showPhrase(){
		// The callback stores the chosen phrase code for the publish map and shows its name on the
		// label.
		phrasePopup=PopupWindowManager.instance(this).phrasePopupWindow(true,new PopupWindowManager.OnPhraseWindowListener() {
			@Override
			public void setPhrase(BaseData.WholeInfo info) {
				commonPhrase=info.getValCode();
				tv_backcar_Phrase.setText(info.getValName());
				//判断是否包含该常用语、如果包含不做处理
				if(!infoContent[3].contains(info.getValName())){
					String name = info.getValName();
					
					// One trailing terminator is removed before appending, so the joined remark
					// ends with a single terminator.
					if(infoContent[3].endsWith("\u3002")){
						infoContent[3] = infoContent[3].substring(0, infoContent[3].length()-1);
					}
					
					// Example: infoContent[3] holding one phrase plus the separator and a new name
					// "Y" ends with "Y", and the remark is rebuilt with it.
					infoContent[3] += "\uff0c"+name;
					addbackcar_mark.setText(infoContent[0]+infoContent[1]+infoContent[2]+infoContent[3]+"\u3002");	
				}
			}
		});
		// Dims the window to 0.7 while the popup is shown; poponDismissListener sets it back to 1.
		backgroundAlpha(0.7f);
		phrasePopup.setOnDismissListener(new poponDismissListener());
		phrasePopup.showAtLocation((View) findViewById(R.id.backcar_Phrase), Gravity.BOTTOM, 0, 0);
	}
	
	//flag：起点和终点标示，true为起点
	private void opencity(final TextView tv,final boolean flag){
		// seat is the view's bottom edge in window coordinates: top y plus height, e.g. y 300 and
		// height 48 give 348.
		int [] location = new int[2];
		tv.getLocationInWindow(location);
		int seat = location[1]+tv.getHeight();
		//true 起点
		CityPopupWindow.BackCity city;
		// flag selects which remembered selection the picker opens on: true for start, false for
		// destination.
		if(flag){
			city = fromBackCity;
		}else{
			city = toBackCity;
		}
		// The callback writes the chosen codes and name to either the start or destination fields,
		// then rebuilds the remark.
		CityPopupWindow window = CityPopupWindow.instance(this).showWindow(seat,city,new CityPopupWindow.onBackCityListener() {
			@Override
			public void setCityInfo(CityPopupWindow.BackCity city) {
				if (flag) {
					fromPCode=city.getCityCode1();
					fromCCode=city.getCityCode2();
					// A missing third-level code is stored as "" so the map sends an empty value
					// rather than null.
					if(city.getCityCode3()!=null)
						fromTCode=city.getCityCode3();
					else
						fromTCode = "";
					String cityName;
					// Names are joined with "-": three parts when a third-level name exists,
					// otherwise two, e.g. "P-C".
					if(city.getCityName3()!=null){
						cityName = city.getCityName1() + "-" + city.getCityName2()
								+ "-" + city.getCityName3();
						tv.setText(cityName);
						}
					else{
						cityName = city.getCityName1() + "-" + city.getCityName2();
						
						tv.setText(cityName);
					}
								
					// Overwrites the label set just above with the same text, then stores it as
					// the start fragment.
					fromPlace = cityName;
					
					tv.setText(fromPlace);
					
					infoContent[0] = fromPlace;
					
					addbackcar_mark.setText(infoContent[0]+infoContent[1]+infoContent[2]+infoContent[3]+"\u3002");	
					
					//保存上次选中的城市信息
					fromBackCity.setCityCode1(fromPCode);
					fromBackCity.setCityCode2(fromCCode);
					fromBackCity.setCityCode3(fromTCode);
					
				} else {
					toPCode=city.getCityCode1();
					toCCode=city.getCityCode2();
					// Same handling as the start branch: a null third-level code becomes "".
					if(city.getCityCode3()!=null)
						toTCode=city.getCityCode3();
					else
						toTCode = "";
					String cityName;
					if(city.getCityName3()!=null){
						cityName = city.getCityName1() + "-" + city.getCityName2()
								+ "-" + city.getCityName3();
						}
					else cityName = city.getCityName1() + "-" + city.getCityName2();
							
					toPlace = cityName;
					
					tv.setText(toPlace);
					
					// Destination fragment is the arrow plus the name, with no trailing separator
					// in this path.
					infoContent[1] = "-->"+toPlace;
					
					addbackcar_mark.setText(infoContent[0]+infoContent[1]+infoContent[2]+infoContent[3]+"\u3002");	

					//保存上次选中的城市信息
					toBackCity.setCityCode1(toPCode);
					toBackCity.setCityCode2(toCCode);
					toBackCity.setCityCode3(toTCode);
				}
			}
		});
		// This path does not dim the window; the dismiss listener still sets alpha to 1.
		window.setOnDismissListener(new poponDismissListener());
		window.showAsDropDown(tv);
	}
	
	
	/**
	 * A two-level picker: it sets only province and city codes and leaves the third-level codes
	 * unchanged.
	 */
	public void showPopcity(final TextView view, final boolean flag){
		cityPopup=PopupWindowManager.instance(UpdateBackCarActivity.this).CityPopupWindow(false, new PopupWindowManager.OnCityWindowListener() {
			@Override
			public void transmit(Address address) {
				if(flag){
					// The place name is joined as province-city, e.g. "P-C".
					fromPCode=address.getProvinceCode();
					fromCCode=address.getCityCode();
					fromPlace=address.getProvinceName()+"-"+address.getCityName();
					view.setText(fromPlace);
					
					infoContent[0] = fromPlace;
					
					addbackcar_mark.setText(infoContent[0]+infoContent[1]+infoContent[2]+infoContent[3]+"\u3002");	
					
				} else{
					toPCode=address.getProvinceCode();
					toCCode=address.getCityCode();
					toPlace=address.getProvinceName()+"-"+address.getCityName();
					view.setText(toPlace);
					
					// Unlike opencity, this destination fragment ends with a separator character
					// after the name.
					infoContent[1] = "-->"+toPlace+"\uff0c";
					
					addbackcar_mark.setText(infoContent[0]+infoContent[1]+infoContent[2]+infoContent[3]+"\u3002");	
				}
			}
		});
		backgroundAlpha(0.7f);
		cityPopup.setOnDismissListener(new poponDismissListener());
		cityPopup.showAsDropDown(view);
	}
	
	
	/**
	 * Restores full window opacity when any of the popups that use it is dismissed.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener{
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}
	
	
	/**
	 * Sets the whole activity window's alpha; 0.7 dims it behind popups and 1 restores it.
	 */
	public void backgroundAlpha(float bgAlpha)
	{
	        WindowManager.LayoutParams lp = getWindow().getAttributes();
	        lp.alpha = bgAlpha;
	        getWindow().setAttributes(lp);
	}
	
	//时间选择器
	private void showDateTimePicker() {
		// The date popup is anchored to btn_release; the callback stores the chosen text as
		// returnBackDate without checking it.
		TimePopupWindow popupWindow=PopupWindowManager.instance(this).DatePopupWindow(btn_release, new PopupWindowManager.OnInfoWindowListener() {
			@Override
			public void setInfo(String info) {
				tv_backcar_rq.setText(info);
				returnBackDate = info;
			}
		});
		// The dismiss listener is attached after the popup is created by DatePopupWindow.
		backgroundAlpha(0.7f);
		popupWindow.setOnDismissListener(new poponDismissListener());
	}
	
	
	//隐藏软键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the soft keyboard when a touch reaches the activity itself, i.e. one not consumed
		// by a child view.
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if(focus != null)
			im.hideSoftInputFromWindow(focus.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS );
		return super.onTouchEvent(event);
	}
	
	/**
	 * Only dismisses; the field keeps the old dialog, so calling this again just repeats the
	 * dismiss.
	 */
	private void closeLoadDialog(){
		if(loadDialog!=null){
			loadDialog.dismiss();
		}

	}
	
	private void showLoadDialog(){
		// A new loading dialog is created on each call and replaces the field's previous one.
		loadDialog=new LoadDialog(this,R.style.dialog);
		loadDialog.setView(R.layout.layout_loading);
		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes every key except the first back press, so other keys
				// cannot act while loading.
				boolean flag=true;
				if (keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0) {
					if(httpHandler!=null)
						httpHandler.cancel();
					// On the first back press the current request is cancelled and false lets the
					// dialog handle back itself.
					flag=false;	
				}
				return flag;
			}
		});
		loadDialog.show();
	}

}
