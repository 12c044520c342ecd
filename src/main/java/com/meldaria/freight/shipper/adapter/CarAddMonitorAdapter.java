/*
 * Backs a list of cars that can be selected for monitoring. Each row shows driver and vehicle
 * details and a car photo requested through HttpUtilsManager, with a default image chosen from the
 * car type. Tapping either the row body or the check box toggles that item's check flag and adds
 * or removes its car id in ids. Each tap then sends the whole id list to the owner's handler as
 * message 1. setList must be called before display, because getCount reads list; the check flags
 * live on the MonitorCars items, so they survive view recycling.
 */
package com.meldaria.freight.shipper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ImageResourceUtils;
import com.meldaria.freight.shipper.vo.MonitorCarsVo.MonitorCars;

import java.util.ArrayList;
import java.util.List;

public class CarAddMonitorAdapter extends BaseAdapter{
	/**
	 * Reassigned on every getView call; each row's own holder is stored in its view's tag.
	 */
	private Helper helper;
	private Context context;
	private Handler handler;
	private List<MonitorCars> list;
	/**
	 * Car ids of checked items, in the order they were checked. The same list object goes out in
	 * every message, so a receiver that keeps it sees later changes.
	 */
	private List<String> ids=new ArrayList<String>();
	public CarAddMonitorAdapter(Context context,Handler handler) {
		this.context=context;
		this.handler=handler;
	}
	public void setList(List<MonitorCars> list) {
		this.list=list;
		// A new empty ids list means the selection only reflects toggles made after this call;
		// items whose check flag is already true are not added.
		this.ids=new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Views are inflated and their children looked up only for new rows; a recycled row reuses
		// the holder from its tag.
		if (convertView == null) {
			helper = new Helper();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_car_add_monitor, null);
			helper.monitor_layout=(LinearLayout) convertView.findViewById(R.id.monitor_layout);
			helper.monitor_image=(ImageView) convertView.findViewById(R.id.monitor_image);
			helper.monitor_box_check=(ImageView) convertView.findViewById(R.id.monitor_box_check);
			helper.monitor_carNo=(TextView) convertView.findViewById(R.id.monitor_carNo);
			helper.monitor_username=(TextView) convertView.findViewById(R.id.monitor_username);
			helper.monitor_carType=(TextView) convertView.findViewById(R.id.monitor_carType);
			helper.monitor_carLength=(TextView) convertView.findViewById(R.id.monitor_carLength);
			helper.monitor_carWeight=(TextView) convertView.findViewById(R.id.monitor_carWeight);
			helper.monitor_phone=(TextView) convertView.findViewById(R.id.monitor_phone);
			helper.monitor_box=(RelativeLayout) convertView.findViewById(R.id.monitor_box);
			convertView.setTag(helper);
		}
		helper = (Helper) convertView.getTag();
		helper.monitor_carNo.setText(list.get(position).getCarNo()==null?"":list.get(position).getCarNo());
		helper.monitor_username.setText(list.get(position).getDriver()==null?"":list.get(position).getDriver());
		helper.monitor_carType.setText(list.get(position).getCarTypeName()==null?"":list.get(position).getCarTypeName());
		helper.monitor_carLength.setText(list.get(position).getCarLengthName()==null?"":list.get(position).getCarLengthName());
		String carWeight=list.get(position).getLoadWeight()==null?"":list.get(position).getLoadWeight();
		// A missing weight becomes an empty string, passes through BaseDataUtils.setInfoToPoint,
		// and is then wrapped as "载…吨".
		carWeight=BaseDataUtils.setInfoToPoint(carWeight);
		helper.monitor_carWeight.setText("载"+carWeight+"吨");
		helper.monitor_phone.setText(list.get(position).getDriverPhone()==null?"":list.get(position).getDriverPhone());
		
		
		final ImageView imageView=helper.monitor_image;
		// A missing photo id becomes an empty string, so the download address is still built.
		// setCarImage picks the default image from the car type and is also given the view.
		String id=list.get(position).getCarPhoto()==null?"":list.get(position).getCarPhoto();
		int defaultImg=ImageResourceUtils.setCarImage(imageView, list.get(position).getCarType());
		String url="http://www.freight-app.example/freight-shipper/base/server/downLoad.do?id="+id+"&accessToken=";
		HttpUtilsManager.instance(context).httpToImageAndToken(url, id, defaultImg, new HttpUtilsManager.OnBitmapDataListener() {
			@Override
			public void getBitmap(Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
			}
		});
		final RelativeLayout monitor_box = helper.monitor_box;
		final LinearLayout monitor_layout=helper.monitor_layout;
		final ImageView monitor_box_check=helper.monitor_box_check;
		// The check image is set from the item's flag on every bind, so a recycled view does not
		// keep another row's state.
		if(list.get(position).isCheck()){
			monitor_box_check.setImageResource(R.drawable.small_box_selected);
		}else{
			monitor_box_check.setImageResource(R.drawable.small_box);
		}
		monitor_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String id=list.get(position).getCarId();
				// This flips the flag. For example, an unchecked item becomes checked and its id
				// is appended; a second tap unchecks it and removes the first matching id found by
				// indexOf, doing nothing if the id is absent.
				list.get(position).setCheck(!list.get(position).isCheck());
				if(list.get(position).isCheck()){
					monitor_box_check.setImageResource(R.drawable.small_box_selected);
					ids.add(id);
				}else{
					monitor_box_check.setImageResource(R.drawable.small_box);
					int i=ids.indexOf(id);
					if(i>=0){
						ids.remove(i);
					}
				}
				// The message carries what = 1 and the ids list as obj.
				handler.sendMessage(handler.obtainMessage(1,ids));
			}
		});
		// The box runs the same toggle as the row body, so tapping either one has the same effect.
		monitor_box.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String id=list.get(position).getCarId();
				list.get(position).setCheck(!list.get(position).isCheck());
				if(list.get(position).isCheck()){
					monitor_box_check.setImageResource(R.drawable.small_box_selected);
					ids.add(id);
				}else{
					monitor_box_check.setImageResource(R.drawable.small_box);
					int i=ids.indexOf(id);
					if(i>=0){
						ids.remove(i);
					}
				}
				handler.sendMessage(handler.obtainMessage(1,ids));
			}
		});
		return convertView;
	}

	/**
	 * Holds one row's child views so getView can rebind them without repeated findViewById calls.
	 */
	class Helper {
		LinearLayout monitor_layout;
		ImageView monitor_image;
		ImageView monitor_box_check;
		TextView monitor_carNo;
		TextView monitor_username;
		TextView monitor_carType;
		TextView monitor_carLength;
		TextView monitor_carWeight;
		TextView monitor_phone;
		RelativeLayout monitor_box;
	}
}
