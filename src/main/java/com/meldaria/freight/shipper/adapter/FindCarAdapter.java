/*
 * Lists CarSource.Source entries in the shared item_goodssource row, filling info text, a
 * publish-time label, distance and contact name. setList must be called before display, because
 * getCount reads the list size directly. Rows are recycled through the viewHelper kept in each
 * view's tag.
 */
package com.meldaria.freight.shipper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.utlis.DateUtils;
import com.meldaria.freight.shipper.vo.CarSource;

import java.util.List;

public class FindCarAdapter extends BaseAdapter {
    private List<CarSource.Source>list;
    /**
     * Holds the row currently being bound; getView replaces it each call.
     */
    private viewHelper helper;
    private Context context;

    public FindCarAdapter(Context context) {
        this.context=context;

    }
    public void setList(List<CarSource.Source> list) {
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

        // A new row is inflated and its four views are looked up once; a recycled row takes the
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
        // Appending "" keeps null out of setText, so missing content reads "null".
        helper.goods_info.setText(list.get(position).getInfoContent()+"");
        // Unlike the favourites adapters, the publish time here is a String, and it is handed to
        // DateUtils.daysBetween as text.
        String time = list.get(position).getPublishTime();
        helper.goods_time.setText(DateUtils.daysBetween(time));
        // A distance of 80 displays as "共80公里".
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
