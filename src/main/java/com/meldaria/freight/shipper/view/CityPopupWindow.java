/*
 * Shows a full-width popup grid for drilling down a three-level region tree that is parsed from
 * JSON base data, and reports the pick through onBackCityListener. One shared instance is reused.
 * Each show method re-reads the data, resets the level counter and chosen indices, then builds a
 * fresh view and CityAdapter. It can walk a previous BackCity's codes to reopen at the deepest
 * level they reach, then wires the grid, back, OK and background clicks. The fields count and
 * districtList record which level and list the grid shows, and position1 to position3 hold the
 * chosen indices that the back button hands to the adapter again. A "全部" entry with no code is put
 * at the head of lower lists to stand for the whole parent region.
 */
package com.meldaria.freight.shipper.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.adapter.CityAdapter;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.ReadOrWriteData;
import com.meldaria.freight.shipper.vo.CityVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市 弹窗
 */
public class CityPopupWindow extends PopupWindow {

    /**
     * Context from the first instance() call. It is used to inflate the layout, reach the window
     * service and read the base data for the life of the singleton.
     */
    private Context context;
    /**
     * List the grid currently shows, always aliasing one of the three level lists below. Every
     * click position indexes into it, so it must change together with the adapter's list.
     */
    private List<CityVo.City> districtList;
    /**
     * Top-level regions from getData. The object is replaced on each show because the JSON is
     * parsed again.
     */
    private List<CityVo.City> districtList1;
    /**
     * Children of the chosen top-level entry. The back button returns to this list from level 3.
     */
    private List<CityVo.City> districtList2;
    /**
     * Children of the chosen second-level entry. When that entry has no children, this is a new
     * list holding only the "全部" placeholder.
     */
    private List<CityVo.City> districtList3;
    /**
     * The single shared popup. The constructor is private and only instance() creates one, so the
     * click handlers' window.dismiss() closes this same object.
     */
    private static CityPopupWindow window;
    /**
     * Level currently shown: 1, 2 or 3. The grid and back handlers branch on it, and every show
     * method resets it to 1.
     */
    private int count = 1;
    /**
     * Index of the chosen entry in districtList1, or -1 for none. When a placeholder was inserted
     * at index 0, the index counts that placeholder.
     */
    private int position1 = -1;
    /**
     * Index of the chosen entry in districtList2, or -1. The back button passes it to the adapter
     * when returning from level 3.
     */
    private int position2 = -1;
    /**
     * Index of the chosen entry in districtList3, or -1 when none was chosen or the placeholder
     * was picked.
     */
    private int position3 = -1;

    /**
     * Loads the region data at creation so districtList1 is filled before any show method runs.
     */
    private CityPopupWindow(Context context) {
        this.context = context;
        getData();
    }

    /**
     * Lazily creates the shared popup. A context passed on later calls is ignored and the first
     * one stays in use.
     */
    public static CityPopupWindow instance(Context context) {
        if (window == null) {
            window = new CityPopupWindow(context);
        }
        return window;
    }

    /**
     * Fills districtList1 from a file read through ReadOrWriteData, or from BaseDataUtils when
     * that read yields an empty string. Gson returns null for null or empty JSON text, and then
     * districtList1 keeps whatever it held before.
     */
    private void getData() {

        // Only an exact empty string triggers the fallback. Any other content, even invalid JSON,
        // goes straight to Gson.
        String info = ReadOrWriteData.readSDCard(context, "aspp_basedata.txt");
        if ("".equals(info)) {
            info = BaseDataUtils.readBaseData(context);
        }
        Gson gson = new Gson();
        // Parsing builds new list objects, so "全部" entries inserted during an earlier show are not
        // present after a reload.
        CityVo vo = gson.fromJson(info, CityVo.class);
        if (vo != null) {
            districtList1 = vo.getDistrictList();
        }
    }

    /**
     * Variant without a top-level placeholder: "全部" is inserted only into level 3, and OK appears
     * once level 3 is reached and commits levels 1–2. seat is subtracted from the display height.
     * backCity is read only for its codes, to reopen at a previous choice. The result always goes
     * to the listener as a BackCity built in this call, never as null.
     */
    public CityPopupWindow showWindow(int seat, final BackCity backCity, final onBackCityListener listener) {

        // Re-parses so this session starts from lists without placeholders added by earlier
        // sessions.
        getData();

        // Resets the level and indices shared with handlers of the previously built view.
        // Otherwise a new view could open at a stale level.
        count = 1;
        position1 = -1;
        position2 = -1;
        position3 = -1;

        // Result object for this session. A new one per call means a BackCity handed to the
        // listener earlier is not changed by later taps.
        final BackCity city = new BackCity();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.window_city, null);

