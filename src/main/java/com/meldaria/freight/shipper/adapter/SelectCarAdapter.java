/*
 * Lists the cars a shipper can publish with, one row per PublishCar showing number, type, length
 * and load. Tapping a row or checking its box puts the chosen car into a result Intent under
 * "select_carNo", sets result code 1 and finishes the host, so the context must be an Activity.
 * When carNo is not "0", the row whose car number matches it gets the checked background and every
 * other row the unchecked one. Every bound checkbox is kept in list, so checking one can reset the
 * backgrounds of the others.
 */
package com.meldaria.freight.shipper.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.vo.CanPublishCar;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 发布货源车辆
 *
 */
public class SelectCarAdapter extends BaseAdapter {
	private List<CanPublishCar.PublishCar> carList;
	private Context context;
	/**
	 * Car number to mark as selected, where "0" turns marking off. It is compared with equals, so
	 * it must not be null.
	 */
	private String carNo;
	/**
	 * Grows by one on every getView call and holds each bound box, so a recycled box can appear
	 * more than once.
	 */
	private List<CheckBox> list = new ArrayList<CheckBox>();
	public SelectCarAdapter(Context context, List<CanPublishCar.PublishCar> carList,String carNo) {
		super();
		this.carList = carList;
		this.context = context;
		this.carNo = carNo;
	}

	@Override
	public int getCount() {
		return carList.size();
	}

	@Override
	public Object getItem(int arg0) {

		return null;
	}

	@Override
	public long getItemId(int arg0) {

		return 0;
	}

    boolean flag = false;
    /*
        获取view
     */
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		final Helper helper;
		if (view == null) {
			helper = new Helper();
			view = LayoutInflater.from(context).inflate(R.layout.item_selectcar, null);
			helper.tv_carNo = (TextView) view.findViewById(R.id.selectcar_number);
			helper.tv_carType = (TextView) view.findViewById(R.id.selectcar_type);
			helper.tv_carHeight = (TextView) view.findViewById(R.id.selectcar_height);
			helper.tv_carWeight = (TextView) view.findViewById(R.id.selectcar_weight);
			helper.release_box=(CheckBox)view.findViewById(R.id.checkBox1);
			helper.backcar_mainrel = (RelativeLayout) view.findViewById(R.id.backcar_mainrel);
			view.setTag(helper);
		} else {
			helper = (Helper) view.getTag();
		}

		helper.tv_carHeight.setText(carList.get(position).getCarLength() + "米");
		String weight = carList.get(position).getLoadWeight();
		// A null load or "0.0" shows the unknown-load text. Any other value gets the ton suffix,
		// so "12.5" becomes "12.5吨".
		if (weight!=null&&!weight.equals("0.0")){
			weight = weight +"吨";
		}else{
			weight="载重不详";
		}
		helper.tv_carWeight.setText(weight);
		helper.tv_carNo.setText(carList.get(position).getCarNo());
		helper.tv_carType.setText(carList.get(position).getCarTypeName());
		/*
		点击事件
		 */
		helper.backcar_mainrel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// setChecked(true) also fires this row's change listener when the box was
				// unchecked.
				helper.release_box.setChecked(true);
				CanPublishCar.PublishCar p = carList.get(position);
				Intent it = new Intent();
				// PublishCar goes in as a Serializable or Parcelable extra, so the caller receives
				// the whole car.
				it.putExtra("select_carNo", p);
				((Activity) context).setResult(1, it);
				((Activity) context).finish();

			}
		});
		list.add(helper.release_box);
		// With carNo "0" no background is set here, so a recycled box keeps the one from its last
		// bind.
		if(!carNo.equals("0")){
			if(carList.get(position).getCarNo().equals(carNo)){
				helper.release_box.setBackgroundResource(R.drawable.check_box);
			}else{
				helper.release_box.setBackgroundResource(R.drawable.marquee);
			}
			}
		/*
		checkbox 点击事件
		 */
		helper.release_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Only checking has an effect. Every held box except this row's own box
				// gets the unchecked background, then the car is returned the same way as a row
				// click.
				if (b) {
					helper.release_box.setBackgroundResource(R.drawable.check_box);
					for (int i = 0; i < list.size(); i++) {
						if(list.get(i)!=helper.release_box){
						list.get(i).setBackgroundResource(R.drawable.marquee);
						}
					}
					CanPublishCar.PublishCar p = carList.get(position);
					Intent it = new Intent();
					it.putExtra("select_carNo", p);
					((Activity) context).setResult(1, it);
					((Activity) context).finish();
				}
			}
		});

		return view;
	}

	class Helper {
		TextView tv_carHeight;
		TextView tv_carType;
		TextView tv_carNo;
		TextView tv_carWeight;
		RelativeLayout backcar_mainrel;
		CheckBox release_box;
	}

	/*
		加载图片
	 */
	private void downImage(String carid, final ImageView image,final int imageId) {
		if (carid == null || "".equals(carid))
			return;
		String imgUrlPath = "http://www.shipper-service.example/freight-shipper/base/server/downLoad.do?id=" + carid;

		HttpUtilsManager.instance().httpToImage(context, imgUrlPath, carid, imageId,
				new HttpUtilsManager.OnBitmapDataListener() {
					@Override
					public void getBitmap(Bitmap bitmap) {
						image.setImageBitmap(bitmap);
					}
				});
	}
}
