/*
 * Measures with a very large AT_MOST height, so the ListView reports the height of all its rows
 * and the enclosing ScrollView does the scrolling.
 */
package com.meldaria.freight.shipper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 中的 ListView：高度展开到显示全部行
 */
public class ScrollViewToListView extends ListView {

    public ScrollViewToListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
