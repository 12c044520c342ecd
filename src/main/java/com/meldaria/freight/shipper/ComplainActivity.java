/*
 * Lets a shipper file a complaint against a goods or vehicle listing whose id, type, contact name,
 * phone and avatar id arrive as intent extras. onCreate loads the complaint item list that matches
 * the listing type into the item view. The item view's click callback stores the chosen item's
 * text and code in complainInfo and complainCode. A text watcher caps the description at 200
 * characters and keeps the counter in step. The submit button posts the description, the chosen
 * code, the current user id, the listing id and the listing type. The loading dialog opened before
 * that request is closed at the end of the response callback in every branch.
 */
package com.meldaria.freight.shipper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.ComplainLineTextView;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.view.PopupWindowManager;
import com.meldaria.freight.shipper.view.RoundImageView;
import com.meldaria.freight.shipper.vo.BackVo;
import com.meldaria.freight.shipper.vo.BaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发货人投诉Activity
 */
public class ComplainActivity extends AsppActivity implements View.OnClickListener {
	private TextView maxinputnum;
	private LinearLayout complain_scroll;
	private ComplainLineTextView view;
	private LoadDialog loadDialog;
	private HttpHandler<String> httpHandler;
	private RoundImageView complain_photo;
	private TextView complain_name;
	private TextView complain_phone;
	private LinearLayout complain_back;
	private EditText complain_info;
	private Button complain_ok;
	/**
	 * Starts as an empty list so the item view still gets a non-null list when infoType is neither
	 * "1" nor "2".
	 */
	private List<BaseData.WholeInfo> infos = new ArrayList<BaseData.WholeInfo>();
	private String infoId = "";
	private String headImgId = "";
	private String name = "";
	private String phone = "";
	private String infoType = ""; // 物流类型
	/**
	 * Passed to setResult as the result code, not as a request code, when the server answers 0 or
	 * 70000.
	 */
	private final int COMPLAINREQUESTCODE = 200;

