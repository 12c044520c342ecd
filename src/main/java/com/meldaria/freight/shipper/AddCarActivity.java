/*
 * Runs the form for registering a vehicle or editing an existing one: an "itemcar" extra pre-fills
 * the fields and sets id and isUpdate, otherwise the form starts empty. Plate prefix, length and
 * type come from popup pickers whose listeners store both the shown name and the code that is
 * later sent (firstNo, carLength, carType). Save checks the fields, normalises the weight, posts a
 * parameter map, and hands a successful response to the handler as message 2, which parses it and
 * routes by the addState extra. Delete asks for confirmation, then sends the car id. The
 * loadDialog and httpHandler fields are shared so the back key in the loading dialog can cancel
 * the pending request.
 */
package com.meldaria.freight.shipper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.http.HttpHandler;
import uk.co.senab.photoview.PhotoView;
import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.KeyboardUtil;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.view.PopupWindowManager;
import com.meldaria.freight.shipper.vo.AddCarVo;
import com.meldaria.freight.shipper.vo.BackVo;
import com.meldaria.freight.shipper.vo.CarVo;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.HashMap;

public class AddCarActivity extends Activity implements OnClickListener {

	/**
	 * Passed to setResult after a successful save, and also used as the toast duration argument in
	 * the success message.
	 */
	private static final int SUCCESSCODE = 0X01;
	ImageView image_car_select;// 车牌选择
	LinearLayout car_back;// 返回
	RelativeLayout rl_height, // 车长
			rl_type; // 车型



	TextView tv_car;// 车牌头号汉字
	TextView tv_type;
	EditText et_car;// 车牌号
	TextView tv_length;
	EditText tv_weight;// 载重
	Button btn_save;// 保存
	LinearLayout carnum_select;// 车牌选择
	/**
	 * Each picker window is created fresh on every tap; carTypeWindow must be assigned before
	 * clickListener2 runs because that listener dismisses it.
	 */
	PopupWindowManager carWindow, carLengthWindow, carTypeWindow, menuWindow;// 车牌，车长，车型选择
	EditText car_person;// 随车司机
	EditText car_phone;// 随车电话
	TextView tv_dun;// 载重单位
	RelativeLayout past_add;// 跳过添加
	TextView title;// 顶部栏内容标题
	EditText et_hint; // 载重提示
	TextView car_delete;// 删除车辆
	EditText car_idCarno;// 身份证号
	private LoadDialog loadDialog;

	/**
	 * Default plate-prefix code, paired with the default carFirstHZ; replaced by the picker's code
	 * or by the edited car's first-no code.
	 */
	private String firstNo = "110000";// 车牌头
	/**
	 * Length value sent to the server, while tv_length only shows display text; in edit mode it is
	 * overwritten with the car's raw length after the display text is built.
	 */
	private String carLength;// 车长
	/**
	 * Type code sent to the server, set by the type picker or taken from the edited car's type
	 * code.
	 */
	private String carType;
	private String idCarno = "";// 身份证号
	private String carFirstHZ = "京";
	private String s_carName;// 车牌头号汉字
	private String s_carNO;// 车牌号
	private String s_carType;
	private String s_carLength;
	private String s_weight;// 载重
	private String s_carPerson;
	private String s_carPhone;

	PhotoView big_img;
	RelativeLayout Licence_camera, rl_camera, login_rl5, login_rel6, popshow_rel;
	private RelativeLayout rl;
	ImageView Lic_photo;
	ImageView car_photo;

