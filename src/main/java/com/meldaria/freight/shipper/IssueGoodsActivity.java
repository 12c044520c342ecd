/*
 * Lets a shipper publish a freight listing, or edit, reissue, close or delete an existing one, and
 * keeps a generated summary sentence in the notes field in step with every choice. onCreate fills
 * the form in one of two ways: from a GoodsVo.Goods passed in a "goods" bundle (edit mode), or
 * from the "address" and "UserInfo" preferences (new listing). It then wires the click, focus and
 * text listeners. Each popup picker writes its codes into fields and its display text into the
 * infos map, and createInfo rebuilds the summary from that map plus the current price and weight
 * fields. send checks the fields and posts them, while close issues a GET to close or delete; both
 * parse a BackVo, treat code "0" as success and finish the activity.
 */
package com.meldaria.freight.shipper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.http.HttpHandler;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.CityPopupWindow;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.view.PopupWindowManager;
import com.meldaria.freight.shipper.view.PriceEditText;
import com.meldaria.freight.shipper.vo.BackVo;
import com.meldaria.freight.shipper.vo.GoodsVo;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 发布货源信息
 */
public class IssueGoodsActivity extends AsppActivity implements android.view.View.OnClickListener {

    /** 宽度值 */
    private int width;

    // 返回键
    private LinearLayout issueGoods_back;
    // 重量布局
    private LinearLayout issueGoods_weight_layout;
    // 删除按钮
    private TextView issueGoods_delete;
    // 价格单位点击区域
    private RelativeLayout issueGoods_price_unit_layout;
    // 价格点击区域
    private RelativeLayout issueGoods_price_layout;
    //加载动画
    private LoadDialog loadDialog;
    //网络处理
    private HttpHandler<String> httpHandler;

    // 标题
    private TextView issueGoods_title;
    // 出发地点
    private TextView issueGoods_starting;
    // 目的地点
    private TextView issueGoods_arrive;
    // 货物类型
    private TextView issueGoods_type;
    // 货物名称
    private TextView issueGoods_name;
    // 重量
    private EditText issueGoods_weight;
    /**
     * Trimmed weight text; createInfo overwrites it from the field on each call, so it is only
     * current after one of those calls has run.
     */
    private String weight = "";
    // 联系人
    private EditText issueGoods_person;
    /**
     * Contact name; refreshed from its field when that field loses focus and again at the start of
     * send.
     */
    private String linkMan = "";
    // 手机号
    private EditText issueGoods_phone;
    /**
     * Contact phone; refreshed on focus loss and again, untrimmed, at the start of send.
     */
    private String linkPhone = "";
    // 价格
    private PriceEditText issueGoods_price;
    /**
     * Trimmed price text, re-read by createInfo; an empty value means the price is negotiable, and
     * send then submits an empty price unit.
     */
    private String price = "";
    // 车型需求
    private TextView issueCar_type;
    // 车长需求
    private TextView issueCar_length;
    // 备注信息
    private EditText issueGoods_info;
    // 价格单位
    private TextView issueGoods_price_unit;
    /**
     * Code of the chosen price unit, set by the price-unit picker; send refuses a non-empty price
     * while this is still empty.
     */
    private String priceUnitCode = "";
    // 重量单位
    private TextView issueGoods_weight_unit;
    // 重量单位code
    private String weightUnitCode = "";
    // 重量单位名字
    private String weightUnitName = "吨";

    // 状态类布局
    private RelativeLayout issueGoods_state_layout;
    // 发布
    private TextView issueGoods_send;
    // 重新发布
    private TextView issueGoods_afresh_send;
    // 关闭发布
    private TextView issueGoods_close_send;

    // 发货省CODE
    private String fromPCode = "";
    // 发货市CODE
    private String fromCCode = "";
    // 发货区CODE
    private String fromTCode = "";
    // 发货地点
    private String fromPlace = "";

    // 目的省CODE
    private String toPCode = "";
    // 目的市CODE
    private String toCCode = "";
    // 目的区CODE
    private String toTCode = "";
    // 目的地
    private String toPlace = "";

    // 货源信息ID
    private String publishId = "";
    // 货源ID
    private String goodsSourceId = "";
    // 货物类型
    private String goodsTypeCode = "";
    /**
     * Display name of the goods type; it is looked up from the code only in edit mode, and the
     * type picker writes the name straight to infos instead.
     */
    private String goodsTypeName = "";
    // 车长
    private String carLengthCode = "";
    /**
     * In edit mode this holds the first non-empty entry of the stored comma-separated list;
     * otherwise it holds the picked name, and it is cleared when the unlimited option is picked.
     */
    private String carLengthNeedName = "";
    // 车型
    private String carTypeCode = "";
    private String carTypeNeedName = "";

    // 用于生成备注信息的车型、车长
    private String InfoCartype = "";
    /**
     * Unlike carTypeNeedName and carLengthNeedName, these two hold the unlimited labels when that
     * option is picked, which createInfo uses to choose its wording; empty means nothing has been
     * chosen yet.
     */
    private String InfoCarLength = "";

    /**
     * Goods name as shown in the form; send refuses to post while it is empty.
     */
    private String goodsName = "";
    /**
     * Code for goodsName, sent as goodsClass; in edit mode it is resolved back from the name, and
     * it is set to empty when the picker supplies a null code.
     */
    private String goodsNamecode = "";
    /**
     * 是否是修改界面进入
     */
    private boolean isUpdate;

    /**
     * Keys into infos, one per piece of the summary; createInfo appends each key that is present,
     * in a fixed order of its own.
     */
    private static final String GOODSTYPE = "goodsType";
    private static final String GOODSNAME = "goodsName";
    private static final String CARLENGTH = "carLength";
    private static final String CARTYPE = "carType";
    private static final String FROMCITY = "fromCity";
    private static final String TOCITY = "toCity";
    private static final String GOODSPRICE = "goodsPrice";
    private static final String GOODSPRICEUNIT = "goodsPriceUnit";
    private static final String GOODSWEIGHT = "goodsWeight";

