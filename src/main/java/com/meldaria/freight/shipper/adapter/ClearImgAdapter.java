package com.meldaria.freight.shipper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.utlis.BitMapManager;
import com.meldaria.freight.shipper.utlis.ImageLruCache;
import com.meldaria.freight.shipper.utlis.ImageUtil;
import com.meldaria.freight.shipper.utlis.SingtonMode;
import com.meldaria.freight.shipper.vo.SelectImg;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class ClearImgAdapter extends BaseAdapter{

	
	private Context context;
	
	/**
	 * The adapter owns this list; addAll copies entries into it instead of keeping the caller's
	 * list.
	 */
	private ArrayList<SelectImg> list = new ArrayList<SelectImg>();
	private Handler handler;
	/**======= 图片 ======== **/
	private ImageLoader imageLoader;
	ImageLruCache myLruCache=SingtonMode.newSingtonMode().getMyLruCache();
	private ViewHolder holder;
	public ClearImgAdapter(Context context,Handler handler,ImageLoader imageLoader) {
		this.context = context;
		this.handler = handler;
		this.imageLoader=imageLoader;
		
	}

	public int getCount() {
		return list.size();
	}


	public SelectImg getItem(int position) {
		return list.get(position);
	}


	public long getItemId(int position) {
		return position;
	}
	
	
	/**
	 * Replaces the contents rather than appending: the list is cleared, refilled, and the view is
	 * refreshed even if copying threw.
	 */
	public void addAll(ArrayList<SelectImg> files) {
		try {
			list.clear();
			list.addAll(files);
		} catch (Exception e) {	
			e.printStackTrace();
		}
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is ignored, so each cell starts
        // from the add-picture placeholder at FIT_CENTER with the tick hidden.
        View mView = inflater.inflate(R.layout.item_imgclear, null);
        holder = new ViewHolder();
        holder.imgQueue = (ImageView)mView.findViewById(R.id.img_Queue);
        holder.imgQueue_ok = (RelativeLayout)mView.findViewById(R.id.imgQueue_ok);
        holder.imgQueue_ok_icon = (ImageView)mView.findViewById(R.id.imgQueue_ok_icon);
        holder.imgQueue.setImageResource(R.drawable.icon_addpic);
        holder.imgQueue.setScaleType(ImageView.ScaleType.FIT_CENTER);
        holder.imgQueue_ok_icon.setVisibility(View.GONE);
        // A null entry keeps that placeholder and gets no tick; only real entries switch to
        // CENTER_CROP and show the tick below.
        if(list.get(position)!=null){
        	  Bitmap bm =myLruCache.get(list.get(position).sdcardPath);
          	if (bm==null) {
          		 // On an LRU miss, a bitmap still reachable through the map's soft reference is
          		 // moved back into the LRU and its map entry is dropped, so the next bind hits the
          		 // first lookup.
          		 SoftReference<Bitmap> softSizeReference= (SoftReference<Bitmap>) myLruCache.getMap().get(list.get(position).sdcardPath);
          		if (softSizeReference!=null&&softSizeReference.get()!=null) {
          			Bitmap bm2=softSizeReference.get();
                     myLruCache.put(list.get(position).sdcardPath, softSizeReference.get());
                     myLruCache.getMap().remove(list.get(position).sdcardPath);
                     holder.imgQueue.setImageBitmap(bm2);
				}else {
					// isId entries resolve their path through ImageUtil. A missing or zero-length
					// file falls back to the img_photo drawable, which is not cached, while a
					// bitmap decoded from the file is cached under the entry's sdcardPath.
					if (list.get(position).isId) {
						File f = ImageUtil.getImageToPath(context, list.get(position).sdcardPath);
						if(f==null || f.length()<=0){
							bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_photo);
						}else{
							bm = BitMapManager.getBitmap(f.getPath(),2);
							if (bm!=null ) {
		                 		myLruCache.put(list.get(position).sdcardPath, bm);
							}
						}
						holder.imgQueue.setImageBitmap(bm);
					}else {
						try {
							if(list.get(position).sdcardPath!=null){
								// Other entries load asynchronously. The listener shows img_photo
								// while loading and caches the finished bitmap under the same path
								// key, so the LRU lookup finds it next time.
								final String path = list.get(position).sdcardPath;
								imageLoader.displayImage("file://"+path, holder.imgQueue, new SimpleImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
										holder.imgQueue.setImageResource(R.drawable.img_photo);
										super.onLoadingStarted(imageUri, view);
									}
									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
		                                if (loadedImage!=null) {
		                                	 myLruCache.put(path, loadedImage);
										}
										super.onLoadingComplete(imageUri, view, loadedImage);
									}
								});
							}else{
								// A non-isId entry with a null path keeps the add-picture icon but
								// still gets CENTER_CROP and the tick below.
								holder.imgQueue.setImageResource(R.drawable.icon_addpic);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}else {
				holder.imgQueue.setImageBitmap(bm);
			}
				holder.imgQueue.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.imgQueue_ok_icon.setVisibility(View.VISIBLE);
		      }
          	holder.imgQueue_ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The Handler is told first and only then is the entry removed, so the
					// receiver sees the pre-removal index; tapping the third cell sends arg1 = 2
					// and arg2 = -1.
					handler.sendMessage(handler.obtainMessage(1, position, -1));
					list.remove(position);
					notifyDataSetChanged();
				}
	        });      
		return mView;
	}
	/** 清空适配器*/
	public void clear(){
		// Empties the owned list and redraws, leaving no cells.
		list.clear();
		notifyDataSetChanged();
	}
	
	  public class ViewHolder {
		  ImageView imgQueue;
		   RelativeLayout imgQueue_ok;
		   ImageView imgQueue_ok_icon;
	  }
}
