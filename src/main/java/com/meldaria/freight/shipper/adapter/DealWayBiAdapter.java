/*
 * Lists DealVo.Deal waybills, each row showing waybill number, route, driver name, location and
 * distance, with fallbacks for missing values. Tapping a row sends message 1 to the caller's
 * Handler with the position in arg1. The car button opens the entry's location URL in a page
 * titled "监控车辆", and the call button passes the driver's phone to DialogHint.showMobileDialog.
 * setList must be called before display, and each listener reads the list at click time using the
 * position it captured.
 */
package com.meldaria.freight.shipper.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.DialogHint;
import com.meldaria.freight.shipper.vo.DealVo;

import java.util.List;

public class DealWayBiAdapter extends BaseAdapter{

	private List<DealVo.Deal> list;
	private Context context;
	/**
	 * Holds the row currently being bound; getView reassigns it on every call, from a new instance
	 * or from the recycled view's tag.
	 */
	private HodlerView hodler;
	private Handler handler;

	public DealWayBiAdapter(Context context,Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void setList(List<DealVo.Deal> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		if(convertView == null){
			hodler = new HodlerView();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_deal_waybi, null);
			
			hodler.deal_waybillNo = (TextView)convertView.findViewById(R.id.deal_waybillNo);
			hodler.deal_address = (TextView)convertView.findViewById(R.id.deal_address);
			hodler.deal_person = (TextView)convertView.findViewById(R.id.deal_person);
			hodler.deal_location = (TextView)convertView.findViewById(R.id.deal_location);
			hodler.deal_distance = (TextView)convertView.findViewById(R.id.deal_distance);
			hodler.deal_call = (Button)convertView.findViewById(R.id.deal_call);
			hodler.deal_car = (Button)convertView.findViewById(R.id.deal_car);

			convertView.setTag(hodler);
		}else{
			hodler = (HodlerView) convertView.getTag();
		}
		String deal_address = "";
		// With no start place, the route text is cleared. With a start but no destination, it ends
		// in an open arrow, such as "A-->". With both, it reads "A-->B".
		if (list.get(position).getFromPlace()==null || "".equals(list.get(position).getFromPlace())){
			hodler.deal_address.setText("");
		}else {
			if (list.get(position).getToPlace()==null || "".equals(list.get(position).getToPlace())) {
				deal_address = list.get(position).getFromPlace() + "-->";
			}else {
				deal_address=list.get(position).getFromPlace() + "-->" + list.get(position).getToPlace();
			}
			hodler.deal_address.setText(deal_address);
		}

		// The waybill number is prefixed as it comes, so a null number shows as "单号：null".
		hodler.deal_waybillNo.setText("单号："+list.get(position).getWaybillNo());
		String location = list.get(position).getLocationName();
		// Null and empty locations both fall back to "未开启定位", and distances are handled the same
		// way below.
		if (location==null || "".equals(location)) {
			location = "未开启定位";
		}
		hodler.deal_location.setText(location);
		String distance = list.get(position).getDistance();
		if (distance==null || "".equals(distance)) {
			distance = "距离不详";
		}
		hodler.deal_distance.setText(distance);
		String name = list.get(position).getHaulierName();
		// Only null or the literal text "null" is blanked; an empty name already renders as
		// nothing inside the coloured font tag.
		if (name==null || "null".equals(name)) {
			name = "";
		}
		hodler.deal_person.setText(Html.fromHtml("司机：<font color='#F86E63'>" + name + "</font>"));

		// Listeners are set again on every bind, because a recycled view still carries the
		// previous row's listeners with that row's position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				handler.sendMessage(handler.obtainMessage(1, position, -1));
			}
		});
		/**
		 * 查看监控车辆
		 */
		hodler.deal_car.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String url = list.get(position).getLocationUrl();
				// A null, empty or literal "null" URL makes the button do nothing.
				if(url==null || "".equals(url) || "null".equals(url)){
					return;
				}
				BaseDataUtils.openWeb(context, "监控车辆", url, false, true);
			}
		});

		/**
		 * 拨打电话
		 */
		hodler.deal_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Concatenating with "" turns a null phone into the text "null" rather than
				// passing null to the dialog.
				String phone = list.get(position).getHaulierPhone()+"";
				DialogHint.showMobileDialog(context,phone);
			}
		});
		return convertView;
	}

	private class HodlerView {
		TextView deal_waybillNo;
		TextView deal_address;
		TextView deal_person;
		TextView deal_location;
		TextView deal_distance;
		Button deal_call;
		Button deal_car;
	}
}
