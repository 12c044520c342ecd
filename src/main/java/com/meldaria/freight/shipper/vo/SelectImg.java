/*
 * Represents one picked image and loads it as a downsampled Bitmap through the ImageLruCache
 * obtained from SingtonMode, whose map of soft references serves as a second tier under the same
 * sdcardPath key. With isId set, the path is resolved through ImageUtil and a bundled drawable
 * covers a missing file; otherwise the file is decoded directly, with the thumbnail as a fallback.
 */
package com.meldaria.freight.shipper.vo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldaria.freight.shipper.R;
import com.meldaria.freight.shipper.utlis.ImageLruCache;
import com.meldaria.freight.shipper.utlis.ImageUtil;
import com.meldaria.freight.shipper.utlis.SingtonMode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;

public class SelectImg {
   public boolean isSeleted=false;
   public String thumbPath;// 缩略图
   public String  sdcardPath;// 原图
   public boolean isId=false;
   
   private Bitmap bitmap;
   public Bitmap getBitmap(Context context,int n) {
	   ImageLruCache cache=SingtonMode.newSingtonMode().getMyLruCache();
	   Bitmap bitmap=null;
	   if (isId) {
		   bitmap=cache.get(sdcardPath);
		   if (bitmap==null) {
			// On a cache miss, a soft reference under the same key may still hold the bitmap; if
			// so it goes back into the cache and is removed from the map, which avoids a fresh
			// decode.
			SoftReference<Bitmap> softReference=(SoftReference<Bitmap>) cache.getMap().get(sdcardPath);
			if (softReference==null||softReference.get()==null) {
				
				bitmap=this.getBitmap(context, sdcardPath, n);
				cache.put(sdcardPath, bitmap);
			}else{
				  bitmap=softReference.get();
				  cache.put(sdcardPath, softReference.get());
				  cache.getMap().remove(sdcardPath);
			}
		}
	} else {
		    bitmap=cache.get(sdcardPath);
		   if (bitmap==null) {
				SoftReference<Bitmap> softReference=(SoftReference<Bitmap>) cache.getMap().get(sdcardPath);
				if (softReference==null||softReference.get()==null) {
					// A FileNotFoundException in revitionImageSize yields null rather than an
					// error, which is what lets the thumbnail fallback below run.
					bitmap=this.revitionImageSize(sdcardPath,n);
			    	if (bitmap==null) {
			    		//根据路径没取到原图时可能已被删除,改用缩略图
						if (thumbPath!=null) {
							bitmap=this.revitionImageSize(thumbPath,n);
						}
					}
			    	if (bitmap!=null) {
			    		// Stored under sdcardPath even when the thumbnail was decoded, so later
			    		// calls get the thumbnail-based bitmap without retrying the original file.
			    		cache.put(sdcardPath, bitmap);   
					}
				}else{
					  bitmap=softReference.get();
					  cache.put(sdcardPath, softReference.get());
					  cache.getMap().remove(sdcardPath);
				}
			}
	}
	return bitmap;
}
   private Bitmap revitionImageSize(String path, int size) {  
	      Bitmap bitmap=null;
		    try {  
		        BufferedInputStream in = new BufferedInputStream(  
		                new FileInputStream(new File(path)));  
		        BitmapFactory.Options options = new BitmapFactory.Options();  
		        // The first pass reads only the dimensions into options; that spends the stream,
		        // so a fresh one is opened for the real decode.
		        options.inJustDecodeBounds = true;  
		        BitmapFactory.decodeStream(in, null, options);  
		        in.close();  
		        in = new BufferedInputStream(  
                        new FileInputStream(new File(path)));
		        // inSampleSize shrinks each side by that factor, so a 4000 by 3000 image decoded
		        // with 4 comes out at 1000 by 750.
		        options.inSampleSize=ImageUtil.calculateInSampleSize(options);
		        options.inJustDecodeBounds = false;  
		        bitmap = BitmapFactory.decodeStream(in, null, options);
		        in.close();
		    } catch (FileNotFoundException e) {  
		        bitmap=null;
		    } catch (IOException e) {  
		        bitmap=null;
		        e.printStackTrace();  
		    }  
		    return bitmap;
		}
   private Bitmap getBitmap(Context context,String imgPath,int n){
	   Bitmap bitmap=null;
	   File file=ImageUtil.getImageToPath(context, imgPath);
	   if (file==null||file.length()<=0) {
		   bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_photo);
	   	} else {  
	   		BitmapFactory.Options opts = new BitmapFactory.Options();  
	   		opts.inJustDecodeBounds=true;
	   		BitmapFactory.decodeFile(file.getPath(), opts);
	   		opts.inSampleSize=ImageUtil.calculateInSampleSize(opts);
	       opts.inJustDecodeBounds = false; 
	       bitmap=BitmapFactory.decodeFile(file.getPath(), opts);
		}
	 return bitmap;
   }
   
   
   
}
