/*
 * Lists points-shop gifts with name, stock left, score needed and an image, plus an exchange
 * button whose background and action follow getScoreGiftButton. For an exchangeable gift of type
 * "01", the button posts the exchange request itself, shows a loading dialog, and reports the
 * outcome by toast and, on success, by a broadcast carrying the row position. Other gift types
 * open DeliveryInforActivity instead, and tapping the row opens ExChangeDetailsActivity. setList
 * must be called before the adapter is used, since getCount reads list.
 */
package com.meldaria.freight.shipper.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.meldaria.freight.shipper.DeliveryInforActivity;
import com.meldaria.freight.shipper.ExChangeDetailsActivity;
import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;
import com.meldaria.freight.shipper.utlis.ToastManager;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.vo.IntegrationShop;
import com.meldaria.freight.shipper.vo.ResgiterVO;

import java.util.HashMap;
import java.util.List;

/**
 * 积分超市listview
 *
 */
public class ShopKindAdapter extends BaseAdapter {
	private List<IntegrationShop.Kind> list;
	private Context context;
	Handler handler;
	/**
	 * Shared by all rows and reassigned on each bind, so the click listeners cannot rely on it
	 * later.
	 */
	private viewHelp vh;
	/**
	 * One dialog reference for the whole adapter, which each "01" exchange replaces before showing
	 * a new dialog.
	 */
	private LoadDialog loadDialog;

	public ShopKindAdapter(Context context,Handler handler ) {
		this.context = context;
		this.handler = handler;
	}

	public void setList(List<IntegrationShop.Kind> list){
		this.list = list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		
		if (view == null) {
			vh = new viewHelp();
			view = LayoutInflater.from(context).inflate(R.layout.item_sroceshop_kind, null);
			vh.kind_name = (TextView) view.findViewById(R.id.kind_name);
			vh.kind_num = (TextView) view.findViewById(R.id.kind_num);
			vh.kind_needsroce = (TextView) view.findViewById(R.id.kind_needsroce);
			vh.kind_img = (ImageView) view.findViewById(R.id.kind_img);
			vh.exchange_btn = (Button) view.findViewById(R.id.exchange_btn);
			vh.shopkind_rel = (RelativeLayout)view.findViewById(R.id.shopkind_rel);
			view.setTag(vh);
		}else{
			vh=(viewHelp) view.getTag();
		}
		// holder of this row, so the click listeners below update their own button
		final viewHelp holder = vh;
		vh.kind_name.setText(list.get(position).getGiftName());
		vh.kind_num.setText("剩"+list.get(position).getSurplusNum()+"件");
		vh.kind_needsroce.setText(list.get(position).getExchangeScore());
		final String GiftType = list.get(position).getGiftType();
		// Clearing first stops a recycled button from keeping its previous gift's listener when
		// this gift cannot be exchanged.
		vh.exchange_btn.setOnClickListener(null);
		// "1" enables exchange, "2" and "3" only set their own backgrounds, and any other value
		// shows the in-progress background. Only "1" gets a listener.
		if (list.get(position).getScoreGiftButton().equals("1")){
			vh.exchange_btn.setBackgroundResource(R.drawable.btn_exchange);
			vh.exchange_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					HashMap<String,String> map = new HashMap<>();
					map.put("userId", BaseDataUtils.getUserId(context));
					map.put("giftId", list.get(position).getId());
					map.put("giftName",list.get(position).getGiftName());
					map.put("exchangeScore", list.get(position).getExchangeScore());
					map.put("loginUserName",BaseDataUtils.getUserName(context));
					// Type "01" is exchanged right away, and the button shows the in-progress
					// background until the reply arrives.
					if (GiftType.equals("01")){
						holder.exchange_btn.setBackgroundResource(R.drawable.btn_change_in_the);
						map.put("giftType", "01");
						loadDialog=new LoadDialog(context,R.style.dialog);
						loadDialog.setView(R.layout.layout_loading);
						loadDialog.show();
						HttpUtilsManager.instance().httpToPost("http://www.shipper-service.example/freight-shipper/user/score/exchange.do",map,new HttpUtilsManager.OnDataListener() {
							@Override
							public void getValue(boolean success, String value) {

								// On failure, an empty message gives the generic retry toast and
								// any other text is shown as is. Either way the button is reset so
								// the exchange can be tried again.
								if (!success) {
									if("".equals(value)){

										ToastManager.makeText(context,"请求失败，请稍后重试",Toast.LENGTH_SHORT).show();
									}else{
										ToastManager.makeText(context,value,Toast.LENGTH_SHORT).show();
									}
									holder.exchange_btn.setBackgroundResource(R.drawable.btn_exchange);
								}else{
									Gson gson = new Gson();
									ResgiterVO r = null;
									try {
										// If parsing throws, r stays null, so the button is reset
										// but no toast is shown.
										r = gson.fromJson(value,ResgiterVO.class);
									} catch (JsonParseException e) {
										holder.exchange_btn.setBackgroundResource(R.drawable.btn_exchange);
									}
									if (r != null) {
										// Code "0" means success, and the broadcast carries the
										// row position. The button stays in the in-progress state.
										if ("0".equals(r.getCode())) {
											ToastManager.makeText(context,"兑换成功",Toast.LENGTH_SHORT).show();
											Intent intent = new Intent();
											intent.putExtra("position",position);
											intent.setAction("com.lzz.exchange.success");
											context.sendBroadcast(intent);
										} else {
											holder.exchange_btn.setBackgroundResource(R.drawable.btn_exchange);
											ToastManager.makeText(context,r.getMsg(),Toast.LENGTH_SHORT).show();
										}

									}

								}
								// Runs on every path, so the dialog closes whatever the outcome.
								if(loadDialog!=null) loadDialog.dismiss();

							}
						});
					}else {						
					// Array order: user id, gift id, gift name, exchange score, user name.
					String[] kindinfo = new String[]{BaseDataUtils.getUserId(context),list.get(position).getId(),list.get(position).getGiftName(),
							list.get(position).getExchangeScore(),BaseDataUtils.getUserName(context)};
					Intent intent = new Intent(context, DeliveryInforActivity.class);
					intent.putExtra("kindinfo",kindinfo);
					// The row position goes along as changeposition next to the array.
					intent.putExtra("changeposition", position);
					context.startActivity(intent);
					}
				}

			});
		}else if (list.get(position).getScoreGiftButton().equals("2")){
			vh.exchange_btn.setBackgroundResource(R.drawable.btn_understock);
		}else if(list.get(position).getScoreGiftButton().equals("3")){
			vh.exchange_btn.setBackgroundResource(R.drawable.btn_lack_of_integral);
		}else{
			vh.exchange_btn.setBackgroundResource(R.drawable.btn_change_in_the);
		}
		vh.shopkind_rel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The whole Kind goes in as an extra, so it must be Serializable or Parcelable.
				IntegrationShop.Kind k = list.get(position);
				Intent intent = new Intent(context, ExChangeDetailsActivity.class);
				intent.putExtra("position",position);
				intent.putExtra("kinddetail",k);
				context.startActivity(intent);
			}
		});
		String id = list.get(position).getGiftImg();
		ImageView image = vh.kind_img;
		// phone_card is passed as imageId with the request. A null or empty GiftImg id makes no
		// request and leaves the recycled row's image in place.
		downImage(id, image, R.drawable.phone_card);
		return view;
	}

	class viewHelp{
		TextView kind_name;
		TextView kind_num;
		TextView kind_needsroce;
		ImageView kind_img;
		Button exchange_btn;
		RelativeLayout shopkind_rel;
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
