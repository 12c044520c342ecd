/*
 * Lays out children left to right and wraps to a new row when the next child would pass the inner
 * width. onMeasure measures every child, then runs arrange without placing anything to learn the
 * total height. onLayout runs arrange again with placement, so both passes wrap in the same way.
 */
package com.meldaria.freight.shipper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 标签容器：子控件从左到右排列，一行放不下时换到下一行
 */
public class NewlineViewGroup extends ViewGroup {

    public NewlineViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = arrange(width - getPaddingLeft() - getPaddingRight(), false) + getPaddingTop() + getPaddingBottom();
        // The width always takes the full size from the parent spec. The height is the rows' total
        // plus padding, limited by resolveSize.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        arrange(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /** Places the children row by row within maxWidth and returns the rows' height. */
    private int arrange(int maxWidth, boolean layout) {
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The x > 0 test lets a child wider than the row sit alone on its row, rather than
            // wrapping before anything is placed. Example: with maxWidth 100, children of width
            // 60, 50 and 30 form the rows [60] and [50, 30].
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            }
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        return y + rowHeight;
    }
}