	/**
	 * 投诉内容
	 */
	private String complainInfo = "";
	/**
	 * Stays empty until an item in the item view is tapped. addComplain sends it as complainItem
	 * either way, since only the description is checked.
	 */
	private String complainCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain);

		view = (ComplainLineTextView) findViewById(R.id.complain_layout);
		complain_scroll = (LinearLayout) findViewById(R.id.complain_scroll);
		maxinputnum = (TextView) findViewById(R.id.maxinputnum);
		complain_photo = (RoundImageView) findViewById(R.id.complain_photo);
		complain_name = (TextView) findViewById(R.id.complain_name);
		complain_phone = (TextView) findViewById(R.id.complain_phone);
		complain_back = (LinearLayout) findViewById(R.id.complain_back);
		complain_info = (EditText) findViewById(R.id.complain_info);
		complain_ok = (Button) findViewById(R.id.complain_ok);
		Intent intent = getIntent();
		infoId = intent.getStringExtra("infoId");
		headImgId = intent.getStringExtra("headImgId"); // 头像
		name = intent.getStringExtra("name"); // 联系人名称
		phone = intent.getStringExtra("phone");
		infoType = intent.getStringExtra("infoType"); // 1货源，2车源
		if ("1".equals(infoType)) {
			infos = PopupWindowManager.instance(this).getGoodsComplainItems(); // 获取货源投诉字典表
		}
		if ("2".equals(infoType)) {
			infos = PopupWindowManager.instance(this).getCarComplainItems(); // 获取车源投诉字典表
		}
		// The popup manager's lists may be null, so an empty list is put in their place before
		// view.init.
		if (infos == null) {
			infos = new ArrayList<BaseData.WholeInfo>();
		}
		view.init(this, infos);
		view.setOnChildViewClickLiner(new ComplainLineTextView.OnChildViewClickListener() {

			public void onClick(String value, String code) {
				complainInfo = value;
				complainCode = code;

			}
		});
		complain_info.addTextChangedListener(new TextWatcher() {
			// Holds the latest text from onTextChanged so afterTextChanged can test its length.
			private CharSequence temp;
			private int selectionStart;;
			private int selectionEnd;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Runs before the trim below. The setText inside the trim calls this method again,
				// which resets the counter to the trimmed length.
				maxinputnum.setText(s.length() + "/200");
				selectionStart = complain_info.getSelectionStart();
				selectionEnd = complain_info.getSelectionEnd();
				// Removes the overflow just before the cursor, which is where typed or pasted text
				// ended. Example: pasting 10 characters at position 50 into 200 gives length 210
				// and cursor 60, so tempSelection = 60 - 10 = 50 and delete(50, 60) drops the
				// paste. When setText calls this watcher again the length is 200, so the branch is
				// skipped.
				if (temp.length() > 200) {
					int tempSelection = selectionStart - (s.length() - 200);
					s.delete(tempSelection, selectionEnd);
					complain_info.setText(s);
					complain_info.setSelection(tempSelection);// 恢复光标位置
				}

			}
		});
		complain_name.setText(name);
		complain_phone.setText(phone);

		String url = "http://freight.example/freight-shipper/base/server/downLoad.do?id=" + headImgId + "&accessToken=";
		// Fetches the avatar by headImgId. The callback puts the returned bitmap into the round
		// image view.
		HttpUtilsManager.instance(this).httpToImageAndToken(url, headImgId,
				R.drawable.upload_the_picture,
				new HttpUtilsManager.OnBitmapDataListener() {

					public void getBitmap(Bitmap bitmap) {
						complain_photo.setImageBitmap(bitmap);

					}
				});
		complain_back.setOnClickListener(this);
		complain_ok.setOnClickListener(this);
		// Tapping the scroll container closes the soft keyboard.
		complain_scroll.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.complain_back:
			finish();
			break;
		case R.id.complain_scroll:
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
			im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);    
			break;
		case R.id.complain_ok:
			// 发送投诉
			addComplain();
			break;
		}
	}

	/**
	 * 投诉
	 */
	private void addComplain() {
		String complainContent = complain_info.getText().toString();
		// Only an empty description is rejected. The complaint item may still be unselected.
		if (complainContent == null || "".equals(complainContent)) {
			ToastManager.makeText(this, "请填写你要投诉的内容", 3)
					.show();
		} else {

			// Opened before posting. closeLoadDialog at the end of the callback dismisses it.
			showLoadDialog();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("complainContent", complainContent);
			map.put("complainItem", complainCode);
			map.put("complainPerson", BaseDataUtils.getUserId(this));
			map.put("infoId", infoId);
			map.put("infoType", infoType);
			HttpUtilsManager.instance(this).httpToPostAndToken(
					"http://freight.example/freight-shipper/complain/addComplain.do", map,
					new HttpUtilsManager.OnDataListener() {

						public void getValue(boolean flag, String value) {
							// When the request fails, value itself is shown as the message.
							if (flag) {
								BackVo vo = BaseDataUtils.gsonToData(
										new BackVo(), BackVo.class, value);
								if (vo != null) {
									// Codes 0 and 70000 both close the screen with
									// COMPLAINREQUESTCODE as the result; 70000 shows the server
									// message instead of the success text. Any other code shows
									// the message and keeps the form open for another try.
									if ("0".equals(vo.getCode())) {
										ToastManager.makeText(
												ComplainActivity.this, "投诉成功",
												3).show();
										setResult(COMPLAINREQUESTCODE);
										finish();
									} else if ("70000".equals(vo.getCode())) {
										ToastManager.makeText(
												ComplainActivity.this,
												vo.getMsg() + "",
												3)
												.show();
										setResult(COMPLAINREQUESTCODE);
										finish();
									} else {
										ToastManager.makeText(
												ComplainActivity.this,
												vo.getMsg() + "",
												3)
												.show();
									}
								} else {
									ToastManager.makeText(
											ComplainActivity.this,
											"对不起,数据获取失败",
											3).show();
								}
							} else {
								ToastManager.makeText(ComplainActivity.this,
										value, 3)
										.show();
							}
							// Reached after every branch, including failed requests and unparsable
							// replies.
							closeLoadDialog();
						}
					});
		}
	}

	/**
	 * 触摸空白区域隐藏软键盘
	 */

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Receives only touches that no child view consumed, so taps on blank areas hide the
		// keyboard.
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
		im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);    
		return super.onTouchEvent(event);
	}

	/**
	 * 关闭加载dialog
	 */
	private void closeLoadDialog() {
		// The null check lets this run when no dialog is showing. Clearing the field means
		// showLoadDialog always builds a fresh one.
		if (loadDialog != null) {
			loadDialog.dismiss();
			loadDialog = null;
		}
	}

	/**
	 * 显示加载dialog
	 */
	private void showLoadDialog() {
		loadDialog = new LoadDialog(this, R.style.dialog);
		loadDialog.setView(R.layout.layout_loading);
		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// A first back press cancels the held request, if there is one, and returns false
				// so the dialog's own back handling runs. Every other key event returns true and
				// is consumed.
				boolean flag = true;
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getRepeatCount() == 0)) {
					if (httpHandler != null) {
						httpHandler.cancel();
					}
					flag = false;
				}
				return flag;
			}
		});
		loadDialog.show();
	}
}
