/*
 * Lets the user pick a province, a city and an optional district from a three-level grid, then
 * saves the choice and a geocoded position to the "address" preferences and opens MainActivity.
 * getData loads the region tree from a file on storage or from bundled base data, and onCreate
 * shows its top level. The item click listener moves one level down per tap, tracking depth in
 * count and each level's tapped index in position1 to position3. districtList always refers to the
 * list the adapter currently shows, so taps index into it, and the back button climbs one level. A
 * third-level tap or the confirm button passes the collected BackCity to dataDispose.
 */
package com.meldaria.freight.shipper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.meldaria.freight.shipper.adapter.CityAdapter;
import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.ReadOrWriteData;
import com.meldaria.freight.shipper.view.CityPopupWindow;
import com.meldaria.freight.shipper.vo.CityVo;

import java.util.ArrayList;
import java.util.List;

public class OptCityActivity extends AsppActivity {
    /**
     * count is the depth shown, from 1 to 3; the position fields stay -1 until their level is
     * tapped.
     */
    private int count = 1;
    private int position1 = -1;
    private int position2 = -1;
    private int position3 = -1;
    /**
     * districtList1 is the top level from getData, districtList2 the children of the chosen
     * first-level item, and districtList3 the children of the chosen second-level item with a "全部"
     * entry in front.
     */
    private List<CityVo.City> districtList;
    private List<CityVo.City> districtList1;
    private List<CityVo.City> districtList2;
    private List<CityVo.City> districtList3;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optcity);

        LocationApplication myApplication = (LocationApplication) getApplication();
        myApplication.addActivity(this);


        // Both commits in dataDispose, the selection and the later coordinates, go to this same
        // "address" file.
        sharedPreferences = getSharedPreferences("address", MODE_PRIVATE);

        // getData must run before districtList1 is read below; if nothing could be parsed,
        // districtList1 stays null.
        getData();

        count = 1;
        position1 = -1;
        position2 = -1;
        position3 = -1;
        // All listeners share this one object, and going back does not clear it, so a later tap on
        // a level overwrites that level's values.
        final CityPopupWindow.BackCity city = new CityPopupWindow.BackCity(); // 选中的各级地区
        GridView gridView = (GridView) findViewById(R.id.city_gridView);
        final TextView city_back = (TextView) findViewById(R.id.city_back);
        final TextView city_name = (TextView) findViewById(R.id.city_name);
        final TextView city_ok = (TextView) findViewById(R.id.city_ok);
        final CityAdapter adapter = new CityAdapter(this);
        districtList = districtList1;
        adapter.setList(districtList);
        gridView.setAdapter(adapter);
        // The back button is hidden at the top level and shown once the user moves below it.
        city_back.setVisibility(View.GONE);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (count) {
                    case 1: // 点击第一级  点击之前adapter的数据是districtList1
                        position1 = i; // 点击第一级
                        city.setCityCode1(districtList.get(position1).getDistCode());
                        city.setCityName1(districtList.get(position1).getDistName());
                        city.setCityFullName1(districtList.get(position1).getFullName());
                        city_name.setText(districtList.get(position1).getDistName());
                        districtList2 = districtList.get(position1).getChildDistricts(); // 保存第一级对应的下级集合
                        adapter.setList(districtList2);
                        // When moving down, the adapter gets -1; when going back, it gets the
                        // index tapped on the level being restored.
                        adapter.setCount(-1);
                        adapter.notifyDataSetChanged();
                        districtList = districtList2;
                        city_back.setVisibility(View.VISIBLE);
                        count = 2;
                        break;
                    case 2:
                        position2 = i; // 点击第二级
                        city.setCityCode2(districtList.get(position2).getDistCode());
                        city.setCityName2(districtList.get(position2).getDistName());
                        city.setCityFullName2(districtList.get(position2).getFullName());
                        city_name.setText(districtList.get(position2).getDistName());
                        // The child list may be null, or may not yet start with the "全部" entry.
                        districtList3 = districtList.get(position2).getChildDistricts(); // 保存第二级对应的下级集合
                        if (districtList3 != null) {
                            // "全部" is prepended unless the list already begins with it, so a list
                            // that already starts with it does not get a second one.
                            if (districtList3.isEmpty() || !"全部".equals(districtList3.get(0).getDistName())) {
                                CityVo.City city1 = new CityVo.City();
                                city1.setDistName("全部");
                                districtList3.add(0, city1);
                            }
                        } else {
                            // A null child list becomes a new list holding only "全部". This branch
                            // repeats the switch to level 3 and breaks early.
                            districtList3 = new ArrayList<>();
                            CityVo.City city1 = new CityVo.City();
                            city1.setDistName("全部");
                            districtList3.add(0, city1);
                            adapter.setList(districtList3);
                            adapter.setCount(-1);
                            adapter.notifyDataSetChanged();
                            districtList = districtList3;
                            count = 3;
                            city_ok.setVisibility(View.VISIBLE);
                            break;
                        }
                        adapter.setList(districtList3);
                        adapter.setCount(-1);
                        adapter.notifyDataSetChanged();
                        districtList = districtList3;
                        count = 3;
                        city_ok.setVisibility(View.VISIBLE);
                        break;
                    case 3: // 点击第三级  点击之前adapter的数据是districtList3
                        position3 = i; // 点击第三级
                        // Picking "全部" leaves the district code and name null, so dataDispose
                        // stores them as "".
                        if ("全部".equals(districtList.get(position3).getDistName())) {
                            city.setCityCode3(null);
                            city.setCityName3(null);
                            position3 = -1;
                        } else {
                            // A real district copies its code, name and full name into the
                            // selection.
                            city.setCityCode3(districtList.get(position3).getDistCode());
                            city.setCityName3(districtList.get(position3).getDistName());
                            city.setCityFullName3(districtList.get(position3).getFullName());
                        }
                        dataDispose(city);
                        break;
                }
            }
        });

        city_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm button, visible only at level 3, saves the province and city with no
                // district.
                city.setCityCode3(null);
                city.setCityName3(null);
                dataDispose(city);
            }
        });

        city_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (count == 3) {
                    // Going back from level 3 restores the first-level name in the header and
                    // shows level 2, passing position2 to the adapter.
                    city_name.setText(districtList1.get(position1).getDistName());
                    adapter.setList(districtList2);
                    adapter.setCount(position2);
                    adapter.notifyDataSetChanged();
                    districtList = districtList2;
                    count = 2;
                    city_ok.setVisibility(View.GONE);
                } else if (count == 2) {
                    // Going back from level 2 shows the "全国" header and the top-level list, and
                    // hides both buttons.
                    city_name.setText("全国");
                    adapter.setList(districtList1);
                    adapter.setCount(position1);
                    adapter.notifyDataSetChanged();
                    districtList = districtList1;
                    count = 1;
                    city_ok.setVisibility(View.GONE);
                    city_back.setVisibility(View.GONE);
                }
            }
        });
    }

    // 数据处理
    private void dataDispose(CityPopupWindow.BackCity city) {
        // Only non-null values are written for the province and city; a district left unset is
        // stored as "", so no earlier choice's district stays with a new city.
        SharedPreferences.Editor edit = sharedPreferences.edit();

        if (city.getCityCode1() != null)
            edit.putString("cityPCode", city.getCityCode1());
        if (city.getCityCode2() != null)
            edit.putString("cityCCode", city.getCityCode2());
        if (city.getCityCode3() != null)
            edit.putString("cityDCode", city.getCityCode3());
        else
            edit.putString("cityDCode", "");
        // 以上是三个地址的ID
        if (city.getCityName1() != null)
            edit.putString("currentPName", city.getCityName1());
        // The second-level name is stored under currentDistrictName and the third-level name under
        // currentCityName, so code that reads these keys must follow this mapping.
        if (city.getCityName2() != null)
            edit.putString("currentDistrictName", city.getCityName2());
        if (city.getCityName3() != null)
            edit.putString("currentCityName", city.getCityName3());
        else
            edit.putString("currentCityName", "");
        if (city.getCityFullName1() != null)
            edit.putString("currentProvinceName", city.getCityFullName1());
        if (city.getCityFullName2() != null)
            edit.putString("currentDistrictFullName", city.getCityFullName2());
        if (city.getCityFullName3() != null)
            edit.putString("currentCityFullName", city.getCityFullName3());
        else
            edit.putString("currentCityFullName", "");
        // commit writes synchronously, so the selection is stored before MainActivity is started
        // below.
        edit.commit();
        // 城市编码和城市中文名

        GeoCoder geoCoder = GeoCoder.newInstance();
        GeoCodeOption codeOption = new GeoCodeOption();
        // Without a district, the address is the province and city full names joined together,
        // with the city as the city hint. For example, "P" and "C" give the address "PC" and the
        // hint "C". With a district, all three names are joined and the district is the hint.
        if (city.getCityFullName3() == null || "".equals(city.getCityFullName3())) {
            codeOption.address(city.getCityFullName1() + city.getCityFullName2());
            codeOption.city(city.getCityFullName2());
        } else {
            codeOption.address(city.getCityFullName1() + city.getCityFullName2() + city.getCityFullName3());
            codeOption.city(city.getCityFullName3());
        }
        geoCoder.geocode(codeOption);
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                // These defaults are stored when there is no result or the result has no location.
                double lon = 116.315443;
                double lat = 40.043934;
                if (geoCodeResult != null) {
                    LatLng latLng = geoCodeResult.getLocation();
                    if (latLng != null) {
                        lat = latLng.latitude;
                        lon = latLng.longitude;
                    }
                }
                SharedPreferences.Editor e = sharedPreferences.edit();
                // The coordinates are stored as decimal strings, so readers must parse them back
                // to numbers.
                e.putString("longitude",lon+"");
                e.putString("latitude",lat+"");
                e.commit();
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

            }
        });
        // The screen moves on without waiting for the geocoder, so the coordinates are written
        // whenever the callback runs later.
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }

    // 获取城市数据
    private void getData() {
        // The file on storage is preferred; if it is null or empty, the bundled base data is used
        // instead.
        String str = ReadOrWriteData.readSDCard(this, "aspp_basedata.txt");
        if ("".equals(str) || str == null) {
            str = BaseDataUtils.readBaseData(this);
        }
        Gson gson = new Gson();
        // Gson returns null for empty input, in which case districtList1 stays null.
        CityVo cityVo = gson.fromJson(str, CityVo.class);
        if (cityVo != null) {
            districtList1 = cityVo.getDistrictList();
        }
    }


}