    /**
     * Display pieces of the summary. A key is put only once its value is known, and createInfo
     * tests containsKey, so an absent key drops that piece entirely.
     */
    private HashMap<String, String> infos = new HashMap<String, String>();

    /**
     * 如果是修改界面进入，状态
     */
    private boolean state;
    /**
     * 修改界面传入，货源信息
     */
    private GoodsVo.Goods goods = null;
    /**
     * Most recent car-length or car-type popup; both pickers reuse this one field.
     */
    private PopupWindowManager carWindow;
    /**
     * Most recent goods-type, goods-name or price-unit popup.
     */
    private PopupWindowManager goodsWindow;

    private String title = "";
    /**
     * Last GET address built by close, endpoint plus query string.
     */
    private String url = "";

    /**
     * Origin codes handed to the city picker so it opens on the current selection; seeded in
     * onCreate and updated after each pick.
     */
    private CityPopupWindow.BackCity fromBackCity = new CityPopupWindow.BackCity();
    /**
     * Destination codes for the city picker, kept the same way as fromBackCity.
     */
    private CityPopupWindow.BackCity toBackCity = new CityPopupWindow.BackCity();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issuegoods);

        issueGoods_back = (LinearLayout) findViewById(R.id.issueGoods_back);
        issueGoods_weight_layout = (LinearLayout) findViewById(R.id.issueGoods_weight_layout);
        issueGoods_delete = (TextView) findViewById(R.id.issueGoods_delete);
        issueGoods_price_unit_layout = (RelativeLayout) findViewById(R.id.issueGoods_price_unit_layout);
        issueGoods_price_layout = (RelativeLayout) findViewById(R.id.issueGoods_price_layout);
        issueGoods_title = (TextView) findViewById(R.id.issueGoods_title);
        issueGoods_starting = (TextView) findViewById(R.id.issueGoods_starting);
        issueGoods_arrive = (TextView) findViewById(R.id.issueGoods_arrive);
        issueGoods_type = (TextView) findViewById(R.id.issueGoods_type);
        issueGoods_name = (TextView) findViewById(R.id.issueGoods_name);
        issueGoods_weight = (EditText) findViewById(R.id.issueGoods_weight);
        issueGoods_person = (EditText) findViewById(R.id.issueGoods_person);
        issueGoods_phone = (EditText) findViewById(R.id.issueGoods_phone);

        issueGoods_price = (PriceEditText) findViewById(R.id.issueGoods_price);
        issueCar_type = (TextView) findViewById(R.id.issueCar_type);
        issueCar_length = (TextView) findViewById(R.id.issueCar_length);
        issueGoods_info = (EditText) findViewById(R.id.issueGoods_info);
        issueGoods_price_unit = (TextView) findViewById(R.id.issueGoods_price_unit);
        issueGoods_weight_unit = (TextView) findViewById(R.id.issueGoods_weight_unit);

        issueGoods_state_layout = (RelativeLayout) findViewById(R.id.issueGoods_state_layout);
        issueGoods_send = (TextView) findViewById(R.id.issueGoods_send);
        issueGoods_afresh_send = (TextView) findViewById(R.id.issueGoods_afresh_send);
        issueGoods_close_send = (TextView) findViewById(R.id.issueGoods_close_send);

        // A "goods" bundle marks edit mode; without one the form starts a blank listing and only
        // the route and contact defaults are filled in.
        Bundle bundle = getIntent().getBundleExtra("goods");
        title = getIntent().getStringExtra("title");
        issueGoods_title.setText(title);
        if (bundle != null) {
            isUpdate = true;
            state = bundle.getBoolean("state");
            goods = (GoodsVo.Goods) bundle.get("goods");
            issueGoods_delete.setVisibility(View.VISIBLE);
            // When state is true, the single send button is hidden and the layout holding the
            // reissue and close buttons is shown; when false, send stays visible but is relabelled
            // as reissue.
            if (state) {
                issueGoods_send.setVisibility(View.GONE);
                issueGoods_state_layout.setVisibility(View.VISIBLE);
            } else {
                issueGoods_send.setText("重新发布");
            }

            fromPCode = goods.getFromPCode();
            // isNull maps both null and the literal text "null" to "", so the later "".equals
            // checks cover all three cases.
            fromPCode = isNull(fromPCode);
            toPCode = goods.getToPCode();
            toPCode = isNull(toPCode);

            fromCCode = goods.getFromCCode();
            fromCCode = isNull(fromCCode);
            toCCode = goods.getToCCode();
            toCCode = isNull(toCCode);

            fromTCode = goods.getFromTCode();
            fromTCode = isNull(fromTCode);
            toTCode = goods.getToTCode();
            toTCode = isNull(toTCode);

            fromPlace = goods.getFromPlace();
            fromPlace = isNull(fromPlace);
            toPlace = goods.getToPlace();
            toPlace = isNull(toPlace);

            // These ids tie the form to the existing record; send submits them unchanged with
            // every field.
            publishId = goods.getPublishInfoId();
            goodsSourceId = goods.getGoodsSourceId();

            linkMan = goods.getLinkMan();
            if (linkMan == null) {
                linkMan = "";
            }
            linkPhone = goods.getLinkPhone();
            if (linkPhone == null) {
                linkPhone = "";
            }

            price = goods.getPrice();
            // Stored prices go through setInfoToPoint before display. A price of exactly "0" is
            // then treated as no price, which createInfo renders as negotiable.
            if (price != null && !"".equals(price)) {
                price = BaseDataUtils.setInfoToPoint(price);
            }
            if ("0".equals(price)) {
                price = "";
            }
            price = isNull(price);

            priceUnitCode = goods.getPriceUnit();
            // The price unit name is looked up from its code in the transport price unit list and
            // passed through isNull, so an unknown code shows as blank.
            String priceUnit = BaseDataUtils.selectCodeToName(PopupWindowManager.instance(this).getTransportPriceUnitList(), priceUnitCode);
            priceUnit = isNull(priceUnit);
            String goodweight = goods.getWeight();
            weightUnitCode = goods.getWeightUnit();
            weightUnitName = goods.getWeightUnitName();
            // 没有重量单位时改用体积及体积单位
            if (weightUnitCode == null || "".equals(weightUnitCode)) {
                // Weight value, unit code and unit name are all swapped together, so the three
                // always describe the same measure.
                goodweight = goods.getVolume();
                weightUnitCode = goods.getVolumeUnit();
                weightUnitName = goods.getVolumeUnitName();
            }

            if (goodweight != null && !"".equals(goodweight)) {
                weight = BaseDataUtils.setInfoToPoint(goodweight);
            }
            // Same rule as price: a zero weight is shown blank, and weight stays "" when the
            // stored value was empty.
            if ("0".equals(weight)) {
                weight = "";
            }
            weight = isNull(weight);

            weightUnitName = isNull(weightUnitName);

            String carLength = goods.getCarLengthNeed();
            carLength = isNull(carLength);
            if (!"".equals(carLength)) {
                // Only the first non-empty code of the comma-separated list is kept, matching the
                // single code the length picker returns; for example ",5,7" gives "5".
                String[] lenghts = carLength.split(",");
                for (String lenghtCode : lenghts) {
                    if (lenghtCode != null && !"".equals(lenghtCode)) {
                        carLengthCode = lenghtCode;
                        break;
                    }
                }
            }

            carLengthNeedName = goods.getCarLengthNeedName();
            carLengthNeedName = isNull(carLengthNeedName);
            if (!"".equals(carLengthNeedName)) {
                // The name list is reduced in the same way, but separately from the codes, so code
                // and name pair up only if both lists share the same order.
                String[] carLengthNeedNames = carLengthNeedName.split(",");
                for (String name : carLengthNeedNames) {
                    if (name != null && !"".equals(name)) {
                        carLengthNeedName = name;
                        break;
                    }
                }
            }

            String carType = goods.getCarTypeNeed();
            carType = isNull(carType);
            if (!"".equals(carType)) {
                String[] types = carType.split(",");
                for (String typeCode : types) {
                    if (typeCode != null && !"".equals(typeCode)) {
                        carTypeCode = typeCode;
                        break;
                    }
                }
            }

            carTypeNeedName = goods.getCarTypeNeedName();
            carTypeNeedName = isNull(carTypeNeedName);
            if (!"".equals(carTypeNeedName)) {
                String[] carTypeNeedNames = carTypeNeedName.split(",");
                for (String name : carTypeNeedNames) {
                    if (name != null && !"".equals(name)) {
                        carTypeNeedName = name;
                        break;
                    }
                }
            }

            String info = goods.getInfoContent();
            info = isNull(info);

            goodsTypeCode = goods.getGoodsType();
            goodsTypeName = BaseDataUtils.selectCodeToName(PopupWindowManager.instance(this).getGoodsTypeList(), goodsTypeCode);
            goodsTypeName = isNull(goodsTypeName);

            goodsName = goods.getGoodsName();
            goodsName = isNull(goodsName);
            goodsNamecode = BaseDataUtils.selectNameToCode(PopupWindowManager.instance(this).getGoodsNameList(), goodsName);

            issueGoods_starting.setText(fromPlace);
            issueGoods_arrive.setText(toPlace);
            issueGoods_type.setText(goodsTypeName);
            issueGoods_name.setText(goodsName);
            issueGoods_weight.setText(weight);
            issueGoods_weight.setSelection(weight.length());
            // The unit label is shown only beside a non-empty weight, matching the focus listener
            // that clears the label when the weight is blank.
            if (weight != null && !"".equals(weight)) {
                issueGoods_weight_unit.setText(weightUnitName);
            }
            issueGoods_weight_layout.setBackgroundResource(R.color.write);

            issueCar_type.setText(carTypeNeedName);
            issueCar_length.setText(carLengthNeedName);
            // Seeding InfoCartype and InfoCarLength from the names means a listing with no stored
            // car needs gets empty values, which createInfo renders as the combined unlimited
            // wording.
            InfoCartype = carTypeNeedName;
            InfoCarLength = carLengthNeedName;

            issueGoods_price.setText(price);
            issueGoods_price_unit.setText(priceUnit);
            issueGoods_info.setText(info);

            linkMan = goods.getLinkMan();
            linkPhone = goods.getLinkPhone();
            issueGoods_person.setText(linkMan);
            issueGoods_phone.setText(linkPhone);

            // infos is seeded with only the non-empty pieces so the first createInfo call
            // reproduces the summary. Price is put even when empty, and createInfo turns an empty
            // price into the negotiable text.
            infos.put(FROMCITY, fromPlace);
            infos.put(TOCITY, toPlace);
            if (!"".equals(carTypeNeedName)) {
                infos.put(CARTYPE, carTypeNeedName);
            }
            if (!"".equals(carLengthNeedName)) {
                infos.put(CARLENGTH, carLengthNeedName);
            }
            if (!"".equals(goodsTypeName)) {
                infos.put(GOODSTYPE, goodsTypeName);
            }
            if (!"".equals(goodsName)) {
                infos.put(GOODSNAME, goodsName);
            }
            infos.put(GOODSPRICE, price);
            if (!"".equals(priceUnit)) {
                infos.put(GOODSPRICEUNIT, priceUnit);
            }
            if (!"".equals(weight)) {
                infos.put(GOODSWEIGHT, weight);
            }

            // Seeding the city holders lets both pickers open on the stored route.
            fromBackCity.setCityCode1(fromPCode);
            fromBackCity.setCityCode2(fromCCode);
            fromBackCity.setCityCode3(fromTCode);

            toBackCity.setCityCode1(toPCode);
            toBackCity.setCityCode2(toCCode);
            toBackCity.setCityCode3(toTCode);
        } else {
            // A new listing starts with the negotiable price text, so the summary carries it
            // before any price is typed.
            infos.put(GOODSPRICE, "价格面议。");
            /*
             * 初始化发货地点
             */
            SharedPreferences share = getSharedPreferences("address", MODE_PRIVATE);
            // Origin defaults come from the "address" preferences; absent keys give empty codes
            // and names.
            fromPCode = share.getString("cityPCode", "");
            fromCCode = share.getString("cityCCode", "");
            fromTCode = share.getString("cityDCode", "");

            String cityDName = share.getString("currentCityName", "");
            String cityPName = share.getString("currentPName", "");
            String cityCName = share.getString("currentDistrictName", "");

            fromBackCity.setCityCode1(fromPCode);
            fromBackCity.setCityCode2(fromCCode);
            fromBackCity.setCityCode3(fromTCode);

            // Builds the place as cityPName-cityCName-cityDName and drops cityCName when it is
            // empty. If cityDName is empty, the result is cityPName-cityCName; if both are empty,
            // fromPlace stays "" and send asks for an origin. Example: "P", "", "D" gives "P-D".
            if (cityDName != null && !"".equals(cityDName)) {
                if (cityCName != null && !"".equals(cityCName)) {
                    fromPlace = cityPName + "-" + cityCName + "-" + cityDName;
                } else {
                    fromPlace = cityPName + "-" + cityDName;
                }
            } else if (cityCName != null && !"".equals(cityCName)) {
                fromPlace = cityPName + "-" + cityCName;
            }

            fromPlace = isNull(fromPlace);

            issueGoods_starting.setText(fromPlace);
            infos.put(FROMCITY, fromPlace);
            // The notes field is still empty here, so createInfo finds no full stop, keeps no user
            // text and writes only the generated summary.
            issueGoods_info.setText(createInfo() + "");

            // Contact details default to the logged-in user's stored link man and mobile from the
            // "UserInfo" preferences.
            share = getSharedPreferences("UserInfo", MODE_PRIVATE);
            linkMan = share.getString("linkman", "");
            linkPhone = share.getString("linkMobile", "");

            issueGoods_person.setText(linkMan);
            issueGoods_phone.setText(linkPhone);
        }


        // 设置监听
        issueGoods_back.setOnClickListener(this);
        issueGoods_delete.setOnClickListener(this);
        issueGoods_starting.setOnClickListener(this);
        issueGoods_arrive.setOnClickListener(this);
        issueGoods_type.setOnClickListener(this);
        issueGoods_name.setOnClickListener(this);
        issueCar_type.setOnClickListener(this);
        issueCar_length.setOnClickListener(this);
        issueGoods_price_unit_layout.setOnClickListener(this);
        issueGoods_weight_layout.setOnClickListener(this);

        issueGoods_send.setOnClickListener(this);
        issueGoods_afresh_send.setOnClickListener(this);
        issueGoods_close_send.setOnClickListener(this);

        issueGoods_price.setOnClickListener(this);

        // When the weight field loses focus while empty, this undoes the unit label and the white
        // background that the weight-row click set.
        issueGoods_weight.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String weight = issueGoods_weight.getText().toString().trim();
                    if ("".equals(weight)) {
                        issueGoods_weight_layout.setBackgroundResource(R.color.transparent);
                        issueGoods_weight_unit.setText("");
                    }

                }
            }
        });

        // The contact fields copy their trimmed text back on focus loss; send reads both fields
        // again directly, so these copies only keep the fields current in between.
        issueGoods_person.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    linkMan = issueGoods_person.getText().toString().trim();
                }
            }
        });
        issueGoods_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    linkPhone = issueGoods_phone.getText().toString().trim();
                }
            }
        });


        // Every weight edit refreshes the summary at once; the user's own notes survive because
        // createInfo keeps the text after the last full stop.
        issueGoods_weight.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before,
                                      int count) {
                // 重量
                String weight = charSequence.toString();
                // Only the exact text "0" is rejected. Clearing the field re-enters this method
                // with empty text, which puts "" into infos so the weight piece prints nothing.
                if ("0".equals(weight)) {
                    ToastManager.makeText(IssueGoodsActivity.this, "请输入正确的重量", 3).show();
                    issueGoods_weight.setText("");
                } else {
                    infos.put(GOODSWEIGHT, charSequence.toString());
                    issueGoods_info.setText(createInfo() + "");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }

    /**
     * Normalises server strings: returns "" for null or the literal "null", otherwise the value
     * unchanged.
     */
    private String isNull(String value) {
        return value == null || "null".equals(value) ? "" : value;
    }

    private void showDialog(String str) {
        // Dims the activity window to 0.8 alpha while the dialog is up; the dismiss listener
        // restores 1 however the dialog closes, by confirm or by cancel.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = (float) 0.8;
        getWindow().setAttributes(lp);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog,
                null);
        TextView message = (TextView) view.findViewById(R.id.dialog_message);
        TextView confirm = (TextView) view.findViewById(R.id.dialog_confirm);
        TextView cancal = (TextView) view.findViewById(R.id.dialog_cancal);
        message.setText(str);
        final LoadDialog dialog = new LoadDialog(this, R.style.dialog);
        dialog.setView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = (float) 1;
                getWindow().setAttributes(lp);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The dialog is dismissed before the request; close(false, ...) sends the delete
                // call and finishes the activity only on a code "0" reply.
                close(false, "http://www.shipper.example/freight-shipper/goodssource/deleteGoodsSource.do?");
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

    /**
     * 打开城市选择表
     *
     * @param flag true 为出发地 false 为目的地
     * @param view 需要展示城市选择表的控件
     */
    private void opencity(final boolean flag, final TextView view) {
        // The popup's vertical seat is the bottom edge of the tapped view in window coordinates;
        // for example, a top of 300 plus a height of 60 gives 360.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int seat = location[1] + view.getHeight();
        // flag chooses both which holder pre-selects the picker and which set of origin or
        // destination fields the callback updates.
        CityPopupWindow cityPopupWindow = CityPopupWindow.instance(this).showWindow(seat, flag ? fromBackCity : toBackCity, new CityPopupWindow.onBackCityListener() {
            @Override
            public void setCityInfo(CityPopupWindow.BackCity city) {
                String value = "";
                if (flag) {
                    fromPCode = city.getCityCode1();
                    fromCCode = city.getCityCode2();
                    // A missing third-level code or name means only two levels were picked, so the
                    // code becomes "" and the place shortens to name1-name2.
                    if (city.getCityCode3() != null) {
                        fromTCode = city.getCityCode3();
                    } else {
                        fromTCode = "";
                    }
                    if (city.getCityName3() != null) {
                        value = city.getCityName1() + "-" + city.getCityName2() + "-" + city.getCityName3();
                        view.setText(value);
                    } else {
                        value = city.getCityName1() + "-" + city.getCityName2();
                        view.setText(value);
                    }
                    fromPlace = value;
                    view.setText(value);
                    // infos is updated before createInfo so the new route appears in the summary
                    // at once; the holder is updated afterwards so reopening the picker starts
                    // from this choice.
                    infos.put(FROMCITY, value);
                    issueGoods_info.setText(createInfo() + "");
                    fromBackCity.setCityCode1(fromPCode);
                    fromBackCity.setCityCode2(fromCCode);
                    fromBackCity.setCityCode3(fromTCode);
                } else {
                    toPCode = city.getCityCode1();
                    toCCode = city.getCityCode2();
                    if (city.getCityCode3() != null) {
                        toTCode = city.getCityCode3();
                    } else {
                        toTCode = "";
                    }
                    if (city.getCityName3() != null) {
                        value = city.getCityName1() + "-" + city.getCityName2() + "-" + city.getCityName3();
                    } else {
                        value = city.getCityName1() + "-" + city.getCityName2();
                    }
                    toPlace = value;
                    view.setText(value);
                    infos.put(TOCITY, value);
                    issueGoods_info.setText(createInfo() + "");
                    toBackCity.setCityCode1(toPCode);
                    toBackCity.setCityCode2(toCCode);
                    toBackCity.setCityCode3(toTCode);
                }
            }
        });
        cityPopupWindow.setOnDismissListener(new poponDismissListener());
        cityPopupWindow.showAsDropDown(view);
    }

    /**
     * 打开车长选择列表
     *
     * @param view
     */
    private void openCarLengthWindow(final TextView view) {
        carWindow = PopupWindowManager.instance(this).
                CarlengthWindow(new PopupWindowManager.OnCarWindowListener() {
                    @Override
                    public void setInfo(String code, String name) {
                        // The unlimited option clears the code and name sent to the server but
                        // stores the "车长不限" label in InfoCarLength, which is how createInfo tells
                        // "unlimited" apart from "never chosen".
                        if ("不限".equals(name)) {
                            carLengthCode = "";
                            carLengthNeedName = "";
                            InfoCarLength = "车长不限";
                            view.setText("车长不限");

                            infos.put(CARLENGTH, "车长不限");
                        } else {
                            carLengthCode = code;
                            carLengthNeedName = name;

                            InfoCarLength = name;
                            view.setText(name);
                            infos.put(CARLENGTH, name);
                        }

                        issueGoods_info.setText(createInfo() + "");

                    }
                });
        carWindow.setOnDismissListener(new poponDismissListener());
        // Car and goods popups are centred in the window; the price layout only supplies the
        // window to attach to.
        carWindow.showAtLocation(issueGoods_price_layout, Gravity.CENTER, 0, 0);
    }

    /**
     * 打开车型选择窗口
     *
     * @param view
     */
    private void openCarTypeWindow(final TextView view) {
        carWindow = PopupWindowManager.instance(this)
                .CartypeWindow(new PopupWindowManager.OnCarWindowListener() {
                    @Override
                    public void setInfo(String code, String name) {

                        // Same scheme as the length picker: unlimited clears the sent code and
                        // name and stores the "车型不限" label for createInfo.
                        if ("不限".equals(name)) {
                            carTypeCode = "";
                            carTypeNeedName = "";
                            InfoCartype = "车型不限";
                            view.setText("车型不限");

                            infos.put(CARTYPE, "车型不限");
                        } else {
                            carTypeCode = code;
                            carTypeNeedName = name;
                            InfoCartype = name;
                            view.setText(name);

                            infos.put(CARTYPE, name);
                        }
                        issueGoods_info.setText(createInfo() + "");
                    }
                });
        carWindow.setOnDismissListener(new poponDismissListener());
        carWindow.showAtLocation(issueGoods_price_layout, Gravity.CENTER, 0, 0);

    }

    /**
     * 打开货物类型或货物名称列表
     *
     * @param flag true 表示打开货物类型表 false 表示货物名称表
     * @param view 需要展示表的控件
     */
    private void openGoodsWindow(final boolean flag, final TextView view) {
        if (flag) {
            // The goods type popup is sized to the width of the tapped view.
            int width = view.getWidth();
            goodsWindow = PopupWindowManager.instance(this).GoodsTypeWindow(width, new PopupWindowManager.OnCarWindowListener() {
                        @Override
                        public void setInfo(String code, String name) {
                            goodsTypeCode = code;
                            view.setText(name);
                            // Type code "2" sets the weight unit name to 立方 and every other code
                            // sets it to 吨. The unit code is then looked up by that name, so after
                            // a type pick it follows the type rather than any unit loaded in edit
                            // mode.
                            if ("2".equals(code)) {
                                weightUnitName = "立方";
                            } else {
                                weightUnitName = "吨";
                            }

                            weightUnitCode = BaseDataUtils.selectNameToCode(PopupWindowManager.instance(IssueGoodsActivity.this).getGoodsWeightUnitList(), weightUnitName);

                            infos.put(GOODSTYPE, name);
                            issueGoods_info.setText(createInfo() + "");

                            String weight = issueGoods_weight.getText().toString().trim();
                            // The unit label changes only while a weight is present; an empty
                            // weight keeps its label blank.
                            if (!"".equals(weight)) {
                                issueGoods_weight_unit.setText(weightUnitName);
                            }
                        }
                    }
            );
            goodsWindow.setOnDismissListener(new poponDismissListener());
            goodsWindow.showAtLocation(issueGoods_price_layout, Gravity.CENTER, 0, 0);
        } else {

            goodsWindow = PopupWindowManager.instance(this).
                    GoodsWindow(new PopupWindowManager.OnCarWindowListener() {
                        @Override
                        public void setInfo(String code, String name) {
                            goodsName = name;
                            // A null code from the name picker becomes "", so goodsNamecode is
                            // never null when sent as goodsClass.
                            if (code == null) {
                                goodsNamecode = "";
                            } else {
                                goodsNamecode = code;
                            }
                            view.setText(name);
                            infos.put(GOODSNAME, name);
                            issueGoods_info.setText(createInfo() + "");
                        }
                    });
            goodsWindow.setOnDismissListener(new poponDismissListener());
            goodsWindow.showAtLocation(issueGoods_price_layout, Gravity.CENTER, 0, 0);
        }
    }

    private void openGoodsPriceWindow(final TextView view) {

        goodsWindow = PopupWindowManager.instance(this)
                .GoodsPriceWindow(issueGoods_name.getWidth(), new PopupWindowManager.OnCarWindowListener() {
                    @Override
                    public void setInfo(String code, String name) {

                        // The picked code is what send submits; the name only feeds the summary,
                        // as "元/name".
                        priceUnitCode = code;

                        view.setText(name);
                        infos.put(GOODSPRICEUNIT, name);
                        issueGoods_info.setText(createInfo() + "");
                    }
                });
        goodsWindow.setOnDismissListener(new poponDismissListener());
        goodsWindow.showAtLocation(issueGoods_price_layout, Gravity.CENTER, 0, 0);
    }


    private String createInfo() {
        // Everything after the last full stop 。 in the notes counts as the user's own text and is
        // appended back. With no 。 nothing is kept, and the whole field is regenerated.
        String info = issueGoods_info.getText().toString();
        if (info.contains("。")) {
            info = info
                    .substring(info.lastIndexOf("。") + 1, info
                            .length());
        } else {
            info = "";
        }
        StringBuilder sb = new StringBuilder();
        // Re-reads price and weight into their fields on every call, and other methods rely on
        // this, send included through closeInput. An empty weight leaves any earlier infos entry
        // in place.
        price = issueGoods_price.getText().toString().trim();
        weight = issueGoods_weight.getText().toString().trim();
        infos.put(GOODSPRICE, price);
        if (!"".equals(weight)) {
            infos.put(GOODSWEIGHT, weight);
        }

        // Pieces are appended in a fixed order: route, goods type, goods name in full-width
        // brackets, then weight with its unit. Example: from "A-B", to "C-D", type X, name Y,
        // weight 5 in 吨 gives "A-B-->C-D，有X（Y）5吨".
        if (infos.containsKey(FROMCITY)) {
            sb.append(infos.get(FROMCITY));
        }
        if (infos.containsKey(TOCITY)) {
            sb.append("-->").append(infos.get(TOCITY));
        }
        if (infos.containsKey(GOODSTYPE)) {
            sb.append("，有").append(infos.get(GOODSTYPE));
        }
        if (infos.containsKey(GOODSNAME)) {
            sb.append("（").append(infos.get(GOODSNAME)).append("）");
        }
        if (infos.containsKey(GOODSWEIGHT)) {
            sb.append(infos.get(GOODSWEIGHT));
            if (infos.get(GOODSWEIGHT) != null && !"".equals(infos.get(GOODSWEIGHT))) {
                sb.append(weightUnitName);
            }


        }

        // When both are set: both specific gives "，求L的T"; only the length specific gives
        // "，车型不限，求L的车"; only the type specific gives "，车长不限，求T"; both unlimited gives
        // "，车长不限，车型不限".
        if (!"".equals(InfoCarLength) && !"".equals(InfoCartype)) {
            if (!"车长不限".equals(InfoCarLength) && !"车型不限".equals(InfoCartype)) {
                sb.append("，求").append(infos.get(CARLENGTH) + "的").append(
                        infos.get(CARTYPE));
            } else if (!"车长不限".equals(InfoCarLength)) {
                sb.append("，车型不限").append("，求" + infos.get(CARLENGTH) + "的车");
            } else if (!"车型不限".equals(InfoCartype)) {
                sb.append("，车长不限").append("，求" + infos.get(CARTYPE));
            } else {
                sb.append("，车长不限，车型不限");
            }

        } else {
            // With one or both empty, only a specific length or a specific type adds a request;
            // any unlimited or empty choice falls back to the combined unlimited wording.
            if (!"".equals(InfoCarLength)) {
                if (!"车长不限".equals(InfoCarLength)) {
                    sb.append("，求" + infos.get(CARLENGTH) + "的车");
                } else {
                    sb.append("，车长不限，车型不限");
                }
            } else {
                if (!"".equals(InfoCartype)) {
                    if (!"车型不限".equals(InfoCartype)) {
                        sb.append("，求" + infos.get(CARTYPE));
                    } else {
                        sb.append("，车长不限，车型不限");
                    }
                } else {
                    sb.append("，车长不限，车型不限");
                }
            }
        }

        // An empty price is replaced in infos by the negotiable text, which already ends in 。. A
        // real price adds "元/unit。" only if a unit was picked; for example, price 300 with unit 车
        // yields "，300元/车。".
        if (infos.containsKey(GOODSPRICE)) {
            if ("".equals(infos.get(GOODSPRICE))) {
                infos.put(GOODSPRICE, "价格面议。");
            }
            sb.append("，" + infos.get(GOODSPRICE));
            if (!"价格面议。".equals(infos.get(GOODSPRICE))) {
                if (infos.containsKey(GOODSPRICEUNIT)) {
                    sb.append("元/").append(infos.get(GOODSPRICEUNIT)).append("。");
                }
            }
        }

        // The kept user text goes last, after the final 。, so the next call finds it again.
        sb.append(info);
        return sb.toString();
    }


    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    private Handler handler = new Handler() {
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.issueGoods_back:
                finish();
                break;
            case R.id.issueGoods_delete:
                showDialog("您确定要删除该货源吗？");
                break;
            case R.id.issueGoods_starting:
                // Picker taps first hide the keyboard and refresh the summary, so a typed price
                // and weight are captured before the popup opens.
                closeInput();
                issueGoods_info.setText(createInfo() + "");
                opencity(true, issueGoods_starting);
                break;
            case R.id.issueGoods_arrive:
                closeInput();
                issueGoods_info.setText(createInfo() + "");
                opencity(false, issueGoods_arrive);
                break;
            case R.id.issueGoods_type:
                closeInput();
                issueGoods_info.setText(createInfo() + "");
                openGoodsWindow(true, issueGoods_type);
                break;
            case R.id.issueGoods_name:
                closeInput();
                issueGoods_info.setText(createInfo() + "");
                openGoodsWindow(false, issueGoods_name);
                break;
            case R.id.issueGoods_weight_layout:


                // Tapping the weight row opens the keyboard on the weight field and shows the unit
                // label and white background; the weight focus listener undoes this if the field
                // is left empty.
                InputMethodManager inputManager = (InputMethodManager) issueGoods_weight
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(issueGoods_weight, 0);

                issueGoods_weight.requestFocus();

                issueGoods_weight_layout.setBackgroundResource(R.color.write);
                issueGoods_weight_unit.setText(weightUnitName);

                break;
            case R.id.issueCar_type:
                closeInput();
                issueGoods_info.setText(createInfo() + "");
                openCarTypeWindow(issueCar_type);
                break;
            case R.id.issueCar_length:
                closeInput();
                issueGoods_info.setText(createInfo() + "");
                openCarLengthWindow(issueCar_length);
                break;
            case R.id.issueGoods_price_unit_layout:
                // The price-unit popup opens after a 200 ms pause on a background thread, then is
                // posted back through handler, because views may only be touched on the UI thread.
                closeInput();
                // 稍作延迟后再打开价格单位窗口
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                issueGoods_info.setText(createInfo() + "");
                                openGoodsPriceWindow(issueGoods_price_unit);
                            }
                        });
                    }
                }.start();

                break;
            case R.id.issueGoods_send:
                // 发布
                send();
                break;
            // Reissue runs the same request as send; the listing ids loaded in onCreate are what
            // tie it to the existing record.
            case R.id.issueGoods_afresh_send:
                // 重新发布
                send();
                break;
            // Closing uses the same GET flow as deleting; isClose only chooses the success
            // message.
            case R.id.issueGoods_close_send:
                // 关闭发布
                close(true, "http://www.shipper.example/freight-shipper/goodssource/closeGoodsSource.do?");
                break;


            default:
                break;
        }
    }

    /**
     * 请求网络修改信息
     *
     * @param isClose true为关闭类型  false为删除类型
     * @param info    请求地址
     */
    private void close(final boolean isClose, String info) {

        // The endpoint already ends in "?", so appending gives publishId followed by loginUserName
        // as query parameters.
        url = info + "publishId=" + publishId + "&" + "loginUserName="
                + BaseDataUtils.getUserName(this);
        httpHandler = HttpUtilsManager.instance().httpToGet(url, new HttpUtilsManager.OnDataListener() {
            @Override
            public void getValue(boolean connectState, String value) {
                // A failed connection shows the returned text, or a generic retry message when
                // that text is empty. A successful one is parsed as BackVo, and code "0" ends the
                // activity.
                closeLoadDialog();
                if (!connectState) {
                    if ("".equals(value)) {
                        ToastManager.makeText(IssueGoodsActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    } else {
                        ToastManager.makeText(IssueGoodsActivity.this, value, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Gson gson = new Gson();
                    BackVo back = gson.fromJson(value, BackVo.class);
                    if ("0".equals(back.getCode())) {
                        if (isClose) {
                            ToastManager.makeText(IssueGoodsActivity.this, "关闭成功", Toast.LENGTH_SHORT).show();
                        } else {
                            ToastManager.makeText(IssueGoodsActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    } else {
                        ToastManager.makeText(IssueGoodsActivity.this, back.getMsg() + "", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 手机号码验证
     *
     * @param mobiles
     * @return 验证通过返回true
     */
    public static boolean isMobileNO(String mobiles) {
        // Null or empty input is rejected before any matching.
        if (mobiles == null || "".equals(mobiles)) {
            return false;
        }
        // Accepts an 11-digit mobile starting 13, 14, 17, 18 or 19, or 15 followed by any digit
        // but 4, such as "13812345678". It also accepts a landline of 0 plus two or three digits,
        // a hyphen and seven or eight digits, such as "010-12345678".
        Pattern p = Pattern
                .compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}|[0]{1}[0-9]{2,3}-[0-9]{7,8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 发布货源
     */
    private void send() {
        // closeInput runs createInfo, which refreshes price and weight from their fields; the
        // checks below read those fields, so this call must come first.
        closeInput();
        // The phone is taken untrimmed, so surrounding spaces make isMobileNO fail.
        linkPhone = issueGoods_phone.getText().toString();
        linkMan = issueGoods_person.getText().toString().trim();
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("userId", BaseDataUtils.getUserId(this));
        map.put("loginUserName", BaseDataUtils.getUserName(this));

        if (isUpdate) {
            // In edit mode both listing ids must be present before anything else is checked.
            if ("".equals(publishId) || "".equals(goodsSourceId)) {
                ToastManager.makeText(IssueGoodsActivity.this, "对不起，信息有误，请返回重新操作！", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Checks run in a fixed order and stop at the first failure with a toast: ids, origin,
        // destination, goods type, phone, goods name, price unit.
        if ("".equals(fromPlace)) {
            ToastManager.makeText(IssueGoodsActivity.this, "请选择出发地", Toast.LENGTH_SHORT).show();
            return;
        }

        if ("".equals(toPlace)) {
            ToastManager.makeText(IssueGoodsActivity.this, "请选择目的地", Toast.LENGTH_SHORT).show();
            return;
        }

        if ("".equals(goodsTypeCode)) {
            ToastManager.makeText(IssueGoodsActivity.this, "请选择货物类型", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isMobileNO(linkPhone)) {
            ToastManager.makeText(this, "请输入正确的联系方式", Toast.LENGTH_SHORT).show();
            return;
        }

        if ("".equals(goodsName)) {
            ToastManager.makeText(IssueGoodsActivity.this, "请选择货物名称", Toast.LENGTH_SHORT).show();
            return;
        }
        //填写了价格时必须选择价格单位
        if (!"".equals(price) && "".equals(priceUnitCode)) {
            ToastManager.makeText(IssueGoodsActivity.this, "请选择价格单位", Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading dialog appears only after every check passes, so a rejected form never
        // leaves one open.
        showLoadDialog();
        map.put("publishId", publishId);
        map.put("goodsSourceId", goodsSourceId);

        map.put("fromPlace", fromPlace);
        map.put("toPlace", toPlace);
        map.put("fromPCode", fromPCode);
        map.put("fromCCode", fromCCode);
        map.put("fromTCode", fromTCode);
        map.put("toPCode", toPCode);
        map.put("toCCode", toCCode);
        map.put("toTCode", toTCode);
        map.put("linkPhone", linkPhone);
        map.put("linkMan", linkMan);
        map.put("goodsType", goodsTypeCode);
        map.put("goodsName", goodsName);
        // 重量类型
        map.put("weight", weight);
        map.put("weightUnit", weightUnitCode);

        map.put("goodsClass", goodsNamecode);


        map.put("price", price);
        // A blank price is sent with a blank unit, even if a unit was picked earlier.
        if ("".equals(price)) {
            map.put("priceUnit", "");
        } else {
            map.put("priceUnit", priceUnitCode);
        }
        map.put("carTypeNeed", carTypeCode);
        map.put("carTypeNeedName", carTypeNeedName);
        map.put("carLengthNeedName", carLengthNeedName);
        map.put("carLengthNeed", carLengthCode);
        // infoContent is regenerated here, so the notes sent always carry the current summary plus
        // the user's own text.
        map.put("infoContent", createInfo() + "");
        // httpHandler is kept so the loading dialog's back key can cancel this request.
        httpHandler = HttpUtilsManager.instance().httpToPost("http://www.shipper.example/freight-shipper/goodssource/publishGoodsSource.do", map, new HttpUtilsManager.OnDataListener() {
            @Override
            public void getValue(boolean connectState, String value) {
                closeLoadDialog();
                if (!connectState) {
                    if ("".equals(value)) {
                        ToastManager.makeText(IssueGoodsActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    } else {
                        ToastManager.makeText(IssueGoodsActivity.this, value, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Gson gson = new Gson();
                    BackVo back = gson.fromJson(value, BackVo.class);
                    // Code "0" means published; any other code shows the server's msg, and the
                    // form stays open for another try.
                    if ("0".equals(back.getCode())) {
                        ToastManager.makeText(IssueGoodsActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        ToastManager.makeText(IssueGoodsActivity.this, back.getMsg() + "", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 关闭加载框
     */
    private void closeLoadDialog() {
        // loadDialog is only created by showLoadDialog, so it is null until the first send.
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    /**
     * 加载框
     */
    private void showLoadDialog() {
        // A new dialog is created on each call and replaces the previous reference.
        loadDialog = new LoadDialog(this, R.style.dialog);
        loadDialog.setView(R.layout.layout_loading);
        loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // The first back press cancels the pending request and returns false, leaving the
                // dialog's default back handling to run; repeated back events and all other keys
                // are consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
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

    /**
     * 关闭输入法
     */
    private void closeInput() {
        // Clearing focus fires the weight focus listener, which blanks the unit label for an empty
        // weight, before the summary is refreshed.
        issueGoods_price.clearFocus();
        issueGoods_weight.clearFocus();
        issueGoods_info.setText(createInfo() + "");

        InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus may return null once the fields above lose focus, and then the keyboard
        // is left as it is.
        View focus = getCurrentFocus();
        if (focus != null) {
            im.hideSoftInputFromWindow(focus.getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Shared dismiss handler for every popup: it restores full window opacity and, through
     * closeInput, refreshes the summary.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = (float) 1;
            getWindow().setAttributes(lp);
            closeInput();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes hide the keyboard and refresh the summary before the
        // default handling.
        closeInput();
        return super.onTouchEvent(event);
    }


}
