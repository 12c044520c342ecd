/*
 * ListView that, when posted as a Runnable, eases its vertical scroll offset back to zero.
 */
package com.meldaria.freight.shipper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PopListview extends ListView implements Runnable {

	private float mLastDownY = 0;
	private int mDistance = 0;
	private int mStep = 10;
	private boolean mPositive = false;


	public PopListview(Context context) {
		super(context);
	}

	public PopListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PopListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	@Override
	public void run() {
		// Moves mDistance toward zero by mStep, which grows by one each frame, and reposts every
		// 10 ms. Starting from 25 with mPositive true, it goes 15, 4, -8, then snaps to 0.
		mDistance += mDistance > 0 ? -mStep : mStep;
		scrollTo(0, mDistance);

		if ((mPositive && (mDistance <= 0)) || (!mPositive && (mDistance >= 0))) {
			scrollTo(0, 0);
			mDistance = 0;
			mLastDownY = 0;
		} else {
			mStep ++;
			postDelayed(this, 10);
		}
	}

}
