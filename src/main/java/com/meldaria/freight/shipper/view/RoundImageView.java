/*
 * ImageView that draws its bitmap clipped to an ellipse filling the view. onDraw paints a white
 * ellipse as a background, then crops the bitmap to the centred square of its shorter side with
 * centerSquareScaleBitmap. createRoundConerImage2 stretches that square into a w×h ellipse mask.
 * Drawables that are not a BitmapDrawable fall back to normal ImageView drawing.
 */
package com.meldaria.freight.shipper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {

	public RoundImageView(Context context) {
		this(context,null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void onDraw(Canvas canvas) {
		int w = this.getWidth();
		int h = this.getHeight();
		
		Drawable drawable = this.getDrawable(); 
        // Only a BitmapDrawable exposes a Bitmap to crop; anything else is drawn by ImageView
        // unchanged.
        if (!(drawable instanceof BitmapDrawable)) {
        	super.onDraw(canvas);
        	return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        Paint paint = new Paint(); 
        paint.setColor(Color.WHITE);
        RectF rectF=new RectF(0, 0, w, h);
        
        paint.setAntiAlias(true);  //去掉边上的锯齿 
        // Corner radii of half the width and half the height turn the rounded rect into an
        // ellipse, which is a circle when the view is square.
        canvas.drawRoundRect(rectF, w/2.0f, h/2.0f, paint); 	//画出铺满整个控件的白色矩形 
        
        int width=bitmap.getWidth();
        int height=bitmap.getHeight();
        // The edge length is the shorter side, so the crop keeps the full short side and trims the
        // long side equally at both ends.
        if(width>=height){
        	bitmap=centerSquareScaleBitmap(bitmap, height);
        }else{
        	bitmap=centerSquareScaleBitmap(bitmap, width);
        }
        
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // ImageView's own onDraw is not called on this path, so scaleType and the image matrix
        // have no effect, and the square is stretched to the view's size.
        canvas.drawBitmap(createRoundConerImage2(bitmap,w, h), 0, 0, null);
	}
	
	/** 
     * Draw the Image with RoundCorner 
     *  
     * @param source 
     */  
    private Bitmap createRoundConerImage2(Bitmap source,int w,int h) {  
    	// A fresh ARGB_8888 bitmap, so areas outside the ellipse stay transparent.
    	Bitmap roundConcerImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(roundConcerImage);  
        Paint paint = new Paint();  
        Rect rect = new Rect(0, 0, w, h);  
        RectF rectF = new RectF(0, 0, w, h);  
        paint.setAntiAlias(true);  
        canvas2.drawRoundRect(rectF, w/2.0f, h/2.0f, paint);  
        // SRC_IN keeps source pixels only where the ellipse was already drawn, masking the image
        // to that shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
        // A null source rect draws the whole square, scaled into w×h.
        canvas2.drawBitmap(source, null, rect, paint);  
  
        return roundConcerImage;  
    }
    
    /***
	 * 此函数是根据Bitmap中心截取正方形的bitmap.
	 * 
	 * @param bitmap
	 *            需要处理的原图片
	 * @param edgeLength
	 *            输出图片的长度
	 */
	public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
		// A null bitmap or a non-positive edge returns null.
		if (null == bitmap || edgeLength <= 0) {
			return null;
		}

		Bitmap result = bitmap;
		int widthOrg = bitmap.getWidth();
		int heightOrg = bitmap.getHeight();

		// Crops only when both sides are at least edgeLength; otherwise the input bitmap itself is
		// returned.
		if (widthOrg >= edgeLength && heightOrg >= edgeLength) {
			// 压缩到一个最小长度是edgeLength的bitmap
			int longerEdge = (int) (edgeLength * Math.max(widthOrg, heightOrg) / Math
					.min(widthOrg, heightOrg));
			// Scales so the shorter side equals edgeLength, keeping the aspect ratio in integer
			// arithmetic: 400×300 with edge 300 gives longerEdge 300*400/300 = 400, so the scaled
			// size is 400×300.
			int scaledWidth = widthOrg > heightOrg ? longerEdge : edgeLength;
			int scaledHeight = widthOrg > heightOrg ? edgeLength : longerEdge;
			// Cleared so that a failed scale or crop returns null rather than the input.
			result = null;
			Bitmap scaledBitmap;

			try {
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth,
						scaledHeight, true);
			} catch (Exception e) {
				return result;
			}

			// 从图中截取正中间的正方形部分。
			int xTopLeft = (scaledWidth - edgeLength) / 2;
			// Centre offsets: for 400×300 scaled to edge 300, x = (400-300)/2 = 50 and y = 0,
			// which selects the middle 300×300.
			int yTopLeft = (scaledHeight - edgeLength) / 2;

			try {
				result = Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft,
						edgeLength, edgeLength);
			} catch (Exception e) {
				return result;
			}
		}

		return result;
	}
}