        RelativeLayout city_layout = (RelativeLayout) view.findViewById(R.id.city_layout);
        GridView gridView = (GridView) view.findViewById(R.id.city_gridView);
        TextView city_back = (TextView) view.findViewById(R.id.city_back);
        final TextView city_name = (TextView) view.findViewById(R.id.city_name);
        final TextView city_ok = (TextView) view.findViewById(R.id.city_ok);
        // CityAdapter receives its items through setList and an index through setCount. The code
        // passes the chosen entry's index there, or -1 when nothing is chosen on the shown list.
        final CityAdapter adapter = new CityAdapter(context);

        // The grid starts on the top level unless the pre-selection walk below goes deeper.
        districtList = districtList1;

        // Walks the previous choice down the tree. For example, if code1 matches top entry 4, then
        // position1 = 4, the title shows that name, the grid moves to its children and count
        // becomes 2. The same is then tried for code2 and code3. The walk stops at the first level
        // without a match, leaving the grid on the deepest list reached.
        if (backCity.getCityCode1() != null && !"".equals(backCity.getCityCode1()))
            for (int i = 0; i < districtList.size(); i++) {
                if (backCity.getCityCode1().equals(districtList.get(i).getDistCode())) {
                    position1 = i;
                    city_name.setText(districtList.get(i).getDistName());
                    city.setCityCode1(districtList.get(i).getDistCode());
                    city.setCityName1(districtList.get(i).getDistName());
                    city.setCityFullName1(districtList.get(i).getFullName());
                    // districtList now points at the children. If they are null, the check below
                    // skips any deeper walk and the grid shows that null list.
                    districtList2 = districtList.get(i).getChildDistricts();
                    districtList = districtList2;
                    count = 2;

                    // Here code2 is only checked for null, not for an empty string. An empty code
                    // simply matches nothing unless an entry has an empty code.
                    if (districtList != null && backCity.getCityCode2() != null)
                        for (int j = 0; j < districtList.size(); j++) {
                            if (backCity.getCityCode2().equals(districtList.get(j).getDistCode())) {
                                position2 = j;
                                // Gives the adapter the matched level-2 index. It is overwritten
                                // if the walk reaches level 3.
                                adapter.setCount(position2);
                                // Drills down only when the matched entry has children. Otherwise
                                // the level-2 list stays shown with that index passed to the
                                // adapter, and city's level-2 fields stay unset.
                                if (districtList.get(j).getChildDistricts() != null) {
                                    city_name.setText(districtList.get(j).getDistName());
                                    city.setCityCode2(districtList.get(j).getDistCode());
                                    city.setCityName2(districtList.get(j).getDistName());
                                    city.setCityFullName2(districtList.get(j).getFullName());
                                    districtList3 = districtList.get(j).getChildDistricts();

                                    // Inserts the placeholder into the parsed list in place. The
                                    // name check keeps it from being added twice when the same
                                    // list is entered again. Because it shifts real entries by
                                    // one, a code3 match on the originally third child gives
                                    // position3 = 3, not 2.
                                    if (!"全部".equals(districtList3.get(0).getDistName())) {
                                        CityVo.City c = new CityVo.City();
                                        c.setDistName("全部");
                                        districtList3.add(0, c);
                                    }

                                    districtList = districtList3;
                                    count = 3;
                                    // OK is shown once a level-2 choice exists, so it can commit
                                    // without a level-3 pick.
                                    city_ok.setVisibility(View.VISIBLE);

                                    if (districtList != null && backCity.getCityCode3() != null && !"".equals(backCity.getCityCode3())) {
                                        for (int k = 0; k < districtList.size(); k++) {
                                            if (backCity.getCityCode3().equals(districtList.get(k).getDistCode())) {
                                                position3 = k;
                                                adapter.setCount(position3);
                                                break;
                                            }
                                        }
                                    } else {
                                        // No level-3 code was given, so nothing on the level-3
                                        // list is passed as chosen.
                                        adapter.setCount(-1);
                                    }
                                }
                                break;
                            }
                        }

                    // Stops at the first top-level match. If codes repeat, the earliest entry
                    // wins.
                    break;
                }

            }
        // The adapter gets whichever list the walk ended on: top level, level 2 or level 3.
        adapter.setList(districtList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // position indexes districtList, the list of the level held in count when the tap
            // happens.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Top-level tap: record the entry in city, show its name and move to its children.
                // This variant adds no placeholder at level 2.
                if (count == 1) {
                    position1 = position;

                    city.setCityCode1(districtList.get(position1).getDistCode());
                    city.setCityName1(districtList.get(position1).getDistName());
                    city.setCityFullName1(districtList.get(position1).getFullName());

                    city_name.setText(districtList.get(position1).getDistName());
                    districtList2 = districtList.get(position1).getChildDistricts();

                    adapter.setList(districtList2);
                    // The new list starts with nothing chosen.
                    adapter.setCount(-1);
                    adapter.notifyDataSetChanged();
                    districtList = districtList2;
                    count = 2;

                } else if (count == 2) {
                    position2 = position;
                    // Picking "全部" at level 2 commits the top-level region alone. Levels 2 and 3
                    // are nulled and the popup closes.
                    if ("全部".equals(districtList.get(position2).getDistName())) {

                        city.setCityCode2(null);
                        city.setCityName2(null);
                        city.setCityFullName2(null);

                        city.setCityCode3(null);
                        city.setCityName3(null);
                        city.setCityFullName3(null);

                        position2 = -1;
                        // The listener receives city with only the level-1 fields set.
                        listener.setCityInfo(city);
                        window.dismiss();
                        city_ok.setVisibility(View.VISIBLE);
                        return;
                    }
                    // A normal level-2 pick copies code, short name and full name before
                    // descending.
                    city.setCityCode2(districtList.get(position2).getDistCode());
                    city.setCityName2(districtList.get(position2).getDistName());
                    city.setCityFullName2(districtList.get(position2).getFullName());

                    city_name.setText(districtList.get(position2).getDistName());
                    districtList3 = districtList.get(position2).getChildDistricts();

                    // An entry without children still opens level 3, with a new list holding only
                    // the placeholder. Tapping it then commits level 2.
                    if (districtList3 == null) {

                        districtList3 = new ArrayList<>();

                        // This local city shadows the enclosing BackCity city inside this block,
                        // so these calls act on the new placeholder entry and not on the result.
                        CityVo.City city = new CityVo.City();
                        city.setDistName("全部");
                        districtList3.add(0, city);

                        adapter.setList(districtList3);
                        adapter.setCount(-1);
                        adapter.notifyDataSetChanged();
                        districtList = districtList3;
                        count = 3;
                    } else {

                        // Children exist: add the placeholder at index 0 only if it is not already
                        // first.
                        if (!"全部".equals(districtList3.get(0).getDistName())) {
                            CityVo.City c = new CityVo.City();
                            c.setDistName("全部");
                            districtList3.add(0, c);
                        }

                        adapter.setList(districtList3);
                        adapter.setCount(-1);
                        adapter.notifyDataSetChanged();
                        districtList = districtList3;
                        count = 3;

                    }
                    // At level 3 OK lets the user commit the level-2 choice without picking a
                    // child.
                    city_ok.setVisibility(View.VISIBLE);
                } else {
                    // A level-3 tap always ends the session. The placeholder means "the whole
                    // level-2 region", and any other entry fills the level-3 fields.
                    position3 = position;
                    if ("全部".equals(districtList.get(position3).getDistName())) {
                        city.setCityCode3(null);
                        city.setCityName3(null);
                        city.setCityFullName3(null);
                        position3 = -1;
                    } else {
                        city.setCityCode3(districtList.get(position3).getDistCode());
                        city.setCityName3(districtList.get(position3).getDistName());
                        city.setCityFullName3(districtList.get(position3).getFullName());
                    }
                    // Delivers the result and then resets count for the next session.
                    listener.setCityInfo(city);
                    count = 1;
                    window.dismiss();
                }
            }
        });

        // A tap on the root layout closes the popup without calling the listener, so this
        // session's choices are dropped.
        city_layout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                window.dismiss();
            }
        });

        // Commits levels 1–2 and nulls all three level-3 fields. In this variant the button is
        // made visible only once level 3 is reached or a level-3 list is opened by the
        // pre-selection walk.
        city_ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                city.setCityCode3(null);
                city.setCityName3(null);
                city.setCityFullName3(null);
                listener.setCityInfo(city);
                count = 1;
                window.dismiss();
            }
        });

        // Back steps up one level: from 3 it restores the level-2 list, and from 2 it restores the
        // top level with the title "全国". At level 1 it closes the popup. For example, after
        // tapping top index 1 and then level-2 index 5, back shows districtList2 and passes 5 to
        // the adapter.
        city_back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (count == 3) {
                    // The title comes from position1, which is set whenever count is 3.
                    city_name.setText(districtList1.get(position1).getDistName());
                    adapter.setList(districtList2);
                    adapter.setCount(position2);
                    adapter.notifyDataSetChanged();
                    districtList = districtList2;
                    count = 2;
                    // In this variant OK is hidden above level 3, matching when it was shown.
                    city_ok.setVisibility(View.GONE);
                } else if (count == 2) {
                    city_name.setText("全国");
                    adapter.setList(districtList1);
                    adapter.setCount(position1);
                    adapter.notifyDataSetChanged();
                    districtList = districtList1;
                    count = 1;
                    city_ok.setVisibility(View.GONE);
                } else
                    window.dismiss();
            }
        });

        // Only configures the popup. Nothing here shows it.
        setContentView(view);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Display size in pixels. The height is reduced by seat; for example, a 1920-pixel display
        // with seat 240 gives a popup 1680 pixels tall.
        int height = wm.getDefaultDisplay().getHeight();
        int width = wm.getDefaultDisplay().getWidth();
        setWidth(width);
        setHeight(height - seat);
        // Focusable, so the popup takes input while it is shown.
        setFocusable(true);
        // Alpha 0, so only the inflated layout's own drawing is visible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        // Returned so the caller can show it at a position of its choice.
        return this;
    }

    /**
     * Variant with a "全部" placeholder at all three levels and OK visible from the start. Choosing
     * the placeholder or OK at the top level sends null to the listener. At lower levels, OK
     * commits the levels above the current one.
     */
    public CityPopupWindow showAllWindow(int seat, final BackCity backCity, final onBackCityListener listener) {

        getData();

        count = 1;
        position1 = -1;
        position2 = -1;
        position3 = -1;

        final BackCity city = new BackCity();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.window_city, null);

        RelativeLayout city_layout = (RelativeLayout) view.findViewById(R.id.city_layout);
        GridView gridView = (GridView) view.findViewById(R.id.city_gridView);
        TextView city_back = (TextView) view.findViewById(R.id.city_back);
        final TextView city_name = (TextView) view.findViewById(R.id.city_name);
        final TextView city_ok = (TextView) view.findViewById(R.id.city_ok);
        final CityAdapter adapter = new CityAdapter(context);

        // OK is visible on every level here, so a result can be committed without drilling down.
        city_ok.setVisibility(View.VISIBLE);

        // Adds the placeholder to the top level. For example, a code1 matching the entry
        // originally at index 0 now yields position1 = 1.
        if (!"全部".equals(districtList1.get(0).getDistName())) {
            CityVo.City c = new CityVo.City();
            c.setDistName("全部");
            districtList1.add(0, c);
        }
        districtList = districtList1;

        // Same walk as in showWindow, but it also puts the placeholder at the head of level 2. The
        // placeholder has no code, so code.equals(null) is false and it never matches.
        if (backCity.getCityCode1() != null && !"".equals(backCity.getCityCode1()))
            for (int i = 0; i < districtList.size(); i++) {
                if (backCity.getCityCode1().equals(districtList.get(i).getDistCode())) {
                    position1 = i;
                    city_name.setText(districtList.get(i).getDistName());
                    city.setCityCode1(districtList.get(i).getDistCode());
                    city.setCityName1(districtList.get(i).getDistName());
                    city.setCityFullName1(districtList.get(i).getFullName());
                    districtList2 = districtList.get(i).getChildDistricts();

                    if (!"全部".equals(districtList2.get(0).getDistName())) {
                        CityVo.City c = new CityVo.City();
                        c.setDistName("全部");
                        districtList2.add(0, c);
                    }

                    districtList = districtList2;
                    count = 2;

                    // This variant also skips an empty code2.
                    if (districtList != null && backCity.getCityCode2() != null && !"".equals(backCity.getCityCode2()))
                        for (int j = 0; j < districtList.size(); j++) {
                            if (backCity.getCityCode2().equals(districtList.get(j).getDistCode())) {
                                position2 = j;
                                adapter.setCount(position2);
                                if (districtList.get(j).getChildDistricts() != null) {
                                    city_name.setText(districtList.get(j).getDistName());
                                    city.setCityCode2(districtList.get(j).getDistCode());
                                    city.setCityName2(districtList.get(j).getDistName());
                                    city.setCityFullName2(districtList.get(j).getFullName());
                                    districtList3 = districtList.get(j).getChildDistricts();
                                    // Level 3 gets its placeholder the same way, shifting real
                                    // children by one before code3 is searched.
                                    if (!"全部".equals(districtList3.get(0).getDistName())) {
                                        CityVo.City c = new CityVo.City();
                                        c.setDistName("全部");
                                        districtList3.add(0, c);
                                    }
                                    districtList = districtList3;
                                    count = 3;

                                    if (districtList != null && backCity.getCityCode3() != null && !"".equals(backCity.getCityCode3())) {
                                        for (int k = 0; k < districtList.size(); k++) {
                                            if (backCity.getCityCode3().equals(districtList.get(k).getDistCode())) {
                                                position3 = k;
                                                adapter.setCount(position3);
                                                break;
                                            }
                                        }
                                    } else {
                                        adapter.setCount(-1);
                                    }
                                }
                                break;
                            }
                        }
                    break;
                }

            }
        // Shows the deepest list reached, or the top level with its placeholder.
        adapter.setList(districtList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Top-level tap: the placeholder ends the session with a null result. Any other
                // entry fills level 1 and opens its children with their own placeholder.
                if (count == 1) {
                    position1 = position;
                    if ("全部".equals(districtList.get(position1).getDistName())) {
                        // null, not an empty BackCity, means no region was chosen. The listener
                        // must accept null.
                        listener.setCityInfo(null);
                        window.dismiss();
                        position1 = -1;
                    } else {
                        city.setCityCode1(districtList.get(position1).getDistCode());
                        city.setCityName1(districtList.get(position1).getDistName());
                        city.setCityFullName1(districtList.get(position1).getFullName());

                        city_name.setText(districtList.get(position1).getDistName());
                        // The children become districtList2. The back button relies on this list
                        // when returning from level 3.
                        districtList2 = districtList.get(position1).getChildDistricts();

                        // Level 2 gets a leading "全部" so the level-2 placeholder branch below can
                        // report the top-level region alone.
                        if (!"全部".equals(districtList2.get(0).getDistName())) {
                            CityVo.City c = new CityVo.City();
                            c.setDistName("全部");
                            districtList2.add(0, c);
                        }
                        adapter.setList(districtList2);
                        adapter.setCount(-1);
                        adapter.notifyDataSetChanged();

                        districtList = districtList2;
                        count = 2;
                    }
                } else if (count == 2) {
                    // Same level-2 handling as in showWindow, but OK is already visible, so there
                    // is nothing to toggle.
                    position2 = position;
                    if ("全部".equals(districtList.get(position2).getDistName())) {

                        city.setCityCode2(null);
                        city.setCityName2(null);
                        city.setCityFullName2(null);

                        city.setCityCode3(null);
                        city.setCityName3(null);
                        city.setCityFullName3(null);

                        position2 = -1;
                        // The result carries only level 1, since levels 2 and 3 were nulled just
                        // above.
                        listener.setCityInfo(city);
                        window.dismiss();
                        return;
                    }
                    city.setCityCode2(districtList.get(position2).getDistCode());
                    city.setCityName2(districtList.get(position2).getDistName());
                    city.setCityFullName2(districtList.get(position2).getFullName());

                    city_name.setText(districtList.get(position2).getDistName());
                    districtList3 = districtList.get(position2).getChildDistricts();

                    // An entry without children again opens a level 3 list that holds only the
                    // placeholder.
                    if (districtList3 == null) {

                        districtList3 = new ArrayList<>();

                        // Shadows the enclosing BackCity city within this block. These calls set
                        // up the placeholder entry only.
                        CityVo.City city = new CityVo.City();
                        city.setDistName("全部");
                        districtList3.add(0, city);

                        adapter.setList(districtList3);
                        adapter.setCount(-1);
                        adapter.notifyDataSetChanged();
                        districtList = districtList3;
                        count = 3;
                    } else {

                        if (!"全部".equals(districtList3.get(0).getDistName())) {
                            CityVo.City c = new CityVo.City();
                            c.setDistName("全部");
                            districtList3.add(0, c);
                        }

                        adapter.setList(districtList3);
                        adapter.setCount(-1);
                        adapter.notifyDataSetChanged();
                        districtList = districtList3;
                        count = 3;

                    }
                } else {
                    // Level-3 tap: "全部" keeps the result at level 2, and any other entry adds
                    // level 3. The listener is called in both cases.
                    position3 = position;
                    if ("全部".equals(districtList.get(position3).getDistName())) {
                        city.setCityCode3(null);
                        city.setCityName3(null);
                        city.setCityFullName3(null);
                        position3 = -1;
                    } else {
                        city.setCityCode3(districtList.get(position3).getDistCode());
                        city.setCityName3(districtList.get(position3).getDistName());
                        city.setCityFullName3(districtList.get(position3).getFullName());
                    }
                    listener.setCityInfo(city);
                    count = 1;
                    window.dismiss();
                }
            }
        });

        // Background tap closes without a result.
        city_layout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                window.dismiss();
            }
        });

        // OK commits the level above the one shown. At level 1 the result is null, at level 2 it
        // is the top-level region alone, and at level 3 it is levels 1–2.
        city_ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (count == 1) {
                    listener.setCityInfo(null);
                    window.dismiss();
                } else if (count == 2) {
                    // Dropping levels 2 and 3 makes the result name only the top-level region
                    // currently open.
                    city.setCityCode2(null);
                    city.setCityName2(null);
                    city.setCityFullName2(null);

                    city.setCityCode3(null);
                    city.setCityName3(null);
                    listener.setCityInfo(city);
                    count = 1;
                    window.dismiss();
                } else {
                    // At level 3 the committed result keeps levels 1 and 2.
                    city.setCityCode3(null);
                    city.setCityName3(null);
                    listener.setCityInfo(city);
                    count = 1;
                    window.dismiss();
                }
            }
        });

        // Back also clears the code and short name of the level being left. An OK pressed after
        // stepping back then reflects the new level, not the abandoned one.
        city_back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (count == 3) {
                    // Restores the level-2 title and list and passes position2, which counts the
                    // level-2 placeholder.
                    city_name.setText(districtList1.get(position1).getDistName());
                    adapter.setList(districtList2);
                    adapter.setCount(position2);
                    adapter.notifyDataSetChanged();
                    districtList = districtList2;

                    // Forget the level-3 choice when leaving level 3.
                    city.setCityCode3(null);
                    city.setCityName3(null);

                    count = 2;
                } else if (count == 2) {
                    // Back to the top list, which still holds its placeholder from this session.
                    city_name.setText("全国");
                    adapter.setList(districtList1);
                    adapter.setCount(position1);
                    adapter.notifyDataSetChanged();
                    districtList = districtList1;

                    // Forget the level-2 choice when returning to the top level.
                    city.setCityCode2(null);
                    city.setCityName2(null);

                    count = 1;
                } else
                    window.dismiss();
            }
        });

        // Sizing and focus match the other show methods: full width, display height minus seat,
        // and a transparent background.
        setContentView(view);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        int width = wm.getDefaultDisplay().getWidth();
        setWidth(width);
        setHeight(height - seat);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        // Returned unshown for the caller to place.
        return this;
    }

    /**
     * Variant like showAllWindow, except the top level gets no placeholder and OK starts hidden.
     * Levels 2 and 3 still get "全部", so a session ends with a level-2 placeholder tap, a level-3
     * tap, or OK.
     */
    public CityPopupWindow showAllWindow2(int seat, final BackCity backCity, final onBackCityListener listener) {

        getData();

        count = 1;
        position1 = -1;
        position2 = -1;
        position3 = -1;

        final BackCity city = new BackCity();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.window_city, null);

        RelativeLayout city_layout = (RelativeLayout) view.findViewById(R.id.city_layout);
        GridView gridView = (GridView) view.findViewById(R.id.city_gridView);
        TextView city_back = (TextView) view.findViewById(R.id.city_back);
        final TextView city_name = (TextView) view.findViewById(R.id.city_name);
        final TextView city_ok = (TextView) view.findViewById(R.id.city_ok);
        final CityAdapter adapter = new CityAdapter(context);

        // OK starts hidden in this variant.
        city_ok.setVisibility(View.GONE);

        // No placeholder is added to the top level here, so top-level positions match the parsed
        // list directly.
        districtList = districtList1;

        if (backCity.getCityCode1() != null && !"".equals(backCity.getCityCode1()))
            for (int i = 0; i < districtList.size(); i++) {
                if (backCity.getCityCode1().equals(districtList.get(i).getDistCode())) {
                    position1 = i;
                    city_name.setText(districtList.get(i).getDistName());
                    city.setCityCode1(districtList.get(i).getDistCode());
                    city.setCityName1(districtList.get(i).getDistName());
                    city.setCityFullName1(districtList.get(i).getFullName());
                    // Level 2 gets its placeholder during the walk, as in showAllWindow.
                    districtList2 = districtList.get(i).getChildDistricts();

                    if (!"全部".equals(districtList2.get(0).getDistName())) {
                        CityVo.City c = new CityVo.City();
                        c.setDistName("全部");
                        districtList2.add(0, c);
                    }

                    districtList = districtList2;
                    count = 2;

                    // code2 must be non-null and non-empty before level 2 is searched.
                    if (districtList != null && backCity.getCityCode2() != null && !"".equals(backCity.getCityCode2()))
                        for (int j = 0; j < districtList.size(); j++) {
                            if (backCity.getCityCode2().equals(districtList.get(j).getDistCode())) {
                                position2 = j;
                                adapter.setCount(position2);
                                if (districtList.get(j).getChildDistricts() != null) {
                                    city_name.setText(districtList.get(j).getDistName());
                                    city.setCityCode2(districtList.get(j).getDistCode());
                                    city.setCityName2(districtList.get(j).getDistName());
                                    city.setCityFullName2(districtList.get(j).getFullName());
                                    // Reaching level 3 adds that list's placeholder before code3
                                    // is searched, so position3 counts it.
                                    districtList3 = districtList.get(j).getChildDistricts();
                                    if (!"全部".equals(districtList3.get(0).getDistName())) {
                                        CityVo.City c = new CityVo.City();
                                        c.setDistName("全部");
                                        districtList3.add(0, c);
                                    }
                                    districtList = districtList3;
                                    count = 3;

                                    if (districtList != null && backCity.getCityCode3() != null && !"".equals(backCity.getCityCode3())) {
                                        for (int k = 0; k < districtList.size(); k++) {
                                            if (backCity.getCityCode3().equals(districtList.get(k).getDistCode())) {
                                                position3 = k;
                                                adapter.setCount(position3);
                                                break;
                                            }
                                        }
                                    } else {
                                        adapter.setCount(-1);
                                    }
                                }
                                break;
                            }
                        }
                    break;
                }

            }
        // Shows the deepest list reached by the walk.
        adapter.setList(districtList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Top-level tap. The null result is sent only when the tapped entry is literally
                // named "全部", because no placeholder was added to this level.
                if (count == 1) {
                    position1 = position;
                    if ("全部".equals(districtList.get(position1).getDistName())) {
                        listener.setCityInfo(null);
                        window.dismiss();
                        position1 = -1;
                    } else {
                        city.setCityCode1(districtList.get(position1).getDistCode());
                        city.setCityName1(districtList.get(position1).getDistName());
                        city.setCityFullName1(districtList.get(position1).getFullName());

                        city_name.setText(districtList.get(position1).getDistName());
                        districtList2 = districtList.get(position1).getChildDistricts();

                        // The child list gets its placeholder before being shown, enabling the
                        // level-2 "全部" result.
                        if (!"全部".equals(districtList2.get(0).getDistName())) {
                            CityVo.City c = new CityVo.City();
                            c.setDistName("全部");
                            districtList2.add(0, c);
                        }
                        adapter.setList(districtList2);
                        adapter.setCount(-1);
                        adapter.notifyDataSetChanged();

                        districtList = districtList2;
                        count = 2;
                    }
                } else if (count == 2) {
                    // Level-2 "全部" commits the top-level region alone and closes.
                    position2 = position;
                    if ("全部".equals(districtList.get(position2).getDistName())) {

                        city.setCityCode2(null);
                        city.setCityName2(null);
                        city.setCityFullName2(null);

                        city.setCityCode3(null);
                        city.setCityName3(null);
                        city.setCityFullName3(null);

                        position2 = -1;
                        listener.setCityInfo(city);
                        window.dismiss();
                        return;
                    }
                    city.setCityCode2(districtList.get(position2).getDistCode());
                    city.setCityName2(districtList.get(position2).getDistName());
                    city.setCityFullName2(districtList.get(position2).getFullName());

                    city_name.setText(districtList.get(position2).getDistName());
                    districtList3 = districtList.get(position2).getChildDistricts();

                    // A missing child list is replaced by a list holding only the placeholder, so
                    // level 3 still opens.
                    if (districtList3 == null) {

                        districtList3 = new ArrayList<>();

                        // This local city shadows the BackCity result within this block.
                        CityVo.City city = new CityVo.City();
                        city.setDistName("全部");
                        districtList3.add(0, city);

                        adapter.setList(districtList3);
                        adapter.setCount(-1);
                        adapter.notifyDataSetChanged();
                        districtList = districtList3;
                        count = 3;
                    } else {

                        if (!"全部".equals(districtList3.get(0).getDistName())) {
                            CityVo.City c = new CityVo.City();
                            c.setDistName("全部");
                            districtList3.add(0, c);
                        }

                        adapter.setList(districtList3);
                        adapter.setCount(-1);
                        adapter.notifyDataSetChanged();
                        districtList = districtList3;
                        count = 3;

                    }
                } else {
                    // Level-3 tap ends the session as in the other variants.
                    position3 = position;
                    if ("全部".equals(districtList.get(position3).getDistName())) {
                        city.setCityCode3(null);
                        city.setCityName3(null);
                        city.setCityFullName3(null);
                        position3 = -1;
                    } else {
                        city.setCityCode3(districtList.get(position3).getDistCode());
                        city.setCityName3(districtList.get(position3).getDistName());
                        city.setCityFullName3(districtList.get(position3).getFullName());
                    }
                    listener.setCityInfo(city);
                    count = 1;
                    window.dismiss();
                }
            }
        });

        // Background tap discards the session.
        city_layout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                window.dismiss();
            }
        });

        // OK commits the level above the one shown. At level 2 it clears the codes and short names
        // of levels 2 and 3 before delivering.
        city_ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (count == 1) {
                    listener.setCityInfo(null);
                    window.dismiss();
                } else if (count == 2) {
                    city.setCityCode2(null);
                    city.setCityName2(null);

                    city.setCityCode3(null);
                    city.setCityName3(null);
                    listener.setCityInfo(city);
                    count = 1;
                    window.dismiss();
                } else {
                    city.setCityCode3(null);
                    city.setCityName3(null);
                    listener.setCityInfo(city);
                    count = 1;
                    window.dismiss();
                }
            }
        });

        // Back steps up a level and clears the code and name of the level left, as in
        // showAllWindow. OK visibility is not changed.
        city_back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (count == 3) {
                    city_name.setText(districtList1.get(position1).getDistName());
                    adapter.setList(districtList2);
                    adapter.setCount(position2);
                    adapter.notifyDataSetChanged();
                    districtList = districtList2;

                    city.setCityCode3(null);
                    city.setCityName3(null);

                    count = 2;
                } else if (count == 2) {
                    // The top-level title is the fixed text "全国".
                    city_name.setText("全国");
                    adapter.setList(districtList1);
                    adapter.setCount(position1);
                    adapter.notifyDataSetChanged();
                    districtList = districtList1;

                    city.setCityCode2(null);
                    city.setCityName2(null);

                    count = 1;
                } else
                    window.dismiss();
            }
        });

        // Same sizing and focus setup as the other show methods.
        setContentView(view);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        int width = wm.getDefaultDisplay().getWidth();
        setWidth(width);
        setHeight(height - seat);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        return this;
    }

    /**
     * Receives the finished selection. In showAllWindow and showAllWindow2 the argument can be
     * null, meaning no region was chosen.
     */
    public interface onBackCityListener {
        public void setCityInfo(BackCity city);
    }

    /**
     * Result of a session and input for reopening one. Levels 1 to 3 run from the top of the tree
     * down, and each level holds a code, a short name and a full name copied from CityVo.City. The
     * show methods read only the three codes from a passed-in BackCity.
     */
    public static class BackCity {
        private String cityName1;
        private String cityName2;
        private String cityName3;
        /**
         * The codes are what the pre-selection walk matches against getDistCode.
         */
        private String cityCode1;
        private String cityCode2;
        private String cityCode3;

        /**
         * Filled from getFullName, alongside the short names from getDistName.
         */
        private String cityFullName1;
        private String cityFullName2;
        private String cityFullName3;

        public String getCityName1() {
            return cityName1;
        }

        public void setCityName1(String cityName1) {
            this.cityName1 = cityName1;
        }

        public String getCityName2() {
            return cityName2;
        }

        public void setCityName2(String cityName2) {
            this.cityName2 = cityName2;
        }

        public String getCityName3() {
            return cityName3;
        }

        public void setCityName3(String cityName3) {
            this.cityName3 = cityName3;
        }

        public String getCityCode1() {
            return cityCode1;
        }

        public void setCityCode1(String cityCode1) {
            this.cityCode1 = cityCode1;
        }

        public String getCityCode2() {
            return cityCode2;
        }

        public void setCityCode2(String cityCode2) {
            this.cityCode2 = cityCode2;
        }

        public String getCityCode3() {
            return cityCode3;
        }

        public void setCityCode3(String cityCode3) {
            this.cityCode3 = cityCode3;
        }

        public String getCityFullName1() {
            return cityFullName1;
        }

        public void setCityFullName1(String cityFullName1) {
            this.cityFullName1 = cityFullName1;
        }

        public String getCityFullName2() {
            return cityFullName2;
        }

        public void setCityFullName2(String cityFullName2) {
            this.cityFullName2 = cityFullName2;
        }

        public String getCityFullName3() {
            return cityFullName3;
        }

        public void setCityFullName3(String cityFullName3) {
            this.cityFullName3 = cityFullName3;
        }

        /**
         * Nulls all nine fields. Passing a cleared object to a show method makes it open at the
         * top level, because the walk needs a non-empty code1.
         */
        public void clear() {

            setCityCode1(null);
            setCityCode2(null);
            setCityCode3(null);

            setCityName1(null);
            setCityName2(null);
            setCityName3(null);

            setCityFullName1(null);
            setCityFullName2(null);
            setCityFullName3(null);
        }
    }
}
