/*
 * Shows a paged, pull-to-refresh list of car sources, filtered by departure and destination
 * region, vehicle length, vehicle model and source type. A cached list saved under the key
 * "FindCar" is shown at once; the first refresh then replaces it from the server. Each filter
 * popup updates the region codes, the keys array, keywords or sourceType. It then triggers
 * autoRefresh, which reaches netData through the refresh handler; netData builds a GET query from
 * those fields. currentPage, prevPage and totalPageNum are shared by the refresh handler, the
 * footer's "load more" click, netData and setState, and failures restore currentPage from
 * prevPage. A broadcast receiver patches the favorite and complaint flags of list items by
 * position while the fragment is attached.
 */
package com.meldaria.freight.shipper.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meldaria.freight.shipper.CompanyCarsourceDealActivity;
import com.meldaria.freight.shipper.DriverCarsourceDealActivity;
import com.meldaria.freight.shipper.LoginActivity;
import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.adapter.FindCarAdapter;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.DataBufferUtils;
import com.meldaria.freight.shipper.utlis.DensityUtil;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.CityPopupWindow;
import com.meldaria.freight.shipper.view.PopupWindowManager;
import com.meldaria.freight.shipper.vo.CarSource;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 *  找车Fragment
 */
public class FindCar_fragment extends Fragment implements View.OnClickListener
{
    /**
     * The hosting activity, captured in onCreateView; openType and the dismiss listener cast it to
     * Activity to change window alpha, so it must be the attached activity.
     */
    private Context context;

    TextView title_name;

    /**
     * Page number of the request in flight or last loaded, starting at 1; pull-to-refresh resets
     * it to 1 and the footer click advances it by one.
     */
    private int currentPage=1;
    /**
     * Page count reported by the last successful reply; it stays 0 until then and is set to 1 when
     * the cache is shown, so setState shows the "all loaded" footer until the server says
     * otherwise.
     */
    private int totalPageNum;
    /**
     * Page held before the current request, saved by both the refresh handler and the footer
     * click, so every failure path can put currentPage back and the same page is asked for again.
     */
    private int prevPage=1;

    RelativeLayout departure_place;
    RelativeLayout aim_place;
    RelativeLayout show_car;

    /**
     * Tapping this swaps the departure and destination filters; see the displace_place case in
     * onClick.
     */
    RelativeLayout displace_place;


    /**
     * Panel shown and hidden by the show_car toggle; it is also the anchor for the centered length
     * and model popups.
     */
    LinearLayout window_car_layout;
    LinearLayout window_layout;

    LinearLayout car_model;
    LinearLayout car_length;
    LinearLayout car_type;

    ImageView departure_place_icon;
    ImageView aim_place_icon;
    ImageView show_car_icon;
    ImageView car_model_icon;
    ImageView car_length_icon;
    ImageView car_type_icon;

    TextView departure_place_name;
    TextView aim_place_name;
    TextView car_model_name;
    TextView car_length_name;
    TextView car_type_name;

    PtrClassicFrameLayout ptrClassicFrameLayout;
    ListView listview;
    /**
     * Inflated once by addFooterView; onCreateView nulls it so a recreated view gets a fresh
     * footer attached to the new ListView.
     */
    private View footerView;
    TextView footer_click;
    RelativeLayout footer_layout;

    /**
     * Every loaded page concatenated in server order; positions in this list are passed to the
     * detail screens and come back in broadcasts, so they must index it directly.
     */
    List<CarSource.Source> listAll=new ArrayList<CarSource.Source>();
    /**
     * Items of the most recent successful reply only, before they are merged into listAll.
     */
    List<CarSource.Source> list;
    private PopupWindow popupWindow;
    /**
     * Whether window_car_layout is currently visible; flipped on each show_car tap.
     */
    boolean isShow = false;
    String url;
    /**
     * Departure codes for the first, second and third region levels, matching BackCity code 1, 2
     * and 3; an empty string means that level is not selected and is sent empty in the query.
     */
    String fromPCode="";
    String fromCCode="";
    String fromTCode="";
    /**
     * Destination codes with the same three-level layout as the departure codes, all empty until a
     * destination is chosen.
     */
    String toPCode="";
    String toCCode="";
    String toTCode="";
    /**
     * Text sent as the keywords query value: empty when all four keys are empty, otherwise the
     * keys joined by commas, with outer commas trimmed in netData.
     */
    String keywords="";
    /**
     * Index 0 holds the departure name text, 1 the destination, 2 the vehicle model and 3 the
     * vehicle length; an empty entry means no filter on that slot.
     */
    String [] keys = {"","","",""};

