/*
 * Subclass of the support ViewPager that adds no behavior, only the two constructors, so it can be
 * created in code or inflated from XML.
 */
package com.meldaria.freight.shipper.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页广告、运单、收藏等页面的左右滑动容器
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
