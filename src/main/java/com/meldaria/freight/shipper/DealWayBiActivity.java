/*
 * Shows one past deal, passed in as a DealVo.Deal. It fills in the waybill number, the creation
 * time through DateUtils.daysBetween, the cargo description, the carrier name, the carrier's
 * vehicles in a list inside the scroll view, and the last reported location. The location row and
 * layout_03 are hidden when the location name or locate time is missing. The call button hands the
 * carrier phone to DialogHint, and the location row passes the location URL to
 * BaseDataUtils.openWeb. Protocol photo ids from the deal, and later from a result with request
 * code 200, are split into imgs.
 */
package com.meldaria.freight.shipper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meldaria.freight.shipper.adapter.DealCarAdapter;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.DateUtils;
import com.meldaria.freight.shipper.utlis.DialogHint;
import com.meldaria.freight.shipper.view.ScrollViewToListView;
import com.meldaria.freight.shipper.vo.CarVo;
import com.meldaria.freight.shipper.vo.DealVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史成交详情货源
 */
public class DealWayBiActivity extends AsppActivity implements
		View.OnClickListener {
	private ScrollView deal_ScrollView;
	private TextView deal_wayNum;
	private TextView deal_date;
	private TextView deal_info;
	private TextView deal_person;
	private ScrollViewToListView deal_carList;
	private TextView deal_address;
	private TextView deal_time;
	private RelativeLayout deal_location;
	private DealCarAdapter adapter;
	private List<CarVo.Cars> list;
	private TextView deal_call;
	private RelativeLayout deal_back;
	private LinearLayout layout_03;
	private String protocolPhoto;
	private List<String> imgs = new ArrayList<String>();
	private String mobile = "";
	private String infoContent = "";
	private String url = "";
	private DealVo.Deal deal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waybi_deal);
		deal_back = (RelativeLayout) findViewById(R.id.deal_back);
		layout_03 = (LinearLayout) findViewById(R.id.layout_03);
		deal_location = (RelativeLayout) findViewById(R.id.deal_location);
		deal_ScrollView = (ScrollView) findViewById(R.id.deal_ScrollView);
		deal_call = (TextView) findViewById(R.id.deal_call);
		deal_carList = (ScrollViewToListView) findViewById(R.id.deal_carList);
		deal_wayNum = (TextView) findViewById(R.id.deal_wayNum);
		deal_date = (TextView) findViewById(R.id.deal_date);
		deal_info = (TextView) findViewById(R.id.deal_info);
		deal_person = (TextView) findViewById(R.id.deal_person);
		deal_address = (TextView) findViewById(R.id.deal_address);
		deal_time = (TextView) findViewById(R.id.deal_time);
		// The caller must put a DealVo.Deal under the key "deal" inside a bundle extra that is
		// also named "deal".
		deal = (DealVo.Deal) getIntent().getBundleExtra("deal").get("deal");


		deal_wayNum.setText(deal.getWaybillNo() + "");
		deal_date.setText(DateUtils.daysBetween(deal.getCreateTime()) + "");
		deal_info.setText(deal.getInfoContent() + "");
		deal_person.setText(deal.getHaulierName() + "");
		infoContent = deal.getInfoContent();
		deal_info.setText(infoContent);
		String address = deal.getLocationName();
		// The literal text "null" counts as missing, the same as null or empty. Without a
		// location, both the location row and layout_03 are hidden.
		if (address == null || "".equals(address) || "null".equals(address)) {
			deal_address.setText("未开启定位");
			layout_03.setVisibility(View.GONE);
			deal_location.setVisibility(View.GONE);
		} else {
			deal_address.setText(address);
			String time = DateUtils.daysBetween(deal.getLocateTime());
			// With an address but no usable locate time, the address stays visible and the
			// location row is hidden.
			if (time == null || "".equals(time) || "null".equals(time)) {
				layout_03.setVisibility(View.GONE);
				deal_location.setVisibility(View.GONE);
			} else {
				deal_time.setText(time);
			}
		}
		url = deal.getLocationUrl();
		mobile = deal.getHaulierPhone() + "";
		list = deal.getCarVOs();
		// An empty list keeps the adapter from getting null when the deal has no vehicles.
		if (list == null) {
			list = new ArrayList<CarVo.Cars>();
		}
		adapter = new DealCarAdapter(this);
		adapter.setList(list);
		deal_carList.setAdapter(adapter);
		protocolPhoto = deal.getProtocolPhoto();
		// Ids are comma-separated and empty pieces are skipped, so "a,,b" yields [a, b].
		if (protocolPhoto != null && !"".equals(protocolPhoto)) {
			String[] photos = protocolPhoto.split(",");
			for (String id : photos) {
				if (!"".equals(id)) {
					imgs.add(id);
				}
			}
		}
		// Posted so it runs after the pending layout pass, which leaves the screen at the top once
		// the embedded car list has been laid out.
		deal_ScrollView.post(new Runnable() {
			public void run() {
				deal_ScrollView.scrollTo(0, 0);
			}
		});
		deal_back.setOnClickListener(this);
		deal_call.setOnClickListener(this);
		deal_location.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deal_back:
			finish();
			break;
		case R.id.deal_call:
			DialogHint.showMobileDialog(this, mobile);
			break;
		case R.id.deal_location:
			// Uses the same null, empty and literal "null" test as the address. Otherwise the tap
			// does nothing.
			if (url != null && !"".equals(url) && !"null".equals(url)) {
				BaseDataUtils.openWeb(this, "监控车辆", url, false, true);
			}
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 200 carries a new protocolPhoto string. imgs is cleared first so ids from
		// the deal do not linger; a null data leaves imgs unchanged.
		if (requestCode == 200) {
			if (data != null) {
				protocolPhoto = data.getStringExtra("protocolPhoto");
				imgs.clear();
				if (protocolPhoto != null && !"".equals(protocolPhoto)) {
					String[] photos = protocolPhoto.split(",");
					for (String id : photos) {
						if (!"".equals(id)) {
							imgs.add(id);
						}
					}
				}
			}
		}
	}

}
