/*
 * Converts dp to pixels by multiplying by the display density and adding 0.5 before truncating, so
 * 10 dp at density 1.5 becomes (int) 15.5 = 15.
 */
package com.meldaria.freight.shipper.utlis;

import android.content.Context;

/**
 * dp 与 px 的换算
 */
public class DensityUtil {

    public static int dip2px(Context context, int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
