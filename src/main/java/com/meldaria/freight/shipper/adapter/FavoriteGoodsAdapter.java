/*
 * Lists FavoriteGoodsVo.FavoriteGood entries using the same item_goodssource row as the other
 * source lists, filling info text, a publish-time label, distance and contact name. The list must
 * be supplied through setList before display, because getCount reads its size directly. Each
 * recycled row reuses the Helper stored in its tag, so all four text views are overwritten on
 * every bind.
 */
package com.meldaria.freight.shipper.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler;
import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.utlis.DateUtils;
import com.meldaria.freight.shipper.view.LoadDialog;
import com.meldaria.freight.shipper.vo.FavoriteGoodsVo;

import java.util.List;

public class FavoriteGoodsAdapter extends BaseAdapter {
    private List<FavoriteGoodsVo.FavoriteGood>list;
    private Context context;
    private Handler handler;
	private LoadDialog loadDialog;
	private HttpHandler<String> httpHandler;
	/**
	 * Holds the row currently being bound; it is replaced on each getView call.
	 */
	private Helper helper;


    public FavoriteGoodsAdapter(Context context,Handler handler) {
        this.context=context;
        this.handler=handler;

    }
    public void setList(List<FavoriteGoodsVo.FavoriteGood> list) {
        this.list=list;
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
		// Inflation and view lookups happen only when no recycled view is offered.
		if(convertView ==null){
			helper=new Helper();
			LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflater.inflate(R.layout.item_goodssource, null);
			helper.goods_kilometers= (TextView) convertView.findViewById(R.id.goods_kilometers);
			helper.goods_info= (TextView) convertView.findViewById(R.id.goods_info);
			helper.goods_time= (TextView) convertView.findViewById(R.id.goods_time);
			helper.goods_username= (TextView) convertView.findViewById(R.id.goods_username);
			convertView.setTag(helper);
		}else{
			helper= (Helper) convertView.getTag();
		}
		// Appending "" means null content is shown as the text "null" instead of reaching setText
		// as null.
		helper.goods_info.setText(list.get(position).getInfoContent()+"");
		// The long publish time goes to DateUtils.daysBetween, and its result is shown unchanged.
		long time = list.get(position).getPublishTime();
		helper.goods_time.setText(DateUtils.daysBetween(time));
		// A distance of 120 displays as "共120公里".
		helper.goods_kilometers.setText("共"+list.get(position).getTransportDistance()+"公里");
		helper.goods_username.setText(list.get(position).getLinkMan());

		return convertView;
    }

	class Helper{
		TextView goods_username;
		TextView goods_info;
		TextView goods_time;
		TextView goods_kilometers;
	}


}
