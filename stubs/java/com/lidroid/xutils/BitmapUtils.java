/*
 * Stand-in for xUtils 2's BitmapUtils, which no registry serves. The app only configures it and
 * clears its caches, and displays no image through it, so the display settings are taken and not
 * used; it holds nothing in memory, and its disk cache is one folder.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;

import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.File;

public class BitmapUtils {
    private final File diskCacheDir;

    public BitmapUtils(Context context) {
        this(context, new File(context.getCacheDir(), "xBitmapCache").getPath());
    }

    public BitmapUtils(Context context, String diskCachePath) {
        this.diskCacheDir = new File(diskCachePath);
    }

    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        return this;
    }

    public BitmapUtils configThreadPoolSize(int size) {
        return this;
    }

    public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
        return this;
    }

    public BitmapUtils configDefaultBitmapMaxSize(BitmapSize size) {
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        return this;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        return this;
    }

    public void clearCache() {
        clearDiskCache();
    }

    public void clearDiskCache() {
        File[] files = diskCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** Cached files are named by the hash of their address. */
    public void clearDiskCache(String uri) {
        new File(diskCacheDir, Integer.toHexString(uri.hashCode())).delete();
    }
}