    FindCarAdapter adapter;

    /**
     * Selections handed back to the city popup so it opens on the current choice; only their codes
     * are written here, after each selection and in initCity.
     */
    private CityPopupWindow.BackCity fromBackCity=new CityPopupWindow.BackCity();
    private CityPopupWindow.BackCity toBackCity=new CityPopupWindow.BackCity();
    /**
     * Code returned by the source-type popup; empty means no source-type filter.
     */
    private String sourceType="";

    /**
     * Registered in onCreateView and unregistered in onDetach; kept in a field so a second
     * onCreateView can unregister the earlier instance first.
     */
    private GrabSingleReceiver singleReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
    {
        // Builds the view, restores the cached list, sets up the footer and the pull-to-refresh
        // handler, and starts the first load. It also wires the filter buttons and the item
        // clicks.
        View view = inflater.inflate(R.layout.fragment_findcar, container, false);
        context = getActivity();

        title_name=(TextView) view.findViewById(R.id.title_name);
        departure_place = (RelativeLayout) view.findViewById(R.id.departure_place);
        aim_place = (RelativeLayout) view.findViewById(R.id.aim_place);
        show_car = (RelativeLayout) view.findViewById(R.id.show_car);

        displace_place = (RelativeLayout) view.findViewById(R.id.displace_place);

        window_car_layout = (LinearLayout) view.findViewById(R.id.window_car_layout);
        window_layout = (LinearLayout) view.findViewById(R.id.window_layout);
        car_model = (LinearLayout) view.findViewById(R.id.car_model);
        car_length = (LinearLayout) view.findViewById(R.id.car_length);
        car_type = (LinearLayout) view.findViewById(R.id.car_type);

        departure_place_name = (TextView) view.findViewById(R.id.departure_place_name);
        aim_place_name = (TextView) view.findViewById(R.id.aim_place_name);
        car_model_name = (TextView) view.findViewById(R.id.car_model_name);
        car_length_name = (TextView) view.findViewById(R.id.car_length_name);
        car_type_name = (TextView) view.findViewById(R.id.car_type_name);

        departure_place_icon = (ImageView) view.findViewById(R.id.departure_place_icon);
        aim_place_icon = (ImageView) view.findViewById(R.id.aim_place_icon);
        show_car_icon = (ImageView) view.findViewById(R.id.show_car_icon);
        car_model_icon = (ImageView) view.findViewById(R.id.car_model_icon);
        car_length_icon = (ImageView) view.findViewById(R.id.car_length_icon);
        car_type_icon = (ImageView) view.findViewById(R.id.car_type_icon);

        ptrClassicFrameLayout= (PtrClassicFrameLayout) view.findViewById(R.id.ptrClassicFrameLayout);

        listview = (ListView) view.findViewById(R.id.platform_list);
        // Forces addFooterView to inflate and attach a new footer, because views from an earlier
        // onCreateView belong to a discarded ListView.
        footerView=null;

        // Keeps at most one receiver registered when the view is rebuilt without an onDetach in
        // between.
        if(singleReceiver!=null) context.unregisterReceiver(singleReceiver);
        singleReceiver=new GrabSingleReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The two actions handled by GrabSingleReceiver: a favorite saved and a complaint filed,
        // both carrying the list position.
        intentFilter.addAction("com.lzz.carsourcefavorite.success");
        intentFilter.addAction("com.lzz.complain.success");

        context.registerReceiver(singleReceiver, intentFilter);

        //初始化城市
        initCity();

        // A non-null cache is shown at once as page 1 of 1, so the footer reads "all loaded" until
        // a network reply sets the real page count.
        List<CarSource.Source> objectList = DataBufferUtils.readData(context, "FindCar");
        if(objectList!=null )
        {
            listAll =objectList;
            adapter = new FindCarAdapter(context);
            adapter.setList(listAll);
            currentPage = 1;
            totalPageNum = 1;
            // The footer is added before setAdapter, as older ListView versions require footers to
            // be added before the adapter is set.
            addFooterView();
            listview.setAdapter(adapter);

            // The title is set only when a cached list exists.
            title_name.setText("车源");
        }
        // Without a cached list the footer is still needed before the first reply's setState.
        addFooterView();

        // Keys the "last updated" time shown in the header to this fragment, and keeps the header
        // visible for 1000 ms after refreshComplete.
        ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        ptrClassicFrameLayout.setDurationToCloseHeader(1000);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the list content is already scrolled to the top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh always reloads from page 1; on success page 1 clears listAll, so earlier
                // pages are dropped, and on failure prevPage restores the page that was showing.
                prevPage = currentPage;
                currentPage = 1;
                netData();
            }
        });

        // autoRefresh is posted 10 ms later and runs onRefreshBegin, so the first load goes
        // through the same path as a manual pull and shows the header.
        if(BaseDataUtils.isAvailable(context)){
            ptrClassicFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrClassicFrameLayout.autoRefresh();
                }
            }, 10);
        }else{
            ToastManager.makeText(context, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
        }


        departure_place.setOnClickListener(this);
        aim_place.setOnClickListener(this);
        show_car.setOnClickListener(this);
        displace_place.setOnClickListener(this);
        car_model.setOnClickListener(this);
        car_length.setOnClickListener(this);
        car_type.setOnClickListener(this);

        // Item taps need a logged-in user; position is checked against listAll.size() because the
        // footer row sits at that position and also reports clicks.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (BaseDataUtils.isLogin(context))
                {
                    if(position<listAll.size()){

                        String type=listAll.get(position).getUserType();
                        // User type "1" opens the driver detail screen and any other value the
                        // company screen; both get the item and its position, which later
                        // broadcasts use to find the row.
                        if("1".equals(type))
                        {
                            CarSource.Source s= listAll.get(position);
                            Intent intent = new Intent(context, DriverCarsourceDealActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("deal", s);
                            bundle.putInt("position", position);
                            intent.putExtra("carSource", bundle);
                            startActivity(intent);

                        }else{
                            CarSource.Source s= listAll.get(position);
                            Intent intent = new Intent(context, CompanyCarsourceDealActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("deal", s);
                            bundle.putInt("position", position);
                            intent.putExtra("carSource", bundle);
                            startActivity(intent);
                        }

                    }

                } else {
                    // A user who is not logged in is sent to the login screen with the "finish"
                    // flag set instead of the detail screen.
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("finish",true);
                    context.startActivity(intent);
                }
            }

        });


        return view;
    }


    /**
     * Seeds the departure filter from the saved location. Codes come from cityPCode, cityCCode and
     * cityDCode. The label uses the first non-empty of currentCityName, currentDistrictName and
     * currentPName. For example, with an empty currentCityName and a currentDistrictName of "X",
     * the label shows "X", keys[0] is "X" and keywords is "X". With all three empty, the label
     * keeps its layout text and keywords stays empty.
     */
    private void initCity()
    {
        SharedPreferences share = context.getSharedPreferences("address",
                Context.MODE_PRIVATE);

        fromPCode = share.getString("cityPCode", "");
        fromCCode = share.getString("cityCCode", "");
        fromTCode = share.getString("cityDCode", "");

        String cityDName = share.getString("currentCityName", "");
        String cityPName = share.getString("currentPName", "");
        String cityCName = share.getString("currentDistrictName", "");


        // Only codes are stored so the city popup can preselect the saved location; the names stay
        // in the prefs.
        fromBackCity.setCityCode1(fromPCode);
        fromBackCity.setCityCode2(fromCCode);
        fromBackCity.setCityCode3(fromTCode);

        if(cityDName!=null&&!"".equals(cityDName))
        {
            departure_place_name.setText(cityDName);
            keys[0]=cityDName;
        }
        else
        {
            if(cityCName!=null&&!"".equals(cityCName))
            {
                departure_place_name.setText(cityCName);
                keys[0]=cityCName;
            }
            else
            {
                if(cityPName!=null&&!"".equals(cityPName))
                {
                    departure_place_name.setText(cityPName);
                    keys[0]=cityPName;
                }
            }
        }

        // Unlike the filter handlers, only keys[0] is used here, so the first request sends one
        // name with no commas.
        if("".equals(keys[0]))
            keywords="";
        else
            keywords=keys[0];
    }

    /**
     * 去除字符串左侧的逗号
     */
    private String startsClear(String str)
    {
        // Recursively drops every leading comma, so ",,A" becomes "A"; an empty string or one
        // without a leading comma is returned as is.
        if(str.startsWith(","))
        {
            str=str.substring(1, str.length());
            str=startsClear(str);
        }
        return str;
    }
    /**
     * 去除字符串结尾的逗号
     */
    private String endClear(String str)
    {
        // Drops just one trailing comma, because lastIndexOf finds the final character; "A,,,"
        // becomes "A,,".
        if(str.endsWith(","))
            str=str.substring(0,str.lastIndexOf(","));
        return str;
    }
    /**
     * 获取数据
     */
    private void netData()
    {
        // Sends a GET for currentPage with all current filters and the user id; keywords is
        // trimmed first. For example, keys {"", "B", "", ""} give ",B,,", endClear gives ",B," and
        // startsClear gives "B,". Without a network, no request is made and the footer is reset
        // directly.
        if (BaseDataUtils.isAvailable(context))
        {
            url = "http://freight.example/freight-shipper/carsource/carSourceList.do?pageNo="
                    + currentPage+ "&fromPCode=" + fromPCode + "&fromCCode="
                    + fromCCode + "&fromTCode=" + fromTCode + "&toPCode="
                    + toPCode + "&toCCode=" + toCCode
                    + "&toTCode=" + toTCode + "&userId="+ BaseDataUtils.getUserId(context)
                    + "&sourceType=" + sourceType
                    + "&keywords="+startsClear(endClear(keywords));
            HttpUtilsManager.instance().httpToGet(url, new HttpUtilsManager.OnDataListener() {
                @Override
                public void getValue(boolean success, String json) {
                    // An empty failure body shows a generic retry message; any other body is shown
                    // as the message text itself.
                    if (!success) {
                        if ("".equals(json))
                            ToastManager.makeText(context, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        else
                            ToastManager.makeText(context, json, Toast.LENGTH_SHORT).show();
                        // A failed reply restores the page held before the request, so the
                        // next click asks for the same page again. setState then re-enables the
                        // footer.
                        currentPage = prevPage;
                        setState();
                    } else {
                        // A null parse result skips every branch except refreshComplete, so the
                        // list and footer are left as they were.
                        Gson gson = new Gson();
                        CarSource cs = gson.fromJson(json, CarSource.class);
                        if (cs != null) {
                            // Only code "0" is handled as data; any other code shows the server's
                            // msg and restores the previous page.
                            if ("0".equals(cs.getCode())) {
                                list = cs.getCarSources();

                                // A reply without a total page count is treated as a failure; this
                                // branch calls refreshComplete itself because it returns before
                                // the shared call.
                                if (cs.getTotalPageNum() == null) {
                                    ToastManager.makeText(context, "请求失败",
                                            Toast.LENGTH_SHORT).show();
                                    currentPage = prevPage;
                                    setState();
                                    ptrClassicFrameLayout.refreshComplete();
                                    return;
                                }
                                // A non-numeric total page count makes parseInt throw
                                // NumberFormatException out of this callback.
                                totalPageNum = Integer.parseInt(cs
                                        .getTotalPageNum());
                                // A null list leaves listAll, the cache, the footer and the
                                // adapter unchanged; only the header is closed.
                                if (list != null) {
                                    // Page 1 replaces the list and later pages append; for
                                    // example, 10 items on page 1 and then 10 on page 2 leave 20
                                    // rows.
                                    if (currentPage == 1) {
                                        // 下拉刷新
                                        listAll.clear();
                                    }
                                    listAll.addAll(list);
                                    // The whole accumulated list is cached, so the next
                                    // onCreateView restores every page loaded so far.
                                    DataBufferUtils.writeData(context, listAll, "FindCar");
                                    setState();
                                    // Later pages update the existing adapter in place and keep
                                    // the scroll position; page 1, or a missing adapter, gets a
                                    // new adapter through setAdapter, which shows the list from
                                    // the top.
                                    if (adapter != null && currentPage != 1) {
                                        adapter.setList(listAll);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        adapter = new FindCarAdapter(context);
                                        adapter.setList(listAll);
                                        listview.setAdapter(adapter);
                                    }

                                }
                            }
                            else {
                                ToastManager.makeText(context, cs.getMsg(), Toast.LENGTH_SHORT).show();
                                currentPage = prevPage;
                                setState();
                            }
                        }
                    }

                    // Closes the refresh header on every path that reaches here, success or
                    // failure.
                    ptrClassicFrameLayout.refreshComplete();

                }
            });

        }else{
            // Without a network the footer is reset by hand instead of through setState, so its
            // text and clickability stay as they were.
            ToastManager.makeText(context, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
            currentPage = prevPage;
            footer_click.setVisibility(View.VISIBLE);
            footer_layout.setVisibility(View.GONE);
            ptrClassicFrameLayout.refreshComplete();
        }

    }


    /**
     * 添加底部
     */
    private void addFooterView()
    {
        // Inflates and attaches the footer only once per view. Every call still runs setState,
        // which dereferences footer_click and footer_layout, so those must exist before any
        // setState call.
        if(footerView==null){
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footerView=mInflater.inflate(R.layout.item_footer, null);
            footer_click=(TextView) footerView.findViewById(R.id.footer_click);
            footer_layout=(RelativeLayout) footerView.findViewById(R.id.footer_layout);
            footer_click.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v) {
                    // The tap swaps the text for the loading layout, then asks for the next page
                    // only if one exists. For example, with totalPageNum 3 and currentPage 2,
                    // prevPage becomes 2 and currentPage 3.
                    footer_click.setVisibility(View.GONE);
                    footer_layout.setVisibility(View.VISIBLE);
                    if (totalPageNum > currentPage) {
                        prevPage = currentPage;
                        currentPage = currentPage + 1;
                        netData();
                    }
                }
            });
            listview.addFooterView(footerView);
        }
        setState();
    }

    /**
     * Shows the "all loaded" text, not clickable, when currentPage has reached totalPageNum;
     * otherwise it shows the clickable "load more" text. In both cases the loading layout is
     * hidden. For example, with total 5 and current 1 the footer is clickable; with the initial
     * total of 0 and current 1 it reads "all loaded".
     */
    private void setState() {
        if (totalPageNum <= currentPage) {
            footer_click.setText(R.string.footer_all);
            footer_click.setClickable(false);
            footer_layout.setVisibility(View.GONE);
            footer_click.setVisibility(View.VISIBLE);
        } else {
            footer_click.setText(R.string.footer_click);
            footer_click.setClickable(true);
            footer_layout.setVisibility(View.GONE);
            footer_click.setVisibility(View.VISIBLE);
        }
    }


    //按钮点击监听
    @Override
    public void onClick(View v)
    {
        // Each filter tap highlights its own icon; poponDismissListener sets all five back when
        // any popup closes.
        switch (v.getId())
        {
            case R.id.car_length:
                car_length_icon.setImageResource(R.drawable.select_city_c);
                // Choosing the "不限" entry clears keys[3] and restores the placeholder label. Any
                // other entry becomes both the label and keys[3]. keywords is then rebuilt from
                // all four keys; for example, {"A", "", "", "L"} gives "A,,,L".
                popupWindow = PopupWindowManager.instance(context).CarLengthWindow2(new PopupWindowManager.OnCarWindowListener() {
                    @Override
                    public void setInfo(String code, String info)
                    {
                        if("不限".equals(info))
                        {
                            car_length_name.setText("车长");
                            keys[3]="";
                        }
                        else
                        {
                            car_length_name.setText(info);
                            keys[3]=info;
                        }

                        if("".equals(keys[0])&&"".equals(keys[1])&&"".equals(keys[2])&&"".equals(keys[3]))
                            keywords="";
                        else
                            keywords=keys[0]+","+keys[1]+","+keys[2]+","+keys[3];

                        // The popup is closed before the refresh, which also fires the dismiss
                        // listener that resets the icons.
                        popupWindow.dismiss();
                        if (BaseDataUtils.isAvailable(context)) {
                            ptrClassicFrameLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ptrClassicFrameLayout.autoRefresh();
                                }
                            }, 10);
                        }else{
                            ToastManager.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                popupWindow.setOnDismissListener(new poponDismissListener());
                // Centered over the vehicle panel; unlike openType, this path does not dim the
                // window.
                popupWindow.showAtLocation(window_car_layout, Gravity.CENTER, 0, 0);
                break;
            case R.id.departure_place:
                departure_place_icon.setImageResource(R.drawable.select_city_c);
                opencity(departure_place_name,true);
                break;
            // Swaps departure and destination, judging which side is set by comparing the label
            // text with its placeholder. If both are placeholders, nothing changes and no refresh
            // runs. If one side is empty, the other side moves across and its old side is cleared.
            // If both are set, they are exchanged through temporaries.
            case R.id.displace_place:
                String depaname=departure_place_name.getText().toString();
                String aimname=aim_place_name.getText().toString();
                if("出发地".equals(depaname)&&"目的地".equals(aimname))
                {
                    break;
                }
                else
                {
                    if("出发地".equals(depaname))
                    {
                        departure_place_name.setText(aimname);
                        fromPCode=toPCode;
                        fromCCode=toCCode;
                        fromTCode=toTCode;
                        keys[0]=keys[1];
                        aim_place_name.setText("目的地");
                        toPCode="";
                        toCCode="";
                        toTCode="";
                        keys[1]="";
                    }
                    else
                    {
                        if("目的地".equals(aimname))
                        {
                            aim_place_name.setText(depaname);
                            toPCode=fromPCode;
                            toCCode=fromCCode;
                            toTCode=fromTCode;
                            keys[1]=keys[0];
                            departure_place_name.setText("出发地");
                            fromPCode="";
                            fromCCode="";
                            fromTCode="";
                            keys[0]="";
                        }
                        else
                        {
                            departure_place_name.setText(aimname);
                            aim_place_name.setText(depaname);

                            // The departure codes and key are saved before they are overwritten by
                            // the destination values.
                            String tpcode=fromPCode;
                            String tccode=fromCCode;
                            String tTcode=fromTCode;
                            String fromkey=keys[0];

                            fromPCode=toPCode;
                            fromCCode=toCCode;
                            fromTCode=toTCode;
                            keys[0]=keys[1];

                            toPCode=tpcode;
                            toCCode=tccode;
                            toTCode=tTcode;
                            keys[1]=fromkey;

                        }
                    }

                    // keywords is rebuilt from all four slots after the swap, so the comma
                    // positions follow the swapped keys.
                    if("".equals(keys[0])&&"".equals(keys[1])&&"".equals(keys[2])&&"".equals(keys[3]))
                        keywords="";
                    else
                        keywords=keys[0]+","+keys[1]+","+keys[2]+","+keys[3];

                    if (BaseDataUtils.isAvailable(context)) {
                        ptrClassicFrameLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ptrClassicFrameLayout.autoRefresh();
                            }
                        }, 10);
                    }else{
                        ToastManager.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.aim_place:
                aim_place_icon.setImageResource(R.drawable.select_city_c);
                opencity(aim_place_name,false);
                break;
            case R.id.show_car:
                // Toggles the vehicle filter panel and flips its arrow icon between the down and
                // pull images.
                if (!isShow)
                {
                    window_car_layout.setVisibility(View.VISIBLE);
                    show_car_icon.setImageResource(R.drawable.nav_car_down);
                    isShow = true;
                }
                else
                {
                    window_car_layout.setVisibility(View.GONE);
                    show_car_icon.setImageResource(R.drawable.nav_car_pull);
                    isShow = false;
                }
                break;
            case R.id.car_model:
                car_model_icon.setImageResource(R.drawable.select_city_c);
                // Same flow as the length popup, but it writes the vehicle model into keys[2] and
                // car_model_name.
                popupWindow = PopupWindowManager.instance(context).CarTypeWindow2(new PopupWindowManager.OnCarWindowListener()
                {
                    @Override
                    public void setInfo(String code, String info)
                    {
                        if("不限".equals(info))
                        {
                            car_model_name.setText("车型");
                            keys[2]="";
                        }
                        else
                        {
                            car_model_name.setText(info);
                            keys[2]=info;
                        }

                        if("".equals(keys[0])&&"".equals(keys[1])&&"".equals(keys[2])&&"".equals(keys[3]))
                            keywords="";
                        else
                            keywords=keys[0]+","+keys[1]+","+keys[2]+","+keys[3];

                        popupWindow.dismiss();
                        if (BaseDataUtils.isAvailable(context)) {
                            ptrClassicFrameLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ptrClassicFrameLayout.autoRefresh();
                                }
                            }, 10);
                        }else{
                            ToastManager.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                popupWindow.setOnDismissListener(new poponDismissListener());
                popupWindow.showAtLocation(window_car_layout, Gravity.CENTER, 0, 0);
                break;
            case R.id.car_type:
                car_type_icon.setImageResource(R.drawable.select_city_c);
                // Source type is filtered through sourceType, not through keywords.
                openType(car_type_name);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the source-type popup below the label. The chosen code goes straight into sourceType,
     * and an empty code restores the placeholder label. The window is dimmed to half alpha after
     * the popup is shown, and the shared dismiss listener brings it back to full.
     */
    private void openType(TextView view){

        int[] location = new int[2];
        view.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标，含通知栏高度

        // Window y of the label's bottom edge, which is passed to the popup; for example, a top of
        // 300 and a height of 40 give 340.
        int seat = location[1]+view.getHeight()-0;
        popupWindow = PopupWindowManager.instance(context).CarSourceTypehWindow(seat , new PopupWindowManager.OnCarWindowListener() {
            @Override
            public void setInfo(String code, String info) {

                if ("".equals(code))
                    car_type_name.setText("车源类型");
                else
                    car_type_name.setText(info);

                sourceType = code;

                if (BaseDataUtils.isAvailable(context)) {
                    ptrClassicFrameLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ptrClassicFrameLayout.autoRefresh();
                        }
                    }, 10);
                }else{
                    ToastManager.makeText(context, "网络异常，请检查网络!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Vertical offset for the top-right placement: the height of the car_type row, plus 40 dp
        // in pixels, plus the popup's reported height; at density 2, a 120 px row plus 80 px plus
        // the popup height.
        int seatP=car_type.getHeight()+ DensityUtil.dip2px(context, 40) + popupWindow.getHeight();
        popupWindow.setOnDismissListener(new poponDismissListener());
        popupWindow.showAtLocation(car_type, Gravity.RIGHT | Gravity.TOP, 0, seatP);

        // Requires the context to be an Activity, since the cast fails otherwise.
        WindowManager.LayoutParams layoutParams_length = ((Activity) context).getWindow().getAttributes();
        layoutParams_length.alpha = 0.5f;
        ((Activity) context).getWindow().setAttributes(layoutParams_length);
    }

    /**
     * 显示城市选择窗体
     * @param view
     * @param flag
     *              true，代表出发地，false代表目的地
     */
    private void opencity(TextView view,final boolean flag)
    {
        // Opens the region picker for the departure side (flag true) or the destination side (flag
        // false). The stored BackCity for that side is passed in so the picker opens on the
        // earlier choice. The deepest level that has a name wins: names "P", "C" and "" give the
        // label "C", the first two codes, an empty third code and the key "PC". Names are joined
        // with no separator.
        CityPopupWindow.BackCity backCity;
        int[] location = new int[2];
        view.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标，含通知栏高度

        int seat = location[1]+view.getHeight()-0;
        if(flag)
            backCity=fromBackCity;
        else
            backCity=toBackCity;

        CityPopupWindow cityPopupWindow=CityPopupWindow.instance(context).showAllWindow(seat, backCity, new CityPopupWindow.onBackCityListener() {
            @Override
            public void setCityInfo(CityPopupWindow.BackCity backCity) {
                if(flag)
                {
                    if(backCity!=null)
                    {
                        if(backCity.getCityName3()!=null&&!"".equals(backCity.getCityName3()))
                        {
                            departure_place_name.setText(backCity.getCityName3());
                            fromPCode=backCity.getCityCode1();
                            fromCCode=backCity.getCityCode2();
                            fromTCode=backCity.getCityCode3();
                            keys[0]=backCity.getCityName1()+backCity.getCityName2()+backCity.getCityName3();
                        }
                        else if(backCity.getCityName2()!=null&&!"".equals(backCity.getCityName2()))
                        {
                            departure_place_name.setText(backCity.getCityName2());
                            fromPCode=backCity.getCityCode1();
                            fromCCode=backCity.getCityCode2();
                            fromTCode="";
                            keys[0]=backCity.getCityName1()+backCity.getCityName2();
                        }
                        else if(backCity.getCityName1()!=null&&!"".equals(backCity.getCityName1()))
                        {
                            departure_place_name.setText(backCity.getCityName1());
                            fromPCode=backCity.getCityCode1();
                            fromCCode="";
                            fromTCode="";
                            keys[0]=backCity.getCityName1();
                        }
                        else
                        {
                            departure_place_name.setText("出发地");
                            fromPCode="";
                            fromCCode="";
                            fromTCode="";
                            keys[0]="";
                        }
                    }
                    else
                    {
                        departure_place_name.setText("出发地");
                        fromPCode="";
                        fromCCode="";
                        fromTCode="";
                        keys[0]="";
                    }

                    // The picked codes are written back so the next opening of this side starts
                    // from them.
                    fromBackCity.setCityCode1(fromPCode);
                    fromBackCity.setCityCode2(fromCCode);
                    fromBackCity.setCityCode3(fromTCode);
                }
                else
                {
                    if(backCity!=null)
                    {
                        if(backCity.getCityName3()!=null&&!"".equals(backCity.getCityName3()))
                        {
                            aim_place_name.setText(backCity.getCityName3());
                            toPCode=backCity.getCityCode1();
                            toCCode=backCity.getCityCode2();
                            toTCode=backCity.getCityCode3();
                            keys[1]=backCity.getCityName1()+backCity.getCityName2()+backCity.getCityName3();
                        }
                        else if(backCity.getCityName2()!=null&&!"".equals(backCity.getCityName2()))
                        {
                            aim_place_name.setText(backCity.getCityName2());
                            toPCode=backCity.getCityCode1();
                            toCCode=backCity.getCityCode2();
                            toTCode="";
                            keys[1]=backCity.getCityName1()+backCity.getCityName2();
                        }
                        else if(backCity.getCityName1()!=null&&!"".equals(backCity.getCityName1()))
                        {
                            aim_place_name.setText(backCity.getCityName1());
                            toPCode=backCity.getCityCode1();
                            toCCode="";
                            toTCode="";
                            keys[1]=backCity.getCityName1();
                        }
                        else
                        {
                            aim_place_name.setText("目的地");
                            toPCode="";
                            toCCode="";
                            toTCode="";
                            keys[1]="";
                        }
                    }
                    else
                    {
                        aim_place_name.setText("目的地");
                        toPCode="";
                        toCCode="";
                        toTCode="";
                        keys[1]="";
                    }

                    // The destination side keeps its own BackCity, so the two pickers remember
                    // their choices separately.
                    toBackCity.setCityCode1(toPCode);
                    toBackCity.setCityCode2(toCCode);
                    toBackCity.setCityCode3(toTCode);
                }
                // keywords is rebuilt from all four slots before the refresh so the new region
                // name goes into the query.
                if("".equals(keys[0])&&"".equals(keys[1])&&"".equals(keys[2])&&"".equals(keys[3]))
                    keywords="";
                else
                    keywords=keys[0]+","+keys[1]+","+keys[2]+","+keys[3];

                if (BaseDataUtils.isAvailable(context)) {
                    ptrClassicFrameLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ptrClassicFrameLayout.autoRefresh();
                        }
                    }, 10);
                }else{
                    ToastManager.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The picker drops down from the tapped label, and the shared listener resets alpha and
        // icons when it closes.
        cityPopupWindow.setOnDismissListener(new poponDismissListener());
        cityPopupWindow.showAsDropDown(view);
    }
    //	用于popupwindow消失时屏幕恢复亮度变化
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss()
        {
            WindowManager.LayoutParams layoutParams = ((Activity) context).getWindow().getAttributes();
            layoutParams.alpha = 1f;
            ((Activity) context).getWindow().setAttributes(layoutParams);
            departure_place_icon.setImageResource(R.drawable.select_city_black);
            aim_place_icon.setImageResource(R.drawable.select_city_black);
            car_model_icon.setImageResource(R.drawable.select_city_black);
            car_length_icon.setImageResource(R.drawable.select_city_black);
            car_type_icon.setImageResource(R.drawable.select_city_black);

        }
    }

    /**
     * 处理收藏成功、投诉成功的广播
     */
    public class GrabSingleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.lzz.carsourcefavorite.success".equals(intent.getAction())) {
                int position=intent.getIntExtra("position",-1);
                // The returned favoriteId is stored on the row at the reported position, indexed
                // into listAll as it stands when the broadcast arrives.
                String favoriteId=intent.getStringExtra("favoriteId");
                if(position>=0&&position<listAll.size())
                {
                    listAll.get(position).setFavoriteId(favoriteId);
                    adapter.setList(listAll);
                    adapter.notifyDataSetChanged();
                }
            }
            if ("com.lzz.complain.success".equals(intent.getAction())) {
                int position=intent.getIntExtra("position",-1);
                if(position>=0&&position<listAll.size())
                {
                    CarSource.Source source=listAll.get(position);
                    // The complaint flag is set to "1" on the same object; the set call puts that
                    // same instance back at its index.
                    source.setIsComplain("1");
                    listAll.set(position,source);
                    adapter.setList(listAll);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the receiver and clears the field so onCreateView does not try to unregister
        // it again.
        context.unregisterReceiver(singleReceiver);
        singleReceiver=null;
    }
}
