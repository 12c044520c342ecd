/*
 * Shows a loading indicator: an icon drawn a fifth of the way across and vertically centred,
 * followed by a waiting caption whose trailing dots cycle from zero to three. Text size and the
 * caption's vertical offset are picked from the screen width at construction. Each onDraw call
 * draws the next frame and then lets ImageView draw its own drawable on top.
 */
package com.meldaria.freight.shipper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.ImageView;

import com.meldaria.freight.shipper.R;

public class LoadImageView extends ImageView{
	/**
	 * Frame counter from 0 to 3 giving the number of dots; it advances once per onDraw and wraps
	 * back to 0 after 3.
	 */
	private int count;
	private int width,height;
	private float range;//图片与文字的距离
	private int size;//文字的大小

	public LoadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSize(context);
	}
	
	public LoadImageView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		setSize(context);
	}
	
	public LoadImageView(Context context) {
		super(context);
		setSize(context);
	}
	
	/**
	 * Widths 480 to 719 give range 7 and size 20, widths 720 to 1079 give 10 and 30, and 1080 and
	 * up give 15 and 45; below 480 both keep their default of 0.
	 */
	private void setSize(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int widths = wm.getDefaultDisplay().getWidth();
		if(widths>=480&&widths<720){
			range=7;
			size=20;
		}
		if(widths>=720&&widths<1080){
			range=10;
			size=30;
		}
		if(widths>=1080){
			range=15;
			size=45;
		}
	}

	protected void onDraw(Canvas canvas) {
		Paint paint=new Paint();
		height = canvas.getHeight();
		width = canvas.getWidth();
		paint.setAntiAlias(true);//去锯齿
		paint.setColor(Color.BLACK);//画笔颜色 
		paint.setTextSize(size);
		Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.orientation);
		canvas.drawBitmap(bitmap, width/5,(height-bitmap.getHeight())/2, paint);
	    if(count==0){
	    	// The text starts just right of the icon, and range pushes its baseline below the
	    	// vertical middle.
	    	canvas.drawText("  请稍后", width/5+bitmap.getWidth(), height/2+range, paint);
	    	count=1;
	    }else if(count==1){
	    	canvas.drawText("  请稍后.", width/5+bitmap.getWidth(), height/2+range, paint);
	    	count=2;
	    }else if(count==2){
	    	canvas.drawText("  请稍后..", width/5+bitmap.getWidth(), height/2+range, paint);
	    	count=3;
	    }else if(count==3){
	    	canvas.drawText("  请稍后...", width/5+bitmap.getWidth(), height/2+range, paint);
	    	count=0;
	    }
		super.onDraw(canvas);
	}

}
