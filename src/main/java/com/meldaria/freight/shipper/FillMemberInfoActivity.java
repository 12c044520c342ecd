/*
 * Collects the company name, company location and contact person after registration, prefilling
 * them from the "UserInfo" preferences, and posts them to the server. Tapping the location field
 * hides the keyboard and opens a CityPopupWindow below it. Its callback writes the chosen names
 * into the field and the codes into belongPCode, belongCCode, belongTCode and lastBackCity, so the
 * next popup starts from the last choice. The submit button validates the fields, shows a loading
 * dialog and sends a POST. On a response code of "0" it records the jump page, opens MainActivity
 * and finishes; the dialog closes on every outcome.
 */
package com.meldaria.freight.shipper;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.http.HttpHandler;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.CityPopupWindow;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.vo.BackVo;

import java.util.HashMap;

/**
 * 注册完善信息页面
 */
public class FillMemberInfoActivity extends AsppActivity implements View.OnClickListener{

	private Button btn_infosure;
	//公司名称
	private EditText edi_name;
	//公司所在地
	private TextView edi_address; 
	//联系人
	private EditText edi_contact;
	/**
	 * Handle of the latest POST, kept so the loading dialog's back key can cancel it; replaced on
	 * each submit.
	 */
	private HttpHandler<String> httpHandler;
	/**
	 * Null whenever no dialog is showing; closeLoadDialog resets it, so calling it twice is
	 * harmless.
	 */
	private LoadDialog loadDialog;
	//记录上一次选择的城市
	private CityPopupWindow.BackCity lastBackCity = new CityPopupWindow.BackCity();
	/**
	 * Province, city and town codes sent with the form, loaded from preferences in initview and
	 * replaced on each popup pick; submit needs the first two non-empty, while the town code may
	 * stay empty.
	 */
	private String belongPCode="";
	private String belongCCode="";
	private String belongTCode="";
	//上一次信息的公司所在地
	private String belongArea;
	//传的code
	private String code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fillmemberinfo);
		// Must run before the listeners below, because it assigns the view fields they are set on.
		initview();
		edi_address.setOnClickListener(this);
		btn_infosure.setOnClickListener(this);
	}
	private void initview(){
		edi_name=(EditText) findViewById(R.id.edi_company_name);
		edi_address=(TextView) findViewById(R.id.edi_company_address);
		edi_contact=(EditText) findViewById(R.id.edi_contact);
		btn_infosure=(Button) findViewById(R.id.btn_infosure);
		//初始化信息，带回已保存的数据
		SharedPreferences share =getSharedPreferences("UserInfo",MODE_PRIVATE);
		String enterpriseName = share.getString("enterpriseName", "");
		String linkman=share.getString("linkman", "");
		belongArea=share.getString("belongArea", "");
		belongPCode=share.getString("belongPCode", "");
		belongCCode=share.getString("belongCCode", "");
		belongTCode=share.getString("belongTCode", "");
		edi_name.setText(enterpriseName);
		edi_contact.setText(linkman);
		edi_address.setText(belongArea);
		
		// Seeds the popup with the saved codes so it opens on the previously stored location.
		lastBackCity.setCityCode1(belongPCode);
		lastBackCity.setCityCode2(belongCCode);
		lastBackCity.setCityCode3(belongTCode);
	}
	/**
	 * Empty override: the system back key does nothing on this screen, so leaving it goes through
	 * a successful submit.
	 */
	@Override
	public void onBackPressed() {
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edi_company_address:
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Hides the soft keyboard of the focused view before the city popup is shown.
			im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			opencity(edi_address);
			break;
		case R.id.btn_infosure:
			String name = edi_name.getText().toString(); 
			String address = edi_address.getText().toString();
			String contact = edi_contact.getText().toString();//联系人
			// Checks run in order and return at the first failure with one toast, so each tap
			// reports a single problem.
			if(name==null||"".equals(name)){
				ToastManager.makeText(this, "公司名称不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if(address==null||"".equals(address)){
				ToastManager.makeText(this, "公司所在地不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// Text alone is not enough: a saved location label with empty saved codes, for
			// example, fails here and asks for a new pick.
			if(belongPCode==null||"".equals(belongPCode)||belongCCode==null||"".equals(belongCCode)){
				ToastManager.makeText(this, "公司所在地有误,请重新选择", Toast.LENGTH_SHORT).show();
        		return;
			}
			if(contact==null||"".equals(contact)){
				ToastManager.makeText(this, "联系人不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", BaseDataUtils.getUserId(this));
			map.put("enterpriseName", name);
			map.put("belongArea", address);
			map.put("belongPCode", belongPCode);
			map.put("belongCCode", belongCCode);
			map.put("belongTCode", belongTCode);
			map.put("linkMan", contact);
			map.put("method", "02");
			// Shown before the request starts so the back key on the dialog can cancel it through
			// httpHandler.
			showLoadDialog();
			httpHandler=HttpUtilsManager.instance().httpToPost("http://www.freight-shipper.example/freight-shipper/user/registerAfterInfo.do", map, new HttpUtilsManager.OnDataListener(){
				@Override
				public void getValue(boolean isPass, String value) {
					// On a transport failure the value is either empty, giving a generic message,
					// or an error text shown as it is.
					if(!isPass){
						if("".equals(value)){
							ToastManager.makeText(FillMemberInfoActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
						}else{
							ToastManager.makeText(FillMemberInfoActivity.this, value, Toast.LENGTH_SHORT).show();
						}
						closeLoadDialog();
					}else {
						Gson gson=new Gson();
						BackVo bv = gson.fromJson(value, BackVo.class);
						
						// The parsed result is null-checked before its code is read; any code
						// other than "0" gets the generic failure toast.
						if(bv!=null&&"0".equals(bv.getCode())){
							//保存成功后记录当前的跳转页面并进入主页
							ToastManager.makeText(FillMemberInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
							// Records the jump page, then finishes after starting MainActivity so
							// this screen is not returned to.
							BaseDataUtils.updaJumpPage(FillMemberInfoActivity.this);
							Intent it = new Intent(FillMemberInfoActivity.this, MainActivity.class);
							startActivity(it);
							finish();
						}else{
							ToastManager.makeText(FillMemberInfoActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
							
						}
						closeLoadDialog();
					}
				}
			});
			break;

		default:
			break;
		}
	}
	private void closeLoadDialog(){
		if(loadDialog!=null){
			loadDialog.dismiss();
			loadDialog=null;
		}
	}
	private void showLoadDialog(){
		loadDialog =new LoadDialog(this, R.style.dialog);
		loadDialog.setView(R.layout.layout_loading);
		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// A first back press cancels the request and returns false so the dialog still
				// handles the key; every other key or a repeated back press returns true and is
				// consumed.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					if(httpHandler!=null){
						httpHandler.cancel();
					}
					return false;
				} else {
					return true;
				}
			}
		});
		loadDialog.show();
	}
	@SuppressWarnings("deprecation")
	private void opencity(TextView view){
		int[] location = new int[2];
		view.getLocationInWindow(location);
		// Bottom edge of the view in window coordinates, e.g. a top at 300 with height 48 gives
		// 348, passed to the popup as its position.
		int seat = (location[1]+view.getHeight()) ;
		CityPopupWindow window = CityPopupWindow.instance(this).showWindow(seat,lastBackCity ,new CityPopupWindow.onBackCityListener() {
			
			@Override
			public void setCityInfo(CityPopupWindow.BackCity bf) {
				// Label is three names joined by "-" when a third level exists, else two; if
				// neither holds, the text stays but the codes below still update.
				if(bf.getCityName3()!=null&&!"".equals(bf.getCityName3())){//能选择到第3个城市
					edi_address.setText(bf.getCityName1()+"-"+bf.getCityName2()+"-"+bf.getCityName3());
				}else{
					if(bf.getCityName2()!=null&&!"".equals(bf.getCityName2())){//只能选择到第2个城市
						edi_address.setText(bf.getCityName1()+"-"+bf.getCityName2());
					}
				}
				belongPCode =bf.getCityCode1();
				belongCCode=bf.getCityCode2();
				// A null town code is stored as "" so the form never sends null for it.
				if(bf.getCityCode3()!=null){//能选择到第3个城市
					belongTCode=bf.getCityCode3();
				}else{
					belongTCode="";
				}
				// Remembers this pick so the next popup opens on it.
				lastBackCity.setCityCode1(belongPCode);
				lastBackCity.setCityCode2(belongCCode);
				lastBackCity.setCityCode3(belongTCode);
			}
		});
		// On dismiss the window alpha goes back to 1, fully opaque.
		window.setOnDismissListener(new poponDismissListener());
		window.showAsDropDown(view); 
	}
	//======修改窗口透明度
		public void backgroundAlpha(float bgAlpha) {
		     WindowManager.LayoutParams lp =getWindow().getAttributes();
		     // Valid range is 0.0 to 1.0.
		     lp.alpha = bgAlpha; //0.0-1.0
		     getWindow().setAttributes(lp);
		}
		//添加pop窗口关闭事件
		class poponDismissListener implements PopupWindow.OnDismissListener {
		    @Override
		    public void onDismiss() {
		        backgroundAlpha(1f);
		    }
		}
		@Override
	    public boolean onTouchEvent(MotionEvent event) {
	        // Any touch that reaches the activity hides the soft keyboard.
	        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        return super.onTouchEvent(event);
	    }
}
