/*
 * Lazily creates one shared ImageLruCache sized to an eighth of Runtime.maxMemory; a 64 MB heap,
 * for example, passes 8 MB in bytes. newSingtonMode is synchronized, so concurrent first calls
 * still build only one instance.
 */
package com.meldaria.freight.shipper.utlis;

/**
 * 全局唯一的图片缓存：占可用内存的八分之一
 */
public class SingtonMode {
    private static SingtonMode singtonMode;
    private final ImageLruCache myLruCache;

    private SingtonMode() {
        myLruCache = new ImageLruCache((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    public static synchronized SingtonMode newSingtonMode() {
        if (singtonMode == null) {
            singtonMode = new SingtonMode();
        }
        return singtonMode;
    }

    public ImageLruCache getMyLruCache() {
        return myLruCache;
    }
}
