/*
 * Shows a grid of nearby-service shortcuts and opens the chosen one in WebInfoActivity. titles and
 * urls are parallel lists, so grid position n uses entry n of both. The last two entries are empty
 * in both lists and act as blank cells that do nothing when tapped. The nearby-search links embed
 * latitude and longitude read once from the "address" preferences in onCreate, so they keep
 * whatever position was stored at that moment.
 */
package com.meldaria.freight.shipper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.meldaria.freight.shipper.adapter.ServiceAdapter;
import com.meldaria.freight.shipper.service.LocationApplication;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 周边服务界面
 *
 */
public class ServiceActivity extends Activity {
	private GridView service_list;
	private List<String> titles;
	private List<String> urls;
	private LinearLayout service_back;
	private LocationApplication application;
	private String code = "";
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service);
		application = (LocationApplication) getApplication();
		// 添加到销毁容器
		application.addActivity(this);

		application = (LocationApplication) getApplication();
		sharedPreferences = getSharedPreferences("address", Activity.MODE_PRIVATE);
		code = BaseDataUtils.getCityCode(this);

		// Missing keys give empty strings, which produces URLs with empty latitude and longitude
		// parameters.
		String longitude = sharedPreferences.getString("longitude", "");
		String latitude = sharedPreferences.getString("latitude", "");
		Log.i("longitude","---  "+longitude +"  "+latitude);
		titles = new ArrayList<String>();
		urls = new ArrayList<String>();

		titles.add("违章查询");
		titles.add("里程计算");
		titles.add("附近银行");
		titles.add("附近酒店");
		titles.add("附近餐饮");
		titles.add("附近加油站");
		titles.add("附近汽修");
		titles.add("");
		titles.add("");

		urls.add("http://www.freight-service.example/freight-shipper/base/service/queryViolation.do?");
		urls.add("http://www.freight-service.example/freight-shipper/page/distance/index.jsp");
		urls.add("http://www.freight-service.example/freight-shipper/base/service/searchNear.do?latitude="+latitude+"&longitude="+longitude+"&typeName=银行");
		urls.add("http://www.freight-service.example/freight-shipper/base/service/searchNear.do?latitude="+latitude+"&longitude="+longitude+"&typeName=住宿");
		urls.add("http://www.freight-service.example/freight-shipper/base/service/searchNear.do?latitude="+latitude+"&longitude="+longitude+"&typeName=餐饮");
		urls.add("http://www.freight-service.example/freight-shipper/base/service/searchNear.do?latitude="+latitude+"&longitude="+longitude+"&typeName=加油站");
		urls.add("http://www.freight-service.example/freight-shipper/base/service/searchNear.do?latitude="+latitude+"&longitude="+longitude+"&typeName=汽车维修");
		urls.add("");
		urls.add("");

		service_list = (GridView) findViewById(R.id.service_list);
		service_back = (LinearLayout) findViewById(R.id.service_back);
		// ServiceAdapter receives only titles; the URL is looked up by position on click.
		service_list.setAdapter(new ServiceAdapter(this, titles));

		service_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The network check comes first, so when offline even a blank cell shows this
				// toast.
				if (!BaseDataUtils.isAvailable(ServiceActivity.this)) {
					Toast.makeText(ServiceActivity.this, "网络异常，请检查网络!",
							Toast.LENGTH_SHORT).show();
					return;
				}


				if (!"".equals(urls.get(position))) {

				// Violation lookup (0) and mileage calculation (1) open regardless of location;
				// every other entry requires application.isLacation.
				if(position == 0 || position == 1 || application.isLacation){
					
					// With no city code the toast appears and code is refilled from
					// "currentCityFullName", but the page still opens; code is not put into the
					// intent.
					if (position == 1 && (code==null || "".equals(code) )) {
						Toast.makeText(ServiceActivity.this, "定位中,请稍后重试!",
								Toast.LENGTH_SHORT).show();
						code = sharedPreferences.getString("currentCityFullName", "");
					}
					
					
					Intent intent = new Intent(ServiceActivity.this,
							WebInfoActivity.class);
					intent.putExtra("url", urls.get(position));
					intent.putExtra("title", titles.get(position));
					intent.putExtra("get", "1");
					startActivity(intent);
				}else {
					Toast.makeText(ServiceActivity.this, "亲，抱歉，未能获取到您的位置，请确保打开定位功能，稍后再试!",
							Toast.LENGTH_SHORT).show();

				}

				}
			}
		});

		// 返回按钮
		service_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
