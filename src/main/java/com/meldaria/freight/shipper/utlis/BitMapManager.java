/*
 * Decodes image files at reduced resolution by passing sampleSize straight to BitmapFactory's
 * inSampleSize; for example, 4 gives a quarter of the width and height. The File overload only
 * forwards its path.
 */
package com.meldaria.freight.shipper.utlis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 按采样率读取本地图片，sampleSize 为 2 时宽高各取一半
 */
public class BitMapManager {

    public static Bitmap getBitmap(String path, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getBitmapOptimizeToFileName(File file, int sampleSize) {
        return getBitmap(file.getPath(), sampleSize);
    }
}
