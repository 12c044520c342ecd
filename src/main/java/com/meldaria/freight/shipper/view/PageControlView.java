/*
 * Row of page-indicator dots that follows the current gallery page. init builds one ImageView per
 * page. SNSGallery then calls callback with a page index, which marks the dot at that index
 * selected and clears the others.
 */
package com.meldaria.freight.shipper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldaria.freight.shipper.R;

public class PageControlView extends LinearLayout implements
		SNSGallery.ScrollToScreenCallback {

	private Context context;
	private int margin=0;

	public PageControlView(Context context) {
		super(context);
	}

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must run before callback. A size of 0 leaves the row empty, and calling it again replaces
	 * the old dots.
	 */
	public void init(Context context, int size) {
		this.context = context;
		generatePageControl(size);
	}

	@Override
	public void callback(int cur) {
		int count = getChildCount();
		// An index outside 0..count-1 leaves every dot unselected.
		for (int i = 0; i < count; i++) {
			ImageView imageview = (ImageView) getChildAt(i);
			if (cur == i) {
				imageview.setSelected(true);
			} else {
				imageview.setSelected(false);
			}
		}
	}

	private void generatePageControl(int size) {
		if(this.getChildCount()>0){
			this.removeAllViews();
		}
		for (int i = 0; i < size; i++) {
			ImageView imageview = new ImageView(context);
			LayoutParams params=new LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin=margin;
			params.rightMargin=margin;
			imageview.setLayoutParams(params);
			imageview.setImageResource(R.drawable.page_point);
			// margin is 0, so this 10 px left padding is the only spacing between dots.
			imageview.setPadding(10, 0, 0, 0);
			this.addView(imageview);
		}
	}
}
