/*
 * Holds one process-wide xUtils BitmapUtils image loader behind a singleton. instance(Context)
 * creates and configures it on the first call only, and instance(int, int) and delCache depend on
 * that call having come first. Placeholder images set through instance(int, int) go on the shared
 * loader, so they apply to every later caller.
 */
package com.meldaria.freight.shipper.utlis;

import android.content.Context;
import android.graphics.Bitmap;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;

/**
 * 网络图片加载单例对象
 *
 */
public class BitmapUtilsManager {

    /**
     * 声明自己的一个对象
     */
    private static BitmapUtilsManager manager = new BitmapUtilsManager();

    /**
     * 声明xUtils加载图片的工具对象
     */
    private static BitmapUtils bmpUtils;

    /**
     * 构造方法私有化
     */
    private BitmapUtilsManager() {

    }

    /**
     * 功能描述：通过单例模式,创建 BitmapUtils对象
     *
     * @param context
     * @return
     */
    public static BitmapUtilsManager instance(Context context) {
        // Configuration happens only on the first call. Later calls ignore their context and
        // return the same manager.
        if (bmpUtils == null) {
            if (BaseDataUtils.isSdcardUse()) {
                // With external storage mounted, the disk cache goes in the app's external "image"
                // directory. Otherwise the library's default cache location is used.
                bmpUtils = new BitmapUtils(context.getApplicationContext(), context.getExternalFilesDir(BaseDataUtils.IMAGENAME).getPath());
                bmpUtils.configDiskCacheEnabled(true);
            } else {
                bmpUtils = new BitmapUtils(context.getApplicationContext());
            }
            // Three loader threads, a memory cache, decode size capped at the screen size, and
            // full 32-bit ARGB pixels.
            bmpUtils.configThreadPoolSize(3);
            bmpUtils.configMemoryCacheEnabled(true);
            bmpUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context.getApplicationContext()));
            bmpUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
        }
        return manager;
    }

    /**
     * 功能描述： 设置加载中显示图片和加载失败时显示图片
     *
     * @param imageLoading
     * @param loadFailed
     * @return
     */
    public BitmapUtils instance(int imageLoading, int loadFailed) {

        // Both resource ids must be non-zero, otherwise the previous placeholders stay. bmpUtils
        // is null until instance(Context) has run.
        if (imageLoading != 0 && loadFailed != 0) {
            bmpUtils.configDefaultLoadingImage(imageLoading);// 加载中显示图片
            bmpUtils.configDefaultLoadFailedImage(loadFailed);// 加载失败时显示图片
        }

        return bmpUtils;
    }

    /**
     * 功能描述： 清除缓存数据
     *
     * @return
     */
    public boolean delCache() {
        // Clears both the memory and disk caches. It returns false only when the loader was never
        // created.
        if (bmpUtils != null) {
            bmpUtils.clearCache();
            bmpUtils.clearDiskCache();
            return true;
        }
        return false;
    }

    /**
     * 功能描述： 清除指定url缓存数据
     *
     * @return
     */
    public boolean delCache(String url) {
        if (bmpUtils != null) {
            // Removes only the disk entry for this url and leaves the memory cache untouched.
            bmpUtils.clearDiskCache(url);
            return true;
        }
        return false;
    }

}