	/**
	 * Rebuilt on every save attempt, so no parameters carry over between attempts.
	 */
	private HashMap<String, String> map;
	/**
	 * Most recent request, kept so the loading dialog's back key can cancel it; save and delete
	 * both overwrite it.
	 */
	private HttpHandler<String> httpHandler;
	/**
	 * Launch mode from the intent; "login" changes the top bar here, and the save handler uses it
	 * to choose where to go after success.
	 */
	private String addState;
	private CarVo.Cars car;
	/**
	 * Null for a new car, so save sends an empty "id"; when editing, it identifies the car to
	 * update or delete.
	 */
	private String id;
	private boolean isUpdate;
	LinearLayout weigh_lin;
	/**
	 * Dismisses any loading dialog still showing so it does not outlive the activity's window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeLoadDialog();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocationApplication application = (LocationApplication) getApplication();
		// Registers this activity with the application object through addActivity.
		application.addActivity(this);
		setContentView(R.layout.activity_add_car);

		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		rl_height = (RelativeLayout) findViewById(R.id.login_rl2); // 车长
		rl_type = (RelativeLayout) findViewById(R.id.login_rl1); // 车型
		image_car_select = (ImageView) findViewById(R.id.car_selec); // 车牌选择
		car_back = (LinearLayout) findViewById(R.id.add_back); // 返回

		tv_car = (TextView) findViewById(R.id.add_number);
		tv_type = (TextView) findViewById(R.id.car_typ);
		et_car = (EditText) findViewById(R.id.editText1);
		car_person = (EditText) findViewById(R.id.car_person);
		car_phone = (EditText) findViewById(R.id.car_phone);
		tv_length = (TextView) findViewById(R.id.car_length);
		tv_weight = (EditText) findViewById(R.id.car_weigh);
		weigh_lin = (LinearLayout) findViewById(R.id.weigh_lin);
		et_hint = (EditText) findViewById(R.id.et_hint);
		btn_save = (Button) findViewById(R.id.car_save);
		carnum_select = (LinearLayout) findViewById(R.id.carnum_select);
		tv_dun = (TextView) findViewById(R.id.tv_dun);
		past_add = (RelativeLayout) findViewById(R.id.past_add);
		title = (TextView) findViewById(R.id.title);
		car_idCarno = (EditText) findViewById(R.id.car_idCarno);
		car_delete = (TextView) findViewById(R.id.car_delete);

		addState = getIntent().getStringExtra("addState");
		// Coming from login, the back button is replaced by the skip option, which leads to
		// MainActivity.
		if ("login".equals(addState)) {
			past_add.setVisibility(View.VISIBLE);
			car_back.setVisibility(View.GONE);
		}

        // Tapping the weight row hides the custom plate keyboard, focuses the weight field with
        // the caret at the end, and toggles the system soft keyboard for it.
        weigh_lin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                new KeyboardUtil(AddCarActivity.this, AddCarActivity.this, et_car).hideKeyboard();

                tv_weight.setFocusable(true);
                tv_weight.setFocusableInTouchMode(true);
                tv_weight.requestFocus();
                tv_weight.setSelection(tv_weight.getText().toString().length());
                ((InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);

                tv_weight.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {
                        // Typed characters show the ton unit label in place of the hint;
                        // afterTextChanged restores the hint once the field is emptied.
                        if (count>0) {
                            tv_dun.setVisibility(View.VISIBLE);
                            et_hint.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.toString().equals("")) {
                            tv_dun.setVisibility(View.GONE);
                            et_hint.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });

        // A car passed in switches the screen to edit mode and pre-fills every field from it.
        car = (CarVo.Cars) getIntent().getSerializableExtra("itemcar");
		if (car != null) {
			isUpdate = true;
			car_delete.setVisibility(View.VISIBLE);
			car_delete.setOnClickListener(this);

			title.setText("编辑车辆");
			String carnum=car.getCarNo();
			// The first character is the province prefix shown in tv_car and the rest goes to
			// et_car, e.g. "京A12345" becomes "京" and "A12345".
			String s = carnum.substring(0,1);
			carnum = carnum.substring(1);
			firstNo = car.getFirstNoCode();
			carFirstHZ = s;
			tv_car.setText(s);
			et_car.setText(carnum);
			idCarno = car.getIdCardNo();
			if(idCarno!=null){
				car_idCarno.setText(idCarno);
			}

			tv_type.setText(car.getCarTypeName());
			car_person.setText(car.getDriver());
			car_phone.setText(car.getDriverPhone());
			carLength = BaseDataUtils.setInfoToPoint(car.getCarLength(), "车长不详", "米");
			tv_length.setText(carLength);
			String weight = car.getLoadWeight();
			// A stored weight of "0.0" is treated as no weight, so the hint stays visible.
			if (weight!=null && !weight.equals("0.0")) {
				et_hint.setVisibility(View.GONE);
				// Drops a whole-number fraction for display, e.g. "12.0" or "12.00" becomes "12",
				// while "12.5" is kept.
				if (weight.endsWith(".0") || weight.endsWith(".00")) {
					weight = weight.substring(0, weight.lastIndexOf("."));
				}
				tv_weight.setText(weight);
				tv_dun.setVisibility(View.VISIBLE);
			}


			id = car.getId();
			// Replaces the formatted display text with the car's raw length, so a save without
			// re-picking sends this value.
			carLength = car.getCarLength();
			s_weight = car.getLoadWeight();
			String str = car.getCarTypeCode();
			// Keeps the part after the last underscore, e.g. "T_5" gives "5"; with no underscore,
			// lastIndexOf returns -1 and the whole code is kept.
			carType = str.substring(str.lastIndexOf("_")+1,str.length());

		} else {
			car_delete.setVisibility(View.GONE);
		}

		past_add.setOnClickListener(this);
		car_back.setOnClickListener(this);
		carnum_select.setOnClickListener(this);
		rl_height.setOnClickListener(this);
		rl_type.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		// Touching the plate field swaps the system keyboard for the KeyboardUtil keyboard;
		// returning false lets the EditText still take focus and place the cursor.
		et_car.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Old platforms get TYPE_NULL input; newer ones hide the soft input for the window
				// and disable show-on-focus through reflection, and a failed lookup is only
				// printed.
				if (android.os.Build.VERSION.SDK_INT <= 10) {
					et_car.setInputType(InputType.TYPE_NULL);
				} else {
					AddCarActivity.this.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					try {
						Class<EditText> cls = EditText.class;
						Method setSoftInputShownOnFocus;
						setSoftInputShownOnFocus = cls.getMethod(
								"setShowSoftInputOnFocus", boolean.class);
						setSoftInputShownOnFocus.setAccessible(true);
						setSoftInputShownOnFocus.invoke(et_car, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				InputMethodManager im = (InputMethodManager) AddCarActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Flag 2 is HIDE_NOT_ALWAYS, so a keyboard the user opened explicitly is not
				// forced closed.
				im.hideSoftInputFromWindow(AddCarActivity.this.getCurrentFocus()
						.getWindowToken(), 2);
				new KeyboardUtil(AddCarActivity.this, AddCarActivity.this, et_car)
						.showKeyboard();
				return false;
			}
		});
		rl = (RelativeLayout) findViewById(R.id.main);
		// Touching the form background closes both keyboards; the touch counts as consumed only
		// when the system keyboard was actually hidden.
		rl.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				new KeyboardUtil(AddCarActivity.this, AddCarActivity.this, et_car)
						.hideKeyboard();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				return imm.hideSoftInputFromWindow(
						AddCarActivity.this.getCurrentFocus().getWindowToken(), 0);
			}
		});


		// Filters the ID-number field so it holds digits, plus x or X in the 15th or 18th
		// position.
		car_idCarno.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				String value = charSequence.toString();
				char[] sum = value.toCharArray();
					// A 15- or 18-character value ending in x or X is accepted as is, without
					// scanning.
					if((sum.length == 15 || sum.length == 18) && (sum[sum.length-1]=='x' || sum[sum.length-1]=='X')){
						return;
					}
					// Finds the first disallowed character; index 14 or 17 may be x (120) or X
					// (88), and any other character outside '0' (48) to '9' (57) is rejected.
					for(int m=0;m<sum.length;m++) {
						int num =sum[m];
						// 第15位或第18位允许为x/X
						if (m==14||m==17){
							if (num ==120||num==88){
								continue;
							}
						}
						// Removes only that one character, e.g. "12a3" becomes "123"; setText runs
						// this watcher again, so remaining bad characters are stripped one per
						// pass, which is why the loop breaks.
						if (num<48 || num>57) {
							// 先把非法字符去掉
							value = value.substring(0, m) + value.substring(m + 1);
							// 赋值，并光标到最后
							car_idCarno.setText(value);
							// Moves the caret to the end unless the new text has zero or one
							// character.
							if (value.length() != 1 && value.length() != 0) {
								car_idCarno.setSelection(value.length());
							}
							break;
						}
					}
			}
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

	}

	@Override
	public void onClick(View view) {
		// Routes every click registered with this activity by view id.
		switch (view.getId()) {
			case R.id.add_back:
				finish();
				break;
			case R.id.past_add:
				Intent it = new Intent(this, MainActivity.class);
				startActivity(it);
				finish();
				break;
			case R.id.car_delete:
				showDialog("是否删除该车辆？");
				break;

			// Plate-prefix picker: hides the custom keyboard, then centres the popup using the
			// save button's window; the dismiss listener restores full window opacity.
			case R.id.carnum_select:
				new KeyboardUtil(AddCarActivity.this, AddCarActivity.this,
						et_car).hideKeyboard();
				carWindow = PopupWindowManager.instance(this)
						.CarNoWindow(clickListener);
				carWindow.setOnDismissListener(new poponDismissListener());
				carWindow.showAtLocation(
						(View) findViewById(R.id.car_save),
						Gravity.CENTER, 0, 0);

				break;
			case R.id.login_rl1: // 车型
				new KeyboardUtil(AddCarActivity.this, AddCarActivity.this,
						et_car).hideKeyboard();
				carTypeWindow = PopupWindowManager.instance(this)
						.CarTypeWindow(clickListener2);
				carTypeWindow.setOnDismissListener(new poponDismissListener());
				carTypeWindow
						.showAtLocation(
								(View) findViewById(R.id.car_save),
								Gravity.CENTER, 0, 0);
				break;

			case R.id.login_rl2: // 车长

				new KeyboardUtil(AddCarActivity.this, AddCarActivity.this,
						et_car).hideKeyboard();
				carLengthWindow = PopupWindowManager.instance(this)
						.CarLengthWindow(clickListener1);
				carLengthWindow.setOnDismissListener(new poponDismissListener());
				carLengthWindow
						.showAtLocation((View) findViewById(R.id.car_save),
								Gravity.CENTER, 0, 0);

				break;

			case R.id.car_save:// 保存
				// No request is attempted without a network connection.
				if (!BaseDataUtils.isAvailable(this)) {
					ToastManager.makeText(this,"网络连接异常",Toast.LENGTH_SHORT).show();
					return;
				}
				s_carName = tv_car.getText().toString().trim();
				if(s_carName == null){
					s_carName = "京";
				}
				s_carNO = et_car.getText().toString().trim();
				s_carType = tv_type.getText().toString().trim();
				// The unit suffixes are stripped so the length and weight can be checked and
				// parsed; carLength, not this text, is what is sent.
				s_carLength = tv_length.getText().toString().trim();
				s_carLength = s_carLength.replace("米", "");
				s_weight = tv_weight.getText().toString().trim();
				s_weight = s_weight.replace("吨", "");
				s_carPerson = car_person.getText().toString().trim();
				s_carPhone = car_phone.getText().toString().trim();
				idCarno = car_idCarno.getText().toString().trim();

				// Checks run in order type, length, plate, weight, then driver and phone, and stop
				// at the first failure with a toast.
				if (s_carType == null || s_carType.equals("")) {
					Toast.makeText(this, "车型不能为空", Toast.LENGTH_SHORT).show();
					return;
				} else if (s_carLength == null || s_carLength.equals("")) {
					Toast.makeText(this, "车长不能为空", Toast.LENGTH_SHORT).show();
					return;
				} else if (s_carNO.equals("") || s_carNO == null) {
					Toast.makeText(this, "车牌号不能为空", Toast.LENGTH_SHORT).show();
					return;
				} else if ((s_weight == null || "".equals(s_weight))) {
					Toast.makeText(this, "载重不能为空", Toast.LENGTH_SHORT).show();
					return;
				} else {

					float w;
					try {
						// A weight that does not parse as a number stops the save here.
						w = Float.valueOf(s_weight);
					} catch (NumberFormatException e) {
						Toast.makeText(this, "请输入正确的载重", Toast.LENGTH_SHORT).show();
						return;
					}
					// The pattern ".0" keeps exactly one decimal and needs no integer digit, e.g.
					// 12 gives "12.0", 12.34 gives "12.3" and 0.5 gives ".5".
					java.text.DecimalFormat   decimalFormat   = new DecimalFormat(".0");//构造方法的字符格式这里如果小数不足1位，会以0补足.
					s_weight=   decimalFormat.format(w);//format 返回的是字符串
					// Compares the parsed float rather than the formatted text, so 999.95 is
					// rejected here even though it would print as a value with one decimal.
					if(w>999.9){
						Dialog dialogz = new AlertDialog.Builder(this)
								.setTitle("提示")
								.setMessage("载重最大为999.9吨")
								.setPositiveButton("确认",new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										}).create();
						dialogz.show();
						return;
					}

					if ("".equals(s_carPerson)) {
						ToastManager.makeText(this, "请输入随车司机", Toast.LENGTH_SHORT).show();
						return;
					} else if ("".equals(s_carPhone)) {
						ToastManager.makeText(this, "请输入随车司机电话", Toast.LENGTH_SHORT).show();
						return;
					} else if (s_carPhone.length() < 11) {
						ToastManager.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
						return;
					} else {
						// The prefix character is prepended, e.g. "京" and "A12345" give "京A12345".
						s_carNO = s_carName + s_carNO;

						// The loading dialog is shown before the request is started so its back
						// key can cancel it.
						showUpdateLoadDialog();
						map = new HashMap<String, String>();

						if (id != null) {
							map.put("id", id);
						} else {
							map.put("id","");
						}
						map.put("userId", BaseDataUtils.getUserId(this));
						map.put("carType", carType);
						map.put("carNo", s_carNO);
						map.put("firstNo", firstNo);
						map.put("carLength", carLength);
						if (s_weight != null&&!"".equals(s_weight)) {
							map.put("loadWeight",s_weight);
						}
						map.put("loginUserName",BaseDataUtils.getUserName(this));
						map.put("firstNoHZ", carFirstHZ);
						map.put("driver",s_carPerson);
						map.put("driverPhone",s_carPhone);
						//身份证号
						map.put("idCardNo",idCarno);

						// On failure the server text, or a generic message when empty, is toasted
						// and the dialog closed; on success the body goes to the handler as
						// message 2, which closes the dialog and parses it.
						httpHandler = HttpUtilsManager.instance().httpToPost("http://www.freight-host.example/freight-shipper/carteam/addCar.do",map,
								new HttpUtilsManager.OnDataListener() {
									@Override
									public void getValue(boolean ok, String value) {
										if(!ok){
											if("".equals(value)){
												ToastManager.makeText(AddCarActivity.this, "请求失败，请稍后重试",Toast.LENGTH_SHORT).show();
											}else{
												ToastManager.makeText(AddCarActivity.this, value,Toast.LENGTH_SHORT).show();
											}
											closeLoadDialog();
										}else{
											handler.sendMessage(handler.obtainMessage(2, value));
										}
									}
								}
						);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Dims the window to 0.8 alpha and shows a confirm and cancel dialog; whichever way it closes,
	 * the dismiss listener restores alpha 1.0, and confirm then starts deleteCar.
	 */
	private void showDialog(String msg) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = (float) 0.8;
		getWindow().setAttributes(lp);
		View contentView = LayoutInflater.from(this).inflate(R.layout.layout_dialog, null);
		TextView messageTextView = (TextView) contentView.findViewById(R.id.dialog_message);
		TextView confirm =(TextView)contentView.findViewById(R.id.dialog_confirm);
		TextView cancal =(TextView)contentView.findViewById(R.id.dialog_cancal);
		messageTextView.setText(msg);
		final LoadDialog dialog = new LoadDialog(this, R.style.dialog);
		dialog.setView(contentView);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteCar();
			}
		});
		cancal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Sends the car id and user name as query parameters; only a parsed BackVo with code "0"
	 * counts as deleted and closes the screen, while a parse error or any other code shows the
	 * failure toast.
	 */
	private void deleteCar() {
		if (!BaseDataUtils.isAvailable(this)) {
			ToastManager.makeText(this,"网络连接异常",Toast.LENGTH_SHORT).show();
			return;
		}else{
			showUpdateLoadDialog();
			String url = "http://www.freight-host.example/freight-shipper/carteam/deleteCar.do"+"?carId="+id+"&loginUserName="+ BaseDataUtils.getUserName(this)+ "&accessToken="+ "";
			httpHandler = HttpUtilsManager.instance().httpToGetAndToken(url,
					new HttpUtilsManager.OnDataListener() {

						@Override
						public void getValue(boolean ok, String value) {
							if(!ok){
								if("".equals(value)){
									ToastManager.makeText(AddCarActivity.this, "请求失败，请稍后重试",Toast.LENGTH_SHORT).show();
								}else{
									ToastManager.makeText(AddCarActivity.this, value,Toast.LENGTH_SHORT).show();
								}
								closeLoadDialog();
							}else{
								Gson gson = new Gson();
								BackVo bv = null;
								try {
									bv = gson.fromJson(value, BackVo.class);
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								}
								closeLoadDialog();
								if(bv!=null){
									if("0".equals(bv.getCode())){
										ToastManager.makeText(AddCarActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
										finish();
										return;
									}
								}
								ToastManager.makeText(AddCarActivity.this,"删除失败，请稍后重试",Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	/* 设置弹出window窗口背景透明 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * The plate picker stores the code in firstNo and the character in carFirstHZ, and both are
	 * sent on save.
	 */
	private PopupWindowManager.OnCarWindowListener clickListener = new PopupWindowManager.OnCarWindowListener() {
		@Override
		public void setInfo(String code, String name) {
			firstNo = code;
			carFirstHZ = name;
			tv_car.setText(name);
		}


	};

	/**
	 * The length picker stores the code to send in carLength and shows the name in tv_length.
	 */
	private PopupWindowManager.OnCarWindowListener clickListener1 = new PopupWindowManager.OnCarWindowListener() {

		@Override
		public void setInfo(String code, String name) {
			carLength = code;
			tv_length.setText(name);
		}

	};



	/**
	 * Created during field initialisation, so it handles messages on the thread that built the
	 * activity; message 2 carries the save response body.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(android.os.Message msg) {
			Gson gson = new Gson();
		switch(msg.what){
			case 2 :
				closeLoadDialog();
				String addStr = (String)msg.obj;
				AddCarVo addcar = gson.fromJson(addStr, AddCarVo.class);
				if(addcar!=null){
					int code1 = addcar.getCode();
					// Code 0 means the save succeeded; any other code shows the server's msg.
					switch(code1){
						case 0:
							ToastManager.makeText(AddCarActivity.this, isUpdate?"修改成功":"登记成功",SUCCESSCODE).show();
							Intent intent = null;
							// "back" opens BackhaulActivity and "options" opens OptionsActivity;
							// any other value sets SUCCESSCODE as the result, and the screen
							// finishes in every branch.
							if(addState!=null){
								if("back".equals(addState)){
									intent = new Intent(AddCarActivity.this,BackhaulActivity.class);
								}else if("options".equals(addState)){
									intent = new Intent(AddCarActivity.this,OptionsActivity.class);
								}else if("selectcar".equals(addState)){
									setResult(SUCCESSCODE);
								}else{
									setResult(SUCCESSCODE);
								}

								if(intent!=null){
									startActivity(intent);
								}
								finish();
							}else{
								setResult(SUCCESSCODE);
								finish();
							}
							break;
						default:
							ToastManager.makeText(AddCarActivity.this, addcar.getMsg(),2).show();
							break;
					}

				}else{
					ToastManager.makeText(AddCarActivity.this, isUpdate?"修改异常":"登记异常",Toast.LENGTH_SHORT).show();
				}
				break;
			// Messages 5 and 6 carry a file id, download that image by id, and put it into
			// Lic_photo or car_photo respectively.
			case 5:
				String licId = (String)msg.obj;
				String url = "http://www.freight-host.example/freight-shipper/base/server/downLoad.do"+"?id="+ licId;
				HttpUtilsManager.instance().httpToImage(AddCarActivity.this,url,licId,0,new HttpUtilsManager.OnBitmapDataListener(){

					@Override
					public void getBitmap(Bitmap bitmap) {
						Lic_photo.setImageBitmap(bitmap);
					}

				});
				break;
			case 6:
				String carId = (String)msg.obj;
				String url2 = "http://www.freight-host.example/freight-shipper/base/server/downLoad.do"+"?id="+ carId;
				HttpUtilsManager.instance().httpToImage(AddCarActivity.this,url2,carId,0,new HttpUtilsManager.OnBitmapDataListener(){

					@Override
					public void getBitmap(Bitmap bitmap) {
						car_photo.setImageBitmap(bitmap);
					}

				});
								break;
		}
    	};
	};

	/**
	 * Shared dismiss listener for all three pickers, restoring full window opacity.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}

	/**
	 * The type picker stores the type code for the save map and also closes its own popup.
	 */
	private PopupWindowManager.OnCarWindowListener clickListener2 = new PopupWindowManager.OnCarWindowListener() {

		@Override
		public void setInfo(String code, String name) {
			carType = code;
			tv_type.setText(name);
			carTypeWindow.dismiss();
		}
	};

	/**
	 * Clearing the field makes repeated calls, such as from callbacks and onDestroy, harmless.
	 */
	private void closeLoadDialog() {
		if (loadDialog != null) {
			loadDialog.dismiss();
			loadDialog = null;
		}
	}

	/**
	 * Each call creates a new dialog and replaces the reference. The first back press cancels
	 * httpHandler and returns false so the dialog still handles back; all other keys return true
	 * and are consumed.
	 */
	private void showUpdateLoadDialog() {
		loadDialog = new LoadDialog(this, R.style.dialog);
		loadDialog.setView(R.layout.layout_loading);
		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				// 返回键取消当前请求
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					if (httpHandler != null) {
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


}
