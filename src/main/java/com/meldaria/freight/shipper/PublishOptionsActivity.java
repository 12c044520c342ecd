/*
 * Collects the fields for publishing a vehicle-source listing (departure and destination regions,
 * a chosen vehicle, a common phrase and contact details) and posts them as a form to the server.
 * The departure is prefilled from location data saved in the "address" preferences, and the
 * contact fields from "UserInfo". Each picker writes its codes into the activity's fields and one
 * slot of infoContent, and the description box is then rebuilt from all four slots plus a closing
 * full stop. On publish, the inputs are checked in a fixed order before the request is sent. The
 * network callback passes a successful body to the handler, which parses it and finishes with
 * result 66 when the code is "0".
 */
package com.meldaria.freight.shipper;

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
import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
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
 * 可发布车源 界面
 */
public class PublishOptionsActivity extends AsppActivity implements View.OnClickListener {
    /**
     * Last chosen codes for each end. They are handed to CityPopupWindow as the starting selection
     * and rewritten after every pick in opencity.
     */
    private CityPopupWindow.BackCity fromBackCity = new CityPopupWindow.BackCity();
    private CityPopupWindow.BackCity toBackCity = new CityPopupWindow.BackCity();
    private PopupWindowManager phrasePopup;
    private PopupWindowManager cityPopup;

