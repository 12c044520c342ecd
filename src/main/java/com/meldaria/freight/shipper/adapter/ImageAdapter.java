/*
 * Feeds a ViewPager with zoomable full-size image pages shown in a popup, built up front from
 * either SelectImg records (setList) or plain strings (setLists). Each setter inflates one page
 * per entry and appends it to viewList, which getCount, instantiateItem and destroyItem all read,
 * so pages persist between swipes and a second setter call adds pages after the existing ones.
 * Bitmaps are looked up in an ImageLruCache, then in its soft-reference map, then loaded from disk
 * or through ImageLoader, with a placeholder drawable as the last resort. Tapping or clicking a
 * page dismisses the popup manager.
 */
package com.meldaria.freight.shipper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.meldaria.freight.shipper.R;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.meldaria.freight.shipper.utlis.BitMapManager;
import com.meldaria.freight.shipper.utlis.ImageLruCache;
import com.meldaria.freight.shipper.utlis.ImageUtil;
import com.meldaria.freight.shipper.utlis.SingtonMode;
import com.meldaria.freight.shipper.view.PopupWindowManager;
import com.meldaria.freight.shipper.vo.SelectImg;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends PagerAdapter {
	
	/**
	 * Pages built by the setters and kept for the adapter's lifetime; the pager's positions index
	 * straight into this list.
	 */
	private List<View> viewList = new ArrayList<View>();
	
	private ImageLoader imageLoader;
	
	private Context context;
	
	private List<SelectImg> list;
	
	private List<String> lists;
	
	private PopupWindowManager manager;
	
	/**
	 * Cache consulted before its soft-reference map; bitmaps found or loaded here are put back
	 * into it under the path or string key.
	 */
	ImageLruCache myLruCache = SingtonMode.newSingtonMode().getMyLruCache();
	
	public ImageAdapter(Context context, PopupWindowManager manager){
		this.context = context;
		this.manager = manager;
	}
	
	/**
	 * @param imageLoader the imageLoader to set
	 */
	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}
	
	public void setList(List<SelectImg> list){
		this.list = list;
		// Pages are built immediately, so the list must be non-null and the context and manager
		// already set; setImageLoader must also come first when any entry is not flagged isId.
		getView();
	}
	
	public void setLists(List<String> lists){
		this.lists = lists;
		getView2();
	}

	/**
	 * Builds one page per string; each string is both the cache key and the value handed to
	 * ImageUtil.getImageToPath to find a local file.
	 */
	private void getView2(){
		for (int i = 0; i < lists.size(); i++) {
			
			View view = LayoutInflater.from(context).inflate(R.layout.window_image, null);
			
			PhotoView image = (PhotoView) view.findViewById(R.id.shoew_big_img);
			
			// Photo taps and plain clicks are both routed to dismiss the popup.
			image.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				
				@Override
				public void onPhotoTap(View view, float x, float y) {
					manager.dismiss();
				}
			});
			
			image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					manager.dismiss();
				}
			});
			
			// Lookup order: LRU cache, then soft references, then the file on disk, then the
			// placeholder drawable.
			Bitmap bitmap = myLruCache.get(lists.get(i));
			if(bitmap==null){
				// A bitmap still held by a soft reference is moved back into the LRU cache and
				// removed from the soft map, so the next lookup hits the cache directly.
				SoftReference<Bitmap> soft = myLruCache.getMap().get(lists.get(i));
				if(soft!=null&&soft.get()!=null){
					bitmap = soft.get();
					myLruCache.put(lists.get(i),soft.get());
					myLruCache.getMap().remove(lists.get(i));
					image.setImageBitmap(bitmap);
				}else{
					File file = ImageUtil.getImageToPath(context, lists.get(i));
					// A missing or zero-length file goes straight to the placeholder; a decode
					// returning null also falls back, and only a decoded bitmap is cached, so the
					// placeholder is never stored under the key.
					if(file!=null&&file.length()>0){
						bitmap = BitMapManager.getBitmap(file.getPath(),1);
						if(bitmap!=null){
							myLruCache.put(lists.get(i),bitmap);
						}else{
							bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_photo);
						}
					}else{
						bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_photo);
					}
				}
			}
			// Applied once for every branch, including the soft-reference branch that already set
			// it.
			image.setImageBitmap(bitmap);
			viewList.add(view);
		}
	}
	
	/*
	 * 初始化
	 */
	private void getView(){
		for (int i = 0; i < list.size(); i++) {
			// Final so the anonymous loading listener can read the path when the load completes.
			final SelectImg selectImg = list.get(i);
			
			View view = LayoutInflater.from(context).inflate(R.layout.window_image, null);
			
			final PhotoView image = (PhotoView) view.findViewById(R.id.shoew_big_img);
			image.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				
				@Override
				public void onPhotoTap(View view, float x, float y) {
					manager.dismiss();
				}
			});
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					manager.dismiss();
				}
			});
			
			// The SD card path is the cache key for every branch below.
			Bitmap bitmap = myLruCache.get(selectImg.sdcardPath);
			if(bitmap ==null){
				//获取lrucache中的软引用对象
				SoftReference<Bitmap> soft = myLruCache.getMap().get(selectImg.sdcardPath);
				if(soft!=null&&soft.get()!=null){
					bitmap = soft.get();
					myLruCache.put(selectImg.sdcardPath,soft.get());
					myLruCache.getMap().remove(selectImg.sdcardPath);
					image.setImageBitmap(bitmap);
				}else if(selectImg.isId){
					File file = ImageUtil.getImageToPath(context, selectImg.sdcardPath);
					if(file!=null&&file.length()>0){
						bitmap = BitMapManager.getBitmap(file.getPath(),1);
						if(bitmap!=null){
							myLruCache.put(selectImg.sdcardPath,bitmap);
						}
					}
					if(bitmap==null){
						bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_photo);
					}
					image.setImageBitmap(bitmap);
				}else{
					imageLoader.displayImage("file://"+selectImg.sdcardPath, image,new SimpleImageLoadingListener(){
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							image.setImageResource(R.drawable.img_photo);
							super.onLoadingStarted(imageUri, view);
						}
						@Override
						public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
							if(loadedImage!=null){
								myLruCache.put(selectImg.sdcardPath,loadedImage);
							}
							super.onLoadingComplete(imageUri, view, loadedImage);
						}
					});
				}
			}else{
				image.setImageBitmap(bitmap);
			}
			viewList.add(view);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return viewList.size();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View, java.lang.Object)
	 */
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself, so an identity comparison is enough to
		// match page and view.
		return arg0 == arg1;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is only detached from the container; it stays in viewList and is added again by
		// instantiateItem when the pager returns to that position.
		container.removeView(viewList.get(position));
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup, int)
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(viewList.get(position));
		return viewList.get(position);
	}
}
