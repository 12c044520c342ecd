/*
 * Edits, republishes, closes or deletes one published car listing that the caller passes in as the
 * serializable extra "publish_again". onCreate fills the visible form and the hidden place codes
 * from that listing. The origin, destination, car and phrase pickers then overwrite those values
 * and rebuild the description from the four-part infoContent array. Each network action shows a
 * loading dialog first, and its failure callback toasts and closes that dialog. The publish and
 * close success callbacks pass the raw response to handler, which parses it and finishes with
 * result 66 when the server code is "0".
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
import com.lidroid.xutils.http.HttpHandler;
import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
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

/**
 * One click listener serves every clickable view wired in onCreate, and onClick dispatches on the
 * view id.
 */
public class UpdateOptionsActivity extends AsppActivity implements View.OnClickListener{

	RelativeLayout start_rel,end_rel,backcar_Phrase;
	Button btn_release,btn_close,btn_aglien;
	LinearLayout addbackcar_back,delete_options;
	TextView tv_backcar_start,tv_backcar_end,tv_backcar_no,tv_backcar_Phrase;
		EditText addbackcar_mark,option_persion,options_phone;

	/**
	 * Copied from the listing through isNull and sent unchanged, since no control on this screen
	 * edits it.
	 */
	private String returnBackDate;
	/**
	 * Place names and their province, city and third-level codes start as the listing's values,
	 * change with each picker choice, and go into the publish request.
	 */
	private String fromPlace;
	private String toPlace;
	private String fromPCode;
	private String fromTCode;
	private String fromCCode;
	private String toPCode;
	private String toTCode;
	private String toCCode;
	/**
	 * Holds the phrase code, not its display name. onCreate starts it at "1", so a form opened
	 * without a listing sends "1" unless a phrase is picked.
	 */
	private String commonPhrase;
	private String linkman;
	private String status;
	private String carId;
	/**
	 * Passed to the city picker on each opening and refreshed with the picked codes, so the picker
	 * receives what will be sent.
	 */
	private CityPopupWindow.BackCity fromBackCity = new CityPopupWindow.BackCity(); //发货城市数据填充
	private CityPopupWindow.BackCity toBackCity = new CityPopupWindow.BackCity(); //收货城市数据填充
	/**
	 * Null when the screen opened without the extra. In that case the publish branch sends empty
	 * ids, while close, republish and delete stop with a toast.
	 */
	private BackCars.source backCarSource;
	private PopupWindowManager phrasePopup;
	private PopupWindowManager cityPopup;
	/**
	 * Loaded before the intent is read, so onCreate can turn the listing's phrase code into its
	 * display name.
	 */
	private List<BaseData.WholeInfo> fulvallist;
	private String linkMobile1;
	private LoadDialog loadDialog;
	/**
	 * Holds the latest publish or close request, which the loading dialog's back key cancels.
	 */
	private HttpHandler<String> httpHandler;
	private Handler handler;
	private String carSourceId;
	/**
	 * 数据依次为
	 * 出发地---到达地,车辆类型车辆长度,放货描述
	 */
	String[] infoContent = {"","","",""}; 
	/**
	 * Fills the close URL and the publish request. deleteOption reads the same value straight from
	 * backCarSource.
	 */
	private String publishId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocationApplication application = (LocationApplication) getApplication();
		application.addActivity(this);
		setContentView(R.layout.activity_update_options);
		fulvallist = PopupWindowManager.instance(this).getPhraseCarList(); 
		// Created in onCreate on the main thread, so messages posted from the HTTP callbacks are
		// handled on that thread, where the dialog and views may be touched.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(loadDialog!=null){
					closeLoadDialog();
				}
				ToastManager.makeText(UpdateOptionsActivity.this, "登陆超时！", Toast.LENGTH_SHORT).show();
				break;
			// msg.obj carries the raw JSON of a successful publish or close. Code "0" means
			// success; any other code shows the server's message and keeps the form open.
			case 1:
				if(loadDialog!=null){
					closeLoadDialog();
				}
				Gson gson=new Gson();
				ResgiterVO r=gson.fromJson((String)msg.obj, ResgiterVO.class);
				if(!"0".equals(r.getCode())){
					ToastManager.makeText(UpdateOptionsActivity.this, r.getMsg(), Toast.LENGTH_SHORT).show();
				}else{
					// Result 66 tells the caller the listing changed, and deleteOption returns the
					// same code.
					setResult(66);
					finish();			
				}
				break;
			default:
				break;
			}
			}

		};
		// The views must be bound before the listing is copied into them below.
		initview();
		/**
		 * 初始化数据
		 */
		commonPhrase="1";
		backCarSource = (BackCars.source) getIntent().getSerializableExtra("publish_again");
		if(backCarSource!= null){
			// Status "3" shows the update and close buttons. Every other status shows only the
			// republish button, and that button acts only on status "4".
			if(backCarSource.getStatus().equals("3")){
				btn_aglien.setVisibility(View.GONE);
				btn_release.setVisibility(View.VISIBLE);
				btn_close.setVisibility(View.VISIBLE);
			}else{
				btn_aglien.setVisibility(View.VISIBLE);
				btn_release.setVisibility(View.GONE);
				btn_close.setVisibility(View.GONE);
			}
			fromPlace = backCarSource.getFromPlace();
			// isNull maps both a real null and the literal text "null" to an empty string, so
			// neither reaches the view or the description.
			fromPlace = isNull(fromPlace);
			tv_backcar_start.setText(fromPlace);
			infoContent[0] = fromPlace;
			toPlace = backCarSource.getToPlace();
			toPlace = isNull(toPlace);
			tv_backcar_end.setText(toPlace);
			// infoContent holds four parts: origin, "-->" plus destination, the vehicle sentence,
			// and the phrase part. Each rebuild joins the parts and adds "。". For example, origin
			// "A-B", destination "C-D", length "9.6" and type "X" give "A-B-->C-D，有9.6米的X，求货"
			// before the phrase part.
			infoContent[1] = "-->"+toPlace;
			String carLength = backCarSource.getCarLength();
			carLength = isNull(carLength);
			String carType = backCarSource.getCarTypeName();
			carType = isNull(carType);
			infoContent[2] = "，有"+carLength+"米的"+carType+"，求货";
			returnBackDate = backCarSource.getReturnBackDate();
			returnBackDate = isNull(returnBackDate);
			String carNo = backCarSource.getCarNo();
			carNo = isNull(carNo);
			tv_backcar_no.setText(carNo);
			carId = backCarSource.getCarId();
			commonPhrase = backCarSource.getCommonPhrase();
			// The loop checks every entry, so if two entries share a code the last match wins.
			// When the listing has no phrase, commonPhrase becomes empty and the phrase part stays
			// empty.
			if(commonPhrase != null && !"".equals(commonPhrase)){
				for(int i=0;i<fulvallist.size();i++){
					if(commonPhrase != null && commonPhrase.equals(fulvallist.get(i).getValCode())){
						tv_backcar_Phrase.setText(fulvallist.get(i).getValName());
						infoContent[3] = "，"+fulvallist.get(i).getValName();
					}
				}
			}else{
				commonPhrase ="";
			}
			// The stored description is shown as it is, but infoContent is not taken from it. The
			// first picker change therefore replaces this text with the rebuilt one.
			String InfoContent =  backCarSource.getInfoContent();
			InfoContent = isNull(InfoContent);
			addbackcar_mark.setText(InfoContent);
			carSourceId = backCarSource.getCarSourceId();
			publishId = backCarSource.getPublishId();
			fromPCode = backCarSource.getFromPCode();
			fromCCode = backCarSource.getFromCCode();
			fromTCode = backCarSource.getFromTCode();
			toPCode = backCarSource.getToPCode();
			toCCode = backCarSource.getToCCode();
			toTCode = backCarSource.getToTCode(); 
			linkman = backCarSource.getLinkMan();
			option_persion.setText(linkman);
			linkMobile1 = backCarSource.getLinkMobile();
			options_phone.setText(linkMobile1);
			status = backCarSource.getStatus();
			// Copies the listing's codes into both selections so the first opening of either
			// picker receives them.
			fromBackCity.setCityCode1(fromPCode);
			fromBackCity.setCityCode2(fromCCode);
			fromBackCity.setCityCode3(fromTCode);
			toBackCity.setCityCode1(toPCode);
			toBackCity.setCityCode2(toCCode);
			toBackCity.setCityCode3(toTCode);
		}
		/**
		 * 设置监听器
		 */
		start_rel.setOnClickListener(this);
		end_rel.setOnClickListener(this);
		backcar_Phrase.setOnClickListener(this);
		btn_release.setOnClickListener(this);
		btn_close.setOnClickListener(this);
		addbackcar_back.setOnClickListener(this);
		delete_options.setOnClickListener(this);
		btn_aglien.setOnClickListener(this);
	}
	/**
	 * 判断是否为null,如果为null返回空串，否则返回原串
	 */
	private String isNull(String str) {
		if(str== null || "null".equals(str)){
			return "";
		}
		return str;
	}
	/**
	 * Binds every view field, and must run before any of them is used.
	 */
	private void initview() {
		/**
		 * 出发地
		 */
		start_rel = (RelativeLayout) findViewById(R.id.backcar_start);
		/**
		 * 目的地
		 */
		end_rel = (RelativeLayout) findViewById(R.id.backcar_end);
		/**
		 * 常用语
		 */
		backcar_Phrase = (RelativeLayout) findViewById(R.id.backcar_Phrase);
		/**
		 * 单击返货
		 */
		btn_release = (Button) findViewById(R.id.backcar_button1);
		btn_close = (Button) findViewById(R.id.backcar_button2);
		/**
		 * 再发一条
		 */
		btn_aglien= (Button) findViewById(R.id.backcar_button3);
		/**
		 * 点击返回
		 */
		addbackcar_back = (LinearLayout) findViewById(R.id.addbackcar_back);
		/**
		 * 删除返货信息
		 */
		delete_options = (LinearLayout) findViewById(R.id.delete_options);
		/**
		 * 起始地
		 */
		tv_backcar_start = (TextView) findViewById(R.id.tv_backcar_start);
		/**
		 * 到达地
		 */
		tv_backcar_end = (TextView) findViewById(R.id.tv_backcar_end);
		/**
		 * 车号
		 */
		tv_backcar_no = (TextView) findViewById(R.id.tv_backcar_no);
		/**
		 * 常用语
		 */
		tv_backcar_Phrase = (TextView) findViewById(R.id.tv_backcar_Phrase);
		/**
		 * 备注
		 */
		addbackcar_mark=(EditText) findViewById(R.id.addbackcar_mark);
		/**
		 * 联系人
		 */
		option_persion = (EditText) findViewById(R.id.option_persion);
		
		/**
		 * 联系电话
		 */
		options_phone = (EditText) findViewById(R.id.options_phone);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the clicked view. Ids not listed fall through to default and do
		// nothing.
		switch (v.getId()) {
		case R.id.addbackcar_back:
			finish();
			break;
		case R.id.backcar_start: //选择出发地
			opencity(tv_backcar_start,true);
			break;
		case R.id.backcar_end: //选择目的地
			opencity(tv_backcar_end,false);
			break;
		case R.id.backcar_Phrase: //选择常用语
			showPhrase();
			break;
		case R.id.backcar_button1: //单击返货
			// Checks run in this order: contact name, a non-empty phone, then a phone of exactly
			// 11 characters. Only the first failing check is shown, and no request is sent.
			linkman=option_persion.getText().toString(); //获取联系人
			linkMobile1=options_phone.getText().toString(); //获取联系电话
			if(linkman==null || "".equals(linkman)){
				ToastManager.makeText(UpdateOptionsActivity.this, "联系人不能为空", Toast.LENGTH_SHORT).show();
			}else if(linkMobile1==null || "".equals(linkMobile1)){
				ToastManager.makeText(UpdateOptionsActivity.this, "联系电话不能为空", Toast.LENGTH_SHORT).show();
			}else if(linkMobile1.length()!=11){
				ToastManager.makeText(UpdateOptionsActivity.this, "联系电话输入错误", Toast.LENGTH_SHORT).show();
			}else if(BaseDataUtils.isAvailable(this)){
				showLoadDialog();
				HashMap<String,String> map = new HashMap<String, String>();
				// Without a listing, both ids are sent as empty strings.
				if(backCarSource!=null){
					map.put("carSourceId", carSourceId);
					map.put("publishId", publishId);
				}else{
					map.put("carSourceId","");
					map.put("publishId","");
				}
				map.put("userId", BaseDataUtils.getUserId(this));
				// These come from the fields, so they reflect the last picker choice or the
				// listing. They are null if the screen opened without a listing and nothing was
				// picked.
				map.put("fromPlace", fromPlace);
				map.put("toPlace", toPlace);
				map.put("fromPCode",fromPCode);
				map.put("fromCCode", fromCCode);
				map.put("fromTCode", fromTCode);
				map.put("toPCode",toPCode);
				map.put("toCCode", toCCode);
				map.put("toTCode", toTCode);

				map.put("carId",carId);
				map.put("sourceType", "01");
				map.put("returnBackDate", returnBackDate);
				map.put("commonPhrase", commonPhrase);
				// The text fields are read again here, and give the same values just stored in
				// linkman and linkMobile1.
				map.put("infoContent", addbackcar_mark.getText().toString()); //描述信息
				map.put("linkman", option_persion.getText().toString());
				map.put("linkMobile1", options_phone.getText().toString());
				map.put("linkQq", "");
				map.put("loginUserName", BaseDataUtils.getUserName(this)); //用户标识
				// This request always sends status "3", whichever button triggers it.
				map.put("status", "3");
				httpHandler = HttpUtilsManager.instance().httpToPost("http://www.freight-service.example/freight-shipper/carsource/publishCarSource.do", map, new HttpUtilsManager.OnDataListener() {
					@Override
					public void getValue(boolean data, String msg) {
						// A false flag means the request failed. An empty msg gets a generic retry
						// toast, otherwise msg itself is shown. The dialog is closed here because
						// handler never receives this case.
						if(!data){
							if("".equals(msg))
								ToastManager.makeText(UpdateOptionsActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
							else
								ToastManager.makeText(UpdateOptionsActivity.this, msg, Toast.LENGTH_SHORT).show();
							closeLoadDialog();
						}else{
							// Success is posted as message 1, so the response is parsed and the
							// dialog closed on handler's thread.
							handler.sendMessage(handler.obtainMessage(1,msg));
							
						}
					}
				});
			}else{
				ToastManager.makeText(UpdateOptionsActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.delete_options: //删除返货信息
			showDialog("确认删除该条车源吗？");
			break;
		case R.id.backcar_button2://关闭车源
			if(backCarSource!=null){

				// Closing is tried only for status "3"; for any other status the click has no
				// effect.
				if(backCarSource.getStatus().equals("3")){
					if(BaseDataUtils.isAvailable(this)){
				String format="http://www.freight-service.example/freight-shipper/carsource/closeCarSource.do?publishId=%s&loginUserName=%s";
				// publishId and the login user name fill the two %s slots in that order.
				String url=String.format(format,publishId,BaseDataUtils.getUserName(this));
				showLoadDialog();
				httpHandler = HttpUtilsManager.instance().httpToGet(url, new HttpUtilsManager.OnDataListener() {
					@Override
					public void getValue(boolean data, String msg) {
						if(!data){
							if("".equals(msg))
								ToastManager.makeText(UpdateOptionsActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
							else
								ToastManager.makeText(UpdateOptionsActivity.this, msg, Toast.LENGTH_SHORT).show();
							closeLoadDialog();
						}else{
							handler.sendMessage(handler.obtainMessage(1,msg));
						}
					}
				});
						}else{
							ToastManager.makeText(UpdateOptionsActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
						}
				}
			}else{
				ToastManager.makeText(UpdateOptionsActivity.this, "该信息还未发布，无法关闭", Toast.LENGTH_SHORT).show();
			}
			break;
		// Republishes with the same checks and the same request body as button 1. The only
		// difference is that the listing's ids are always sent, because a listing must exist.
		case R.id.backcar_button3:
			if(backCarSource!=null){
				if(backCarSource.getStatus().equals("4")){
					linkman=option_persion.getText().toString(); //获取联系人
					linkMobile1=options_phone.getText().toString(); //获取联系电话
					if(linkman==null || "".equals(linkman)){
						ToastManager.makeText(UpdateOptionsActivity.this, "联系人不能为空", Toast.LENGTH_SHORT).show();
					}else if(linkMobile1==null || "".equals(linkMobile1)){
						ToastManager.makeText(UpdateOptionsActivity.this, "联系电话不能为空", Toast.LENGTH_SHORT).show();
					}else if(linkMobile1.length()!=11){
						ToastManager.makeText(UpdateOptionsActivity.this, "联系电话输入错误", Toast.LENGTH_SHORT).show();
					}else if(BaseDataUtils.isAvailable(this)){

						showLoadDialog();
						HashMap<String,String> map = new HashMap<String, String>();
							map.put("carSourceId", carSourceId);
							map.put("publishId", publishId);

						map.put("userId", BaseDataUtils.getUserId(this));
						map.put("fromPlace", fromPlace);
						map.put("toPlace", toPlace);
						map.put("fromPCode",fromPCode);
						map.put("fromCCode", fromCCode);
						map.put("fromTCode", fromTCode);
						map.put("toPCode",toPCode);
						map.put("toCCode", toCCode);
						map.put("toTCode", toTCode);
						
						map.put("carId",carId);
						map.put("sourceType", "01");
						map.put("returnBackDate", returnBackDate);
						map.put("commonPhrase", commonPhrase);
						map.put("infoContent", addbackcar_mark.getText().toString()); //描述信息
						map.put("linkman", option_persion.getText().toString());
						map.put("linkMobile1", options_phone.getText().toString());
						map.put("linkQq", "");
						map.put("loginUserName", BaseDataUtils.getUserName(this)); //用户标识
						map.put("status", "3");
						httpHandler = HttpUtilsManager.instance().httpToPost("http://www.freight-service.example/freight-shipper/carsource/publishCarSource.do", map, new HttpUtilsManager.OnDataListener() {
							@Override
							public void getValue(boolean data, String msg) {
								if(!data){
									if("".equals(msg))
										ToastManager.makeText(UpdateOptionsActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
									else
										ToastManager.makeText(UpdateOptionsActivity.this, msg, Toast.LENGTH_SHORT).show();
									closeLoadDialog();
								}else{
									handler.sendMessage(handler.obtainMessage(1,msg));

								}
							}
						});

					}else{
						ToastManager.makeText(UpdateOptionsActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				ToastManager.makeText(UpdateOptionsActivity.this, "该信息还未发布", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 回调函数刷新界面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 with result 1 carries the chosen car as "select_carNo". Its id replaces
		// carId, its length and type rebuild the vehicle part, and the whole description is
		// rebuilt.
		if(requestCode==1 && resultCode==1  && data!=null && !"".equals(data)){ //设置车牌号请求
			CanPublishCar.PublishCar P=(CanPublishCar.PublishCar)data.getSerializableExtra("select_carNo");
			tv_backcar_no.setText(P.getCarNo());
			carId=P.getId();
			infoContent[2]="，有"+P.getCarLength()+"米的"+P.getCarTypeName()+"，求货";
			addbackcar_mark.setText(infoContent[0]+infoContent[1]+infoContent[2]+infoContent[3]+"。");
		}
	}
	/**
	 * 删除车源的确认对话框
	 */
	private void showDialog(String text){
		// Dims the window to 0.8 while the confirmation is shown. The dismiss listener restores
		// full opacity whichever button closes it.
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.alpha = 0.8f;
		getWindow().setAttributes(layoutParams);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog, null);
		TextView dialog_message = (TextView) view.findViewById(R.id.dialog_message);
		TextView dialog_confirm = (TextView) view.findViewById(R.id.dialog_confirm);
		TextView dialog_cancal = (TextView) view.findViewById(R.id.dialog_cancal);
		dialog_message.setText(text);
		final LoadDialog dialog = new LoadDialog(this,R.style.dialog);
		dialog.setView(view);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
				layoutParams.alpha = 1f;
				getWindow().setAttributes(layoutParams);
			}
		});
		//对话框中确定按钮的监听
		dialog_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first restores the window opacity before deletion starts and its
				// loading dialog appears.
				dialog.dismiss(); //消除对话框
				deleteOption(); //调用删除设置
			}
		});
		//对话框中取消按钮 的监听
		dialog_cancal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * 删除车源
	 */
	private void deleteOption() {
		// A form opened without a listing has nothing to delete, so the method returns before any
		// dialog or request.
		if(backCarSource==null){
			ToastManager.makeText(UpdateOptionsActivity.this, "该信息还未发布", Toast.LENGTH_SHORT).show();
			return;
		}
		String url = "http://www.freight-service.example/freight-shipper/carsource/deletePublishInfo.do?loginUserName=%s&publishId=%s";
		// The user name and the listing's publishId fill the slots in that order, the reverse of
		// the close URL.
		url = String.format(url, BaseDataUtils.getUserName(this), backCarSource.getPublishId());
		showLoadDialog();
		HttpUtilsManager.instance().httpToGet(url, new HttpUtilsManager.OnDataListener() {
			@Override
			public void getValue(boolean data, String msg) {
				if(!data){
					if("".equals(msg))
						ToastManager.makeText(UpdateOptionsActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
					else
						ToastManager.makeText(UpdateOptionsActivity.this, msg, Toast.LENGTH_SHORT).show();
					closeLoadDialog();
				}else{
					// Unlike publish and close, this response is parsed in the callback itself.
					// Only code "0" counts as success; anything else, including a null parse, gets
					// the generic retry toast.
					Gson gson = new Gson();
					BackVo bv = gson.fromJson(msg, BackVo.class);
					if(bv!=null && "0".equals(bv.getCode())){
						closeLoadDialog();
						ToastManager.makeText(UpdateOptionsActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
						setResult(66);
						finish();
					}else{
						closeLoadDialog();
						ToastManager.makeText(UpdateOptionsActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	/**
	 * 常用语窗口弹出
	 */
	public void showPhrase(){
		// Setting the phrase updates both the code that is sent and the label. The description
		// changes only when the name is new.
		phrasePopup = PopupWindowManager.instance(UpdateOptionsActivity.this).phrasePopupWindow(true, new PopupWindowManager.OnPhraseWindowListener() {
			@Override
			public void setPhrase(BaseData.WholeInfo wholeInfo) {
				commonPhrase = wholeInfo.getValCode();
				tv_backcar_Phrase.setText(wholeInfo.getValName());
				// A phrase is appended only if its name is not already in the phrase part, so
				// phrases build up. With "，P1" present, picking P2 gives "，P1，P2"; picking P1
				// again changes only commonPhrase and the label.
				if(!infoContent[3].contains(wholeInfo.getValName())){
					String name = wholeInfo.getValName();
					// Drops a trailing "。" so that the rebuild, which adds its own, does not
					// produce two.
					if(infoContent[3].endsWith("。")){
						infoContent[3] = infoContent[3].substring(0, infoContent[3].length()-1);
					}
					infoContent[3] = infoContent[3] +"，"+name;
					addbackcar_mark.setText(infoContent[0]+infoContent[1]+infoContent[2]+infoContent[3]+"。");
				}
			}
		});
		// Dims the window once the popup is built; poponDismissListener restores it on dismiss.
		backgroundAlpha(0.7f);
		phrasePopup.setOnDismissListener(new poponDismissListener());  //用于屏幕所有颜色改变为1的代码
		phrasePopup.showAtLocation((View) findViewById(R.id.backcar_Phrase), Gravity.BOTTOM, 0, 0);
	}
	/**
	 * flag true edits the origin and false edits the destination. The matching BackCity is passed
	 * to the picker as the current selection.
	 */
	private void opencity(final TextView view,final boolean flag) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		// seat is the view's bottom edge in window coordinates. For example, a top of 300 plus a
		// height of 48 gives 348, which is passed to the picker.
		int seat = location[1]+view.getHeight();
		CityPopupWindow window = CityPopupWindow.instance(this).showWindow(seat, flag?fromBackCity:toBackCity, new CityPopupWindow.onBackCityListener() {
			@Override
			public void setCityInfo(CityPopupWindow.BackCity city) {
				if(flag){ //起始地数据
					fromPCode = city.getCityCode1();
					fromCCode = city.getCityCode2();
					// A missing third-level code is stored as empty text. A missing third name
					// drops the last segment, giving "P-C" instead of "P-C-T".
					if(city.getCityCode3() != null){
						fromTCode = city.getCityCode3();
					}else{
						fromTCode ="";
					}
					if(city.getCityName3() != null){
						fromPlace = city.getCityName1()+"-"+city.getCityName2()+"-"+city.getCityName3();
						view.setText(fromPlace);
					}else{
						fromPlace = city.getCityName1()+"-"+city.getCityName2();
						view.setText(fromPlace);
					}

					view.setText(fromPlace);
					infoContent[0] = fromPlace;
					addbackcar_mark.setText(infoContent[0]+infoContent[1]+infoContent[2]+infoContent[3]+"。");
					// Writing the codes back keeps the next picker opening in step with the values
					// that will be sent.
					fromBackCity.setCityCode1(fromPCode);
					fromBackCity.setCityCode2(fromCCode);
					fromBackCity.setCityCode3(fromTCode);
				}else{
					toPCode = city.getCityCode1();
					toCCode = city.getCityCode2();
					if(city.getCityCode3() != null){
						toTCode = city.getCityCode3();
					}else{
						toTCode ="";
					}
					if (city.getCityName3()!= null) {
						toPlace = city.getCityName1()+"-"+city.getCityName2()+"-"+city.getCityName3();
					}else{
						toPlace = city.getCityName1()+"-"+city.getCityName2();
					}

					view.setText(toPlace);
					// The destination part carries its own "-->", so joining the parts needs no
					// separator.
					infoContent[1] = "-->"+toPlace;
					addbackcar_mark.setText(infoContent[0]+infoContent[1]+infoContent[2]+infoContent[3]+"。");
					toBackCity.setCityCode1(toPCode);
					toBackCity.setCityCode2(toCCode);
					toBackCity.setCityCode3(toTCode);
				}
			}
		});
		window.setOnDismissListener(new poponDismissListener());  //用于屏幕所有颜色改变为1的代码
		window.showAsDropDown(view);
	}


	/**
	 * 发货地 收货地
	 */
	public void showPopcity(final TextView view,final boolean flag){
		// A two-level picker that sets only province and city codes. It leaves the third-level
		// codes and both BackCity objects unchanged, and its destination part ends with an extra
		// "，".
		cityPopup = PopupWindowManager.instance(UpdateOptionsActivity.this).CityPopupWindow(false, new PopupWindowManager.OnCityWindowListener() {
			@Override
			public void transmit(Address address) {
				if(flag){
					fromPCode = address.getProvinceCode();
					fromCCode = address.getCityCode();
					fromPlace= address.getProvinceName()+"-"+address.getCityName();
					view.setText(fromPlace);
					infoContent[0] = fromPlace;
					addbackcar_mark.setText(infoContent[0]+infoContent[1]+infoContent[2]+infoContent[3]+"。");
				}else{
					toPCode = address.getProvinceCode();
					toCCode = address.getCityCode();
					toPlace = address.getProvinceName()+"-"+address.getCityName();
					view.setText(toPlace);
					infoContent[1] = "-->"+toPlace+"，";
					addbackcar_mark.setText(infoContent[0]+infoContent[1]+infoContent[2]+infoContent[3]+"。");
				}
			}
		});
		backgroundAlpha(0.7f);
		cityPopup.setOnDismissListener(new poponDismissListener());  //用于屏幕所有颜色改变为1的代码
		cityPopup.showAsDropDown(view);
	}

	/**
	 * 透明度
	 */
	public void backgroundAlpha(float bgAlpha){
		// Sets the alpha of the whole activity window, from 0 (transparent) to 1 (opaque).
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}
	//监听popwindow消失事件
	class poponDismissListener implements PopupWindow.OnDismissListener{
		/**
		 * Every popup here uses this listener, so closing it by any means restores full opacity.
		 */
		@Override
		public void onDismiss() {
			backgroundAlpha(1f); //透明度
		}
	}

	/**
	 * 当点击空白处收起键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs only for touches that no view consumed, and hides the keyboard of whichever view
		// holds focus.
		InputMethodManager im =  (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if(focus != null){
			im.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}
	private void closeLoadDialog(){
		// Dismisses only the latest dialog from showLoadDialog, since each call replaces the
		// field.
		if(loadDialog!=null){
			loadDialog.dismiss();
		}
	}
	private void showLoadDialog(){
		// A new dialog is built on every call and replaces the previous one in the field.
		loadDialog=new LoadDialog(this, R.style.dialog);
		loadDialog.setView(R.layout.layout_loading);
		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// A first back press cancels the stored request and returns false, so the dialog
				// handles back as usual. All other keys, and repeated back presses, are consumed.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)  {
					if (httpHandler != null) {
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
