/*
 * Shows image thumbnails, one per id string, fetched over HTTP through HttpUtilsManager with a
 * placeholder drawable. Each ImageView is tagged with its id before the request, and the callback
 * sets the bitmap only if the tag still matches, so a recycled row that now shows another id
 * ignores late results. getItem returns the id string and getItemId returns the position.
 */
package com.meldaria.freight.shipper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.utlis.HttpUtilsManager;

import java.util.List;

public class LookImgAdapter extends BaseAdapter {
	
	private Context context;
	
	private List<String> list;
	
	/**
	 * Reassigned on every getView call to the holder of the row being bound.
	 */
	private ViewHolder holder;
	
	public LookImgAdapter(Context context){
		this.context = context;
	}
	
	/**
	 * @param list the list to set
	 */
	public void setList(List<String> list) {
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
	public String getItem(int position) {
		return list.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its holder attached only when nothing is recycled; the holder
		// is then read back from the tag for both cases.
		if (convertView == null) {
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
					  inflate(R.layout.item_imglook, null);
			holder = new ViewHolder();
			
			holder.imgQueue = (ImageView) convertView.findViewById(R.id.img_Queue);
			holder.imgQueue_ok = (RelativeLayout) convertView.findViewById(R.id.imgQueue_ok);
			holder.imgQueue_ok_icon = (ImageView) convertView.findViewById(R.id.imgQueue_ok_icon);
			
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		// The selection icon is hidden on every bind.
		holder.imgQueue_ok_icon.setVisibility(View.GONE);
		// The tag is set on every bind, null ids included, so a row rebound to a null id makes any
		// pending callback's equals check fail and discard its bitmap.
		holder.imgQueue.setTag(list.get(position));
		if(list.get(position)!=null){
			final ImageView view = holder.imgQueue;;
			// The id is captured so the callback can compare it with the view's current tag.
			final String id = list.get(position);
			// The id is added to the request as a query parameter and is also passed on to the
			// request call itself.
			String url = "http://www.freight-app.example/freight-shipper/base/server/downLoad.do?id="+list.get(position)+"&accessToken=";
			HttpUtilsManager.instance(context).httpToImageAndToken(
					url, list.get(position), 
					R.drawable.img_photo, 
					new HttpUtilsManager.OnBitmapDataListener() {
						@Override
						public void getBitmap(Bitmap bitmap) {
							if (id.equals(view.getTag())) {
								view.setImageBitmap(bitmap);
							}
						}
					});
			// Center-crop fills the thumbnail area, trimming whatever does not fit the view's
			// aspect ratio.
			holder.imgQueue.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		
		return convertView;
	}
	
	public class ViewHolder {
		ImageView imgQueue;
		RelativeLayout imgQueue_ok;
		ImageView imgQueue_ok_icon;
	}

}
