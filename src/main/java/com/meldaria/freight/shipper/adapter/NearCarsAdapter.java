/*
 * Binds nearby vehicle records into rows showing driver, plate, type, length, load weight,
 * location with distance and last locate time. A blank type or length and a weight of "0" show
 * "unknown" labels instead of values. getView recycles rows through a viewHelper tag; because the
 * locate-time view is hidden for records without a time, it is made visible again when a later
 * record on the same row has one. The list must be set through setList before the adapter is asked
 * for its count.
 */
package com.meldaria.freight.shipper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.DateUtils;
import com.meldaria.freight.shipper.vo.NearCars;

import java.util.List;

public class NearCarsAdapter extends BaseAdapter {

	private List<NearCars.PlatformCars> list;

	private Context context;

	public void setList(List<NearCars.PlatformCars> list) {
		this.list = list;
	}

	public NearCarsAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Holds the seven text views so a recycled row can be rebound without calling findViewById
	 * again.
	 */
	class viewHelper {
		TextView platform_username;
		TextView platform_carNo;
		TextView platform_carType;
		TextView platform_carLength;
		TextView platform_carWeight;
		TextView platform_locationName;
		TextView platform_locationtime;
	}

	private viewHelper vh;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate and look up the views only when no recycled row is offered; otherwise take the
		// holder from the tag.
		if (convertView == null) {
			vh = new viewHelper();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_car_platform, null);
			vh.platform_username = (TextView) convertView
					.findViewById(R.id.platform_username);
			vh.platform_carNo = (TextView) convertView
					.findViewById(R.id.platform_carNo);
			vh.platform_carType = (TextView) convertView
					.findViewById(R.id.platform_carType);
			vh.platform_carLength = (TextView) convertView
					.findViewById(R.id.platform_carLength);
			vh.platform_carWeight = (TextView) convertView
					.findViewById(R.id.platform_carWeight);
			vh.platform_locationName = (TextView) convertView
					.findViewById(R.id.platform_locationName);
			vh.platform_locationtime = (TextView) convertView
					.findViewById(R.id.platform_locationtime);
			convertView.setTag(vh);
		} else {
			vh = (viewHelper) convertView.getTag();
		}
		vh.platform_username.setText(list.get(position).getDriver());
		vh.platform_carNo.setText(list.get(position).getCarNo());

		String type =list.get(position).getCarTypeName();
		// Null and empty are both treated as missing and show the 车型不详 (type unknown) label.
		if(type!=null&&!"".equals(type)){
			vh.platform_carType.setText(type);
		}else{
			vh.platform_carType.setText("车型不详");
		}
		
		String lenght = list.get(position).getCarLengthName();
		// Same rule as the type: null or empty shows the 车长不详 (length unknown) label.
		if(lenght!=null&&!"".equals(lenght)){
			vh.platform_carLength.setText(lenght);
		}else{
			vh.platform_carLength.setText("车长不详");
		}
		
		String weight = list.get(position).getLoadWeight();
		// The weight passes through BaseDataUtils.setInfoToPoint before the check, so only a
		// result of exactly "0" counts as unknown; a result of "15" shows 载15吨 (load 15 tonnes).
		weight = BaseDataUtils.setInfoToPoint(weight);
		if("0".equals(weight)){
			vh.platform_carWeight.setText("载重不详");
		}else{
			vh.platform_carWeight.setText("载"+weight+"吨");
		}
		
		// Location and distance are joined as name(distance), e.g. a name X and a distance 3km
		// give X(3km); a null part prints as "null".
		vh.platform_locationName.setText(list.get(position).getLocationName()+"("+list.get(position).getDistance()+")");
		// A locate time of 0 means no time is known, so the time view is hidden instead of showing
		// formatted text.
		if(list.get(position).getLocateTime()!=0l){
			// recycled rows may have been hidden before
			vh.platform_locationtime.setVisibility(View.VISIBLE);
			vh.platform_locationtime.setText(DateUtils.daysBetween(list.get(position).getLocateTime()));
		}else{
			vh.platform_locationtime.setVisibility(View.GONE);
		}
		
		list.get(position).getCarPhoto();
		
		return convertView;
	}

}
