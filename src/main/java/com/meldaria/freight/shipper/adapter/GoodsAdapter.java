/*
 * Binds a list of goods records into list rows, each showing a closed or published state, the
 * description text, the transport distance and how long ago the record was published. The list is
 * supplied through setList and must be set before the list view asks for the count, since getCount
 * reads its size directly. getView inflates the item layout only when no recycled row is offered
 * and caches its four text views in a Helper stored as the row's tag, so later binds skip the
 * lookups and only rewrite the text.
 */
package com.meldaria.freight.shipper.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.utlis.DateUtils;
import com.meldaria.freight.shipper.vo.GoodsVo;

import java.util.List;

public class GoodsAdapter extends BaseAdapter {

	/**
	 * Rows to display, replaced as a whole by setList; each position passed to getView indexes
	 * straight into it.
	 */
	private List<GoodsVo.Goods> list;

	private Activity context;
	
	private Handler handler;
	
	private Helper helper;
	
	/**
	 * An Activity is taken because getView obtains the layout inflater service from it.
	 */
	public GoodsAdapter(Activity context, Handler handler){
		this.context = context;
		
		this.handler = handler;
	}
	
	public void setList(List<GoodsVo.Goods> list) {
		this.list = list;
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
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// views cached in the tag; otherwise the cached Helper is read back from the tag.
		if(convertView == null){
			helper = new Helper();
			convertView = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
					  inflate(R.layout.item_goods, null);																	   
			helper.goods_state = (TextView)convertView.findViewById(R.id.goods_state);
			helper.goods_info = (TextView)convertView.findViewById(R.id.goods_info);
			helper.goods_kilometers = (TextView)convertView.findViewById(R.id.goods_kilometers);
			helper.goods_time = (TextView)convertView.findViewById(R.id.goods_time);
			convertView.setTag(helper);
		}else{
			helper = (Helper) convertView.getTag();
		}
		String state = list.get(position).getStatus();
		// Only status "4" shows the closed label; every other value, null included, shows the
		// published label, because equals is called on the literal.
		if("4".equals(state)){
			helper.goods_state.setText("已关闭");
		}else{
			helper.goods_state.setText("已发布");
		}
		// Appending an empty string makes a null description display as the text "null" instead of
		// being passed as null.
		helper.goods_info.setText(list.get(position).getInfoContent()+"");
		// The distance is wrapped in a total-kilometres phrase, e.g. a distance of 12 becomes
		// 共12公里.
		helper.goods_kilometers.setText("共"+list.get(position).getTransportDistance()+"公里");
		helper.goods_time.setText(DateUtils.daysBetween(list.get(position).getPublishTime()));
		
		return convertView;
	}
	
	/**
	 * Holds the row's text views so a recycled row can be rebound without calling findViewById
	 * again.
	 */
	class Helper{
		TextView goods_state;
		TextView goods_info;
		TextView goods_kilometers;
		TextView goods_time;
	}

}
