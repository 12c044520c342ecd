/*
 * Bitmap LruCache sized in bytes, so maxSize is a byte budget; bitmaps evicted for space move into
 * a soft-reference map that callers query, promote from and clear.
 */
package com.meldaria.freight.shipper.utlis;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class ImageLruCache extends  LruCache<String, Bitmap>{  
	private Map<String ,SoftReference<Bitmap>> map = new LinkedHashMap<>();
    public ImageLruCache(int maxSize) {  
        super(maxSize);  
    }  
    @Override  
    protected int sizeOf(String key, Bitmap bmp) {  
        // For example, a 100×50 ARGB_8888 bitmap counts as 400 row bytes × 50 = 20000.
        return bmp.getRowBytes() * bmp.getHeight();
    }  
    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,Bitmap newValue) {
    	// Only space evictions are kept; remove or put replacements are not.
    	if(evicted){
    		SoftReference<Bitmap> rf = new SoftReference<>(oldValue);
    		map.put(key, rf);
    	}    	
    }
    
    public Map<String ,SoftReference<Bitmap>> getMap(){
    	return this.map;
    }
    
    public void clearMap(){
    	map.clear();
    }
}
