/*
 * Gallery that can slide one item at a time on its own and that turns each fling into a
 * single-step move. startAutoSlide schedules a Timer task every PERIOD ms that posts MSG_SLIDE to
 * handler, which then calls scrollToRight. While auto mode is on, a touch pauses the timer on down
 * and restarts it on up. Selection changes are reduced modulo sum and passed to a
 * ScrollToScreenCallback such as PageControlView.
 */
package com.meldaria.freight.shipper.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public class SNSGallery extends Gallery implements AdapterView.OnItemSelectedListener {

	public static final String TAG = SNSGallery.class.getSimpleName();
	private float myX1, myX2;	
	private ScrollToScreenCallback scrollToScreenCallback;
	private int sum = 0;

	private static final int MSG_SLIDE = 1;

	// 间隔时间是3秒
	private static final long PERIOD = 3000L;

	// Not scheduled until startAutoSlide; cancelAutoSlide cancels it and sets it to null.
	private Timer timer = new Timer();
	
	// Set only by startAutoSlide; once it is true, touches and flings restart the timer after
	// pausing it.
	private boolean isAutoSlideMode;
	
	private TimerTask task = new TimerTask() {

		@Override
		public void run() {
			Message m = Message.obtain();
			m.what = MSG_SLIDE;
			handler.sendMessage(m);
		}

	};
	// A default Handler binds to the looper of the thread that constructs the view, so slides run
	// there rather than on the Timer's background thread.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SLIDE:
				scrollToRight();
				break;
			}
		}
	};	

	public SNSGallery(Context context) {
		super(context);
	}

	public SNSGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SNSGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// sum must be positive before any selection arrives, because onItemSelected divides by it.
	public void setScrollToScreenCallback(ScrollToScreenCallback cb, int sum) {
		this.scrollToScreenCallback = cb;
		this.sum = sum;
		this.setOnItemSelectedListener(SNSGallery.this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		final int eventaction = e.getAction();

		switch(eventaction){
		case MotionEvent.ACTION_DOWN:
			if(isAutoSlideMode){
				cancelAutoSlide();
			}
			break;
		case MotionEvent.ACTION_UP:
			if(isAutoSlideMode){
				startAutoSlide();
			}
			break;			
		}
		
		// The down event records its raw X, so onFling compares against where the touch started.
		if (eventaction == MotionEvent.ACTION_DOWN) {
			myX1 = e.getRawX();
		}
		return super.onTouchEvent(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			myX2 = e2.getRawX();
			// The direction comes from the raw X difference against the down point; a zero
			// difference moves nothing.
			if (myX2 - myX1 < 0) {// 向左滑动
				scrollToRight();
			} else if (myX2 - myX1 > 0) {// 向右滑动
				scrollToLeft();
			}
			if(isAutoSlideMode){
				startAutoSlide();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning false without calling super replaces Gallery's own fling with the single step
		// above.
		return false;
	}	
    
    private void scrollToLeft() {
        // A synthetic scroll followed by a D-pad key event moves the selection one item in that
        // direction.
        onScroll(null, null, -1, 0);
        super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
    }
    
    private void scrollToRight() {
        onScroll(null, null, 1, 0);
        this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
    }    
    
    public void cancelAutoSlide(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
    }
    
    // A cancelled Timer cannot be reused and a TimerTask cannot be scheduled twice, so both are
    // recreated; the first slide happens PERIOD ms after this call.
    public void startAutoSlide(){
    	isAutoSlideMode = true;
    	cancelAutoSlide();
		timer = new Timer();
		task = null;
		task = new TimerTask() {
			@Override
			public void run() {
				Message m = Message.obtain();
				m.what = MSG_SLIDE;
				handler.sendMessage(m);
			}

		};
		timer.schedule(task, PERIOD, PERIOD);    	
    }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (scrollToScreenCallback != null) {
			// Maps adapter positions onto 0..sum-1: with sum 4, position 9 reports page 1.
			int cur = position % sum;
			scrollToScreenCallback.callback(cur);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	interface ScrollToScreenCallback {
		public void callback(int cur);
	}
}
