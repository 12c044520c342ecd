/*
 * ViewPager that catches IllegalArgumentException thrown by the parent's onInterceptTouchEvent and
 * returns false. The event then is not intercepted and goes on to the child, such as a zoomable
 * image, instead of crashing the app.
 */
package com.meldaria.freight.shipper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 大图浏览用的 ViewPager：缩放手势中多指事件的越界异常不再抛出
 */
public class FixedViewPager extends android.support.v4.view.ViewPager {

    public FixedViewPager(Context context) {
        super(context);
    }

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