    /**
     * Holds only the value code of the latest phrase picked, not its display name.
     */
    private String commonPhrase;  //常用语
    private String carId; //车辆id
    /**
     * Sent unchanged as request parameters. Each P/C/T code pairs with getCityCode1/2/3 of a
     * BackCity respectively.
     */
    private String fromCCode, fromPCode, fromTCode, toCCode, toPCode, toTCode;
    private String fromPlace, toPlace;
    private String linkman, linkMobile1;
    /**
     * Kept so the loading dialog's back key can cancel the request in flight.
     */
    private HttpHandler<String> httpHandler;
    private LoadDialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initview must run before the contact fields and listeners below, since it assigns every
        // view field used here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_options);
        LocationApplication locationApplication = (LocationApplication) getApplication();
        locationApplication.addActivity(this);
        initview();
        // An empty stored value leaves the field as the layout defines it; the values are read
        // again at publish time anyway.
        SharedPreferences user = getSharedPreferences("UserInfo", MODE_PRIVATE);
        linkman = user.getString("linkman", "");
        if (!"".equals(linkman)) {
            option_persion.setText(linkman);
        }
        linkMobile1 = user.getString("linkMobile", "");
        if (!"".equals(linkMobile1)) {
            options_phone.setText(linkMobile1);
        }
        start_rel.setOnClickListener(this);
        end_rel.setOnClickListener(this);
        carno_rel.setOnClickListener(this);
        backcar_Phrase.setOnClickListener(this);
        btn_release.setOnClickListener(this);
        addbackcar_back.setOnClickListener(this);
    }

    /**
     * Assigned in initview; null until then.
     */
    RelativeLayout start_rel, end_rel;
    RelativeLayout carno_rel;
    RelativeLayout backcar_Phrase;
    EditText addbackcar_mark;
    TextView tv_backcar_Phrase, tv_backcar_rq;
    EditText option_persion, options_phone;
    TextView tv_backcar_start, tv_backcar_end;
    TextView tv_backcar_no;
    Button btn_release;
    LinearLayout addbackcar_back;

    private void initview() {
        start_rel = (RelativeLayout) findViewById(R.id.backcar_start);
        end_rel = (RelativeLayout) findViewById(R.id.backcar_end);
        carno_rel = (RelativeLayout) findViewById(R.id.backcar_no);
        backcar_Phrase = (RelativeLayout) findViewById(R.id.backcar_Phrase);
        btn_release = (Button) findViewById(R.id.backcar_button1);
        addbackcar_back = (LinearLayout) findViewById(R.id.addbackcar_back);
        tv_backcar_start = (TextView) findViewById(R.id.tv_backcar_start);
        tv_backcar_end = (TextView) findViewById(R.id.tv_backcar_end);
        tv_backcar_rq = (TextView) findViewById(R.id.tv_backcar_rq);
        tv_backcar_no = (TextView) findViewById(R.id.tv_backcar_no);
        tv_backcar_Phrase = (TextView) findViewById(R.id.tv_backcar_Phrase);
        addbackcar_mark = (EditText) findViewById(R.id.addbackcar_mark);
        option_persion = (EditText) findViewById(R.id.option_persion);
        options_phone = (EditText) findViewById(R.id.options_phone);

        // Prefills the departure from location data saved earlier; missing keys give empty codes.
        SharedPreferences share = getSharedPreferences("address", MODE_PRIVATE);//获取定位保存的地址信息
        fromPCode = share.getString("cityPCode", "");
        fromCCode = share.getString("cityCCode", "");
        fromTCode = share.getString("cityDCode", "");

        // The variable names do not match the keys; the code below goes by the keys: province,
        // then district, then city.
        String cityDName = share.getString("currentCityName", "");//市
        String cityPName = share.getString("currentPName", "");//省
        String cityCName = share.getString("currentDistrictName", "");//县

        fromBackCity.setCityCode1(fromPCode);
        fromBackCity.setCityCode2(fromCCode);
        fromBackCity.setCityCode3(fromTCode);

        // Example: province "P", district "D", city "C" gives "P-D-C". City only gives "P-C",
        // district only gives "P-D", and neither leaves fromPlace null.
        if (cityDName != null && !"".equals(cityDName)) {
            if (cityCName != null && !"".equals(cityCName)) {
                fromPlace = cityPName + "-" + cityCName + "-" + cityDName;
            } else {
                fromPlace = cityPName + "-" + cityDName;
            }
        } else {
            if (cityCName != null && !"".equals(cityCName)) {
                fromPlace = cityPName + "-" + cityCName;
            }
        }
        tv_backcar_start.setText(fromPlace);
        // Guards against a null fromPlace so the description never contains the text "null".
        infoContent[0] = fromPlace != null ? fromPlace : "";
        // Slots 1 to 3 are still empty here, so the box shows just the departure plus "。".
        addbackcar_mark.setText(infoContent[0] + infoContent[1] + infoContent[2] + infoContent[3] + "。");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addbackcar_back: //返回
                finish();
                break;
            case R.id.backcar_start://选择出发城市
                opencity(tv_backcar_start, true);
                break;
            case R.id.backcar_end://选择到达城市
                opencity(tv_backcar_end, false);
                break;
            case R.id.backcar_no://选择车牌号
                // Sends the plate currently shown as extra "optionno"; request code 1 is what
                // onActivityResult checks.
                Intent intent = new Intent(PublishOptionsActivity.this, SelectCarNumActivity.class);
                intent.putExtra("optionno", tv_backcar_no.getText().toString());
                startActivityForResult(intent, 1);
                break;
            case R.id.backcar_Phrase: //选择常用语
                showPhrase();
                break;
            case R.id.backcar_button1: //发布
                // Re-reads trimmed contact values at press time, overriding those loaded in
                // onCreate.
                linkman = option_persion.getText().toString().trim();
                linkMobile1 = options_phone.getText().toString().trim();
                //发布车源的参数
                HashMap<String, String> map = new HashMap<String, String>();
                // The map is built before validation but only sent if every check below passes;
                // sourceType "01" and status "3" are fixed.
                map.put("carSourceId", "");
                map.put("publishId", "");
                map.put("userId", BaseDataUtils.getUserId(this));
                map.put("fromPlace", fromPlace); // 出发地
                map.put("toPlace", toPlace);  // 目的地
                map.put("fromPCode", fromPCode);  // 出发地Code
                map.put("fromCCode", fromCCode);
                map.put("fromTCode", fromTCode);
                map.put("toPCode", toPCode);  // 目的地Code
                map.put("toCCode", toCCode);
                map.put("toTCode", toTCode);
                map.put("carId", carId);  //车辆ID
                map.put("sourceType", "01");
                map.put("returnBackDate", "");
                map.put("commonPhrase", commonPhrase); //常用语Code
                map.put("infoContent", addbackcar_mark.getText().toString());//信息文本
                map.put("linkman", linkman); // 联系人
                map.put("linkMobile1", linkMobile1); // 联系电话
                map.put("linkQq", ""); // 联系Qq
                map.put("loginUserName", BaseDataUtils.getUserName(this));
                map.put("status", "3");
                // Checks run in order (contact name, phone present, phone length, then places and
                // vehicle), and only the first failure is toasted. Example: a 10-character phone
                // shows "联系电话输入错误". Only the length is tested, not the characters.
                if (linkman != null && !"".equals(linkman)) { //判断联系人是否为空
                    if (linkMobile1 != null && !"".equals(linkMobile1)) { //判断联系电话是否为空
                        if (linkMobile1.length() == 11) { //判断联系电话格式是否正确
                            // Departure, destination and a selected vehicle id are all required
                            // before sending.
                            if (fromPlace != null && !"".equals(fromPlace) && toPlace != null && !"".equals(toPlace) && carId != null && !"".equals(carId)) {
                                // The dialog is shown before the request so its back key can
                                // cancel httpHandler.
                                showLoadDialog();
                                httpHandler = HttpUtilsManager.instance().httpToPost("http://www.freight-app.example/freight-shipper/carsource/publishCarSource.do", map, new HttpUtilsManager.OnDataListener() {
                                    @Override
                                    public void getValue(boolean isTrue, String content) {
                                        // On failure the server's message is shown if non-empty,
                                        // otherwise a generic retry message, and the dialog is
                                        // closed here. On success the body goes to the handler as
                                        // message 1, which closes the dialog itself.
                                        if (!isTrue) {
                                            if ("".equals(content)) {
                                                ToastManager.makeText(PublishOptionsActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                            } else {
                                                ToastManager.makeText(PublishOptionsActivity.this, content, Toast.LENGTH_SHORT).show();
                                            }
                                            closeLoadDialog();
                                        } else {
                                            handler.sendMessage(handler.obtainMessage(1, content));
                                        }
                                    }
                                });
                            } else {
                                // When the combined check fails, names the first missing item in
                                // the order departure, destination, vehicle.
                                if (fromPlace != null && !"".equals(fromPlace)) {
                                    if (toPlace != null && !"".equals(toPlace)) {
                                        ToastManager.makeText(PublishOptionsActivity.this, "车牌号不能为空", Toast.LENGTH_SHORT).show();
                                    } else {
                                        ToastManager.makeText(PublishOptionsActivity.this, "目的地不能为空", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    ToastManager.makeText(PublishOptionsActivity.this, "出发地不能为空", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            ToastManager.makeText(PublishOptionsActivity.this, "联系电话输入错误", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ToastManager.makeText(PublishOptionsActivity.this, "联系电话不能为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ToastManager.makeText(PublishOptionsActivity.this, "联系人不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches request code 1 from the plate click and result code 1 set by the plate picker;
        // other results are ignored.
        if (requestCode == 1 && resultCode == 1) {//选择车牌号后
            if (data != null && !"".equals(data)) {
                // Expects a CanPublishCar.PublishCar under "select_carNo".
                CanPublishCar.PublishCar p = (CanPublishCar.PublishCar) data.getSerializableExtra("select_carNo");
                tv_backcar_no.setText(p.getCarNo());  // 车牌号
                carId = p.getId();
                // Slot 2 becomes a vehicle sentence. For example, length 9.6 and type name "X"
                // give "，有9.6米的X，求货".
                infoContent[2] = "，有" + p.getCarLength() + "米的" + p.getCarTypeName() + "，求货";
                addbackcar_mark.setText(infoContent[0] + infoContent[1] + infoContent[2] + infoContent[3] + "。");
            }
        }
    }

    public void showPhrase() {
        // The callback appends the phrase text to slot 3 but overwrites commonPhrase, so only the
        // latest code is sent.
        phrasePopup = PopupWindowManager.instance(this).phrasePopupWindow(true, new PopupWindowManager.OnPhraseWindowListener() {
            @Override
            public void setPhrase(BaseData.WholeInfo p) {
                commonPhrase = p.getValCode();
                tv_backcar_Phrase.setText(p.getValName());
                // Skips a name already present, so picking the same phrase twice adds nothing.
                // Example: pick A, then B, then A gives slot 3 "，A，B".
                if (!infoContent[3].contains(p.getValName())) {
                    String name = p.getValName();
                    // Removes a trailing full stop before appending, so the joined text does not
                    // get a stop in the middle.
                    if (infoContent[3].endsWith("。")) {
                        infoContent[3] = infoContent[3].substring(0, infoContent[3].length() - 1);
                    }
                    infoContent[3] += "，" + name;
                    addbackcar_mark.setText(infoContent[0] + infoContent[1] + infoContent[2] + infoContent[3] + "。");
                }
            }
        });
        // Dims the window while the popup is open; poponDismissListener restores full opacity on
        // dismiss.
        backgroundAlpha(0.7f);
        phrasePopup.setOnDismissListener(new poponDismissListener());
        phrasePopup.showAtLocation((View) findViewById(R.id.backcar_Phrase), Gravity.BOTTOM, 0, 0);
    }

    private void opencity(final TextView view, final boolean flag) {
        // The popup position is the bottom edge of the tapped view in window coordinates (its top
        // y plus its height).
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int seat = (location[1] + view.getHeight());
        CityPopupWindow.BackCity bc;
        // flag chooses the end: true edits the departure, false edits the destination.
        if (flag) {
            bc = fromBackCity;
        } else {
            bc = toBackCity;
        }
        CityPopupWindow popup = CityPopupWindow.instance(this).showWindow(seat, bc, new CityPopupWindow.onBackCityListener() {
            @Override
            public void setCityInfo(CityPopupWindow.BackCity bc) {
                if (flag) {
                    fromPCode = bc.getCityCode1();
                    fromCCode = bc.getCityCode2();
                    // The third level is optional. A null code is stored as "", and a null third
                    // name gives a two-part place such as "P-C".
                    if (bc.getCityCode3() != null) {
                        fromTCode = bc.getCityCode3();
                    } else {
                        fromTCode = "";
                    }
                    String tempPlace;
                    if (bc.getCityName3() != null) {
                        tempPlace = bc.getCityName1() + "-" + bc.getCityName2() + "-" + bc.getCityName3();
                        view.setText(tempPlace);
                    } else {
                        tempPlace = bc.getCityName1() + "-" + bc.getCityName2();
                        view.setText(tempPlace);
                    }
                    fromPlace = tempPlace;
                    view.setText(fromPlace);
                    // Slot 0 holds the bare departure; the codes are then copied back into
                    // fromBackCity so the next open starts from this pick.
                    infoContent[0] = fromPlace;
                    addbackcar_mark.setText(infoContent[0] + infoContent[1] + infoContent[2] + infoContent[3] + "。");
                    fromBackCity.setCityCode1(fromPCode);
                    fromBackCity.setCityCode2(fromCCode);
                    fromBackCity.setCityCode3(fromTCode);
                } else {
                    toPCode = bc.getCityCode1();
                    toCCode = bc.getCityCode2();
                    if (bc.getCityCode3() != null) {
                        toTCode = bc.getCityCode3();
                    } else {
                        toTCode = "";
                    }
                    String tempPlace;
                    if (bc.getCityName3() != null) {
                        tempPlace = bc.getCityName1() + "-" + bc.getCityName2() + "-" + bc.getCityName3();
                    } else {
                        tempPlace = bc.getCityName1() + "-" + bc.getCityName2();
                    }
                    toPlace = tempPlace;
                    view.setText(toPlace);
                    // The "-->" prefix joins the two ends in the text. Example: "P1-C1" and
                    // "P2-C2" give "P1-C1-->P2-C2。" when slots 2 and 3 are empty.
                    infoContent[1] = "-->" + toPlace;
                    addbackcar_mark.setText(infoContent[0] + infoContent[1] + infoContent[2] + infoContent[3] + "。");
                    // Writes the codes back so reopening the destination picker starts from the
                    // current choice.
                    toBackCity.setCityCode1(toPCode);
                    toBackCity.setCityCode2(toCCode);
                    toBackCity.setCityCode3(toTCode);
                }
            }
        });
        popup.setOnDismissListener(new poponDismissListener());
        popup.showAsDropDown(view);
    }

    /**
     * Uses PopupWindowManager's two-level Address picker. It sets only the province and city
     * codes, leaves the T codes as they were, and does not touch the BackCity objects.
     */
    public void showPopcity(final TextView view, final boolean flag) {
        cityPopup = PopupWindowManager.instance(this).CityPopupWindow(false, new PopupWindowManager.OnCityWindowListener() {
            @Override
            public void transmit(Address address) {
                if (flag) {
                    fromPCode = address.getProvinceCode();
                    fromCCode = address.getCityCode();
                    fromPlace = address.getProvinceName() + "-" + address.getCityName();
                    view.setText(fromPlace);
                    infoContent[0] = fromPlace;//出发地
                    addbackcar_mark.setText(infoContent[0] + infoContent[1] + infoContent[2] + infoContent[3] + "。");
                } else {
                    toPCode = address.getProvinceCode();
                    toCCode = address.getCityCode();
                    toPlace = address.getProvinceName() + "-" + address.getCityName();
                    view.setText(toPlace);
                    // Unlike opencity, this variant ends slot 1 with "，".
                    infoContent[1] = "-->" + toPlace + "，";
                    addbackcar_mark.setText(infoContent[0] + infoContent[1] + infoContent[2] + infoContent[3] + "。");
                }
            }
        });
        backgroundAlpha(0.7f);
        cityPopup.setOnDismissListener(new poponDismissListener());
        cityPopup.showAsDropDown(view);
    }

    /**
     * Description parts, always joined in this order plus "。": 0 is departure, 1 is destination, 2
     * is vehicle, 3 is accumulated phrases. Starting with empty strings keeps the joined text free
     * of "null".
     */
    String[] infoContent = {"", "", "", "",};

    /**
     * Attached to every popup here, so any dismissal resets the window alpha to 1.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**
     * Changes the alpha of the whole activity window; 1 is fully opaque.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes land here; hiding the keyboard for the focused view
        // lets a tap on empty space close it.
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null) {
            im.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * handleMessage can update views and finish the activity.
     */
    private Handler handler = new Handler() {//处理回调事件
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Closes the dialog if one exists and shows a login-timeout toast.
                case 0:
                    if (loadDialog != null) {
                        closeLoadDialog();
                    }
                    ToastManager.makeText(PublishOptionsActivity.this, "登陆超时！", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    closeLoadDialog();
                    Gson gson = new Gson();
                    // Parses the response body as JSON. Code "0" returns result 66 to the caller
                    // and closes this screen; any other code shows the server's message. A null
                    // parse result shows nothing.
                    ResgiterVO res = gson.fromJson((String) msg.obj, ResgiterVO.class);
                    if (res != null) {
                        if ("0".equals(res.getCode())) {
                            setResult(66);
                            finish();
                        } else {
                            ToastManager.makeText(PublishOptionsActivity.this, res.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * loadDialog stays null until the first publish, so this is safe to call before that.
     */
    private void closeLoadDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    private void showLoadDialog() {
        // A new dialog is created for each publish attempt.
        loadDialog = new LoadDialog(this, R.style.dialog);
        loadDialog.setView(R.layout.layout_loading);
        loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The first back press cancels the request and returns false, so the dialog's
                // default back handling still runs. Repeats and all other keys return true and are
                // consumed.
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
