/*
 * Lists FavoriteCarsourceVo.Favoritecar entries in the item_goodssource row layout, showing info
 * text, a publish-time label from DateUtils.daysBetween, the transport distance and the contact
 * name. setList must be called before display, because getCount reads the list size directly. Rows
 * are recycled through the viewHelper kept in each view's tag, so each bind rewrites all four text
 * views.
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
import com.meldaria.freight.shipper.vo.FavoriteCarsourceVo;

import java.util.List;

public class FavoriteCarAdapter extends BaseAdapter {
    private List<FavoriteCarsourceVo.Favoritecar> list;
    private LoadDialog loadDialog;
    private HttpHandler<String> httpHandler;
    /**
     * Holds the row currently being bound, reassigned on every getView call from a new instance or
     * the tag.
     */
    private viewHelper helper;
    private Handler handler;
    private Context context;

    public FavoriteCarAdapter(Context context,Handler handler) {
        this.context=context;
        this.handler=handler;

    }


    public void setList(List<FavoriteCarsourceVo.Favoritecar> list) {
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

		// Only a new row is inflated and has its four views looked up; a recycled row reuses the
		// holder from its tag.
		if(convertView==null){
			helper=new viewHelper();
			LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflater.inflate(R.layout.item_goodssource, null);
			helper.goods_kilometers= (TextView) convertView.findViewById(R.id.goods_kilometers);
			helper.goods_info= (TextView) convertView.findViewById(R.id.goods_info);
			helper.goods_time= (TextView) convertView.findViewById(R.id.goods_time);
			helper.goods_username= (TextView) convertView.findViewById(R.id.goods_username);
			convertView.setTag(helper);
		}else{
			helper= (viewHelper) convertView.getTag();
		}
		// Concatenating with "" keeps null out of setText; missing content displays as "null".
		helper.goods_info.setText(list.get(position).getInfoContent()+"");
		// Here the publish time is a long, and DateUtils.daysBetween turns it into the text that
		// is shown.
		long time = list.get(position).getPublishTime();
		helper.goods_time.setText(DateUtils.daysBetween(time));
		// Distance is wrapped as "共…公里", so 350 displays as "共350公里".
		helper.goods_kilometers.setText("共"+list.get(position).getTransportDistance()+"公里");
		helper.goods_username.setText(list.get(position).getLinkMan());
		
		return convertView;

    }

	/**
	 * 内部类加载容器
	 */
	class viewHelper{
		TextView goods_username;
		TextView goods_info;
		TextView goods_time;
		TextView goods_kilometers;
	}









}
