/*
 * Binds goods-source records into clickable list rows showing description, publish time, distance
 * and contact person. getView reuses recycled rows through the Helper tag and attaches a new click
 * listener on every bind. A click checks login state through BaseDataUtils: when logged in it
 * sends message 0 to the supplied handler with the row position in arg1, otherwise it opens the
 * login screen. The list must be set through setList before the adapter is asked for its count.
 */
package com.meldaria.freight.shipper.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldaria.freight.shipper.LoginActivity;
import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.utlis.BaseDataUtils;
import com.meldaria.freight.shipper.utlis.DateUtils;
import com.meldaria.freight.shipper.vo.GoodsVo;

import java.util.List;

public class GoodsSourceAdapter extends BaseAdapter {
	
	private List<GoodsVo.Goods> list;
	
	private Helper helper;
	
	private Context context;
	
	private Handler handler;
	
	public void setList(List<GoodsVo.Goods> list) {
		this.list = list;
	}

	/**
	 * The handler receives row clicks; the context is used both to inflate rows and to start the
	 * login activity.
	 */
	public GoodsSourceAdapter(Context context, Handler handler){
		this.context = context;
		this.handler = handler;
	}
	
	class Helper{
		TextView goods_info;
		TextView goods_kilometers;
		TextView goods_time;
		TextView goods_username;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflate and cache the views only when no recycled row is offered; a recycled row already
		// carries its Helper as the tag.
		if(convertView == null){
			helper = new Helper();
			convertView = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
					  inflate(R.layout.item_goodssource, null);
			
			  
			helper.goods_kilometers = (TextView)convertView.findViewById(R.id.goods_kilometers);

			helper.goods_info = (TextView)convertView.findViewById(R.id.goods_info);

			helper.goods_time = (TextView)convertView.findViewById(R.id.goods_time);
			
			helper.goods_username = (TextView)convertView.findViewById(R.id.goods_username);
		
			convertView.setTag(helper);
		}else{
			helper = (Helper) convertView.getTag();
		}
		// Appending an empty string makes a null description display as "null".
		helper.goods_info.setText(list.get(position).getInfoContent()+"");
		
		helper.goods_time.setText(DateUtils.daysBetween(list.get(position).getPublishTime()));
		
		// The distance is shown as a total in kilometres, e.g. 30 becomes 共30公里.
		helper.goods_kilometers.setText("共"+list.get(position).getTransportDistance()+"公里");
		
		helper.goods_username.setText(list.get(position).getLinkMan());
		
		list.get(position).getIsStruct();
		
		// The listener is replaced on each bind so a recycled row reports the position it
		// currently shows, not the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(BaseDataUtils.isLogin(context)){
					// The message has what = 0, arg1 = the clicked position and arg2 = 0; the
					// receiver must read the position from arg1.
					handler.sendMessage(handler.obtainMessage(0, position, 0));
				}else{
					//如果未登陆则跳转到登陆页面
					Intent intent = new Intent(context,LoginActivity.class);
					// The login activity is started with the boolean extra "finish" set to true.
					intent.putExtra("finish",true);
					context.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}

}
