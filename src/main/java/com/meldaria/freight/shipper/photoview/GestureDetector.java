package com.meldaria.freight.shipper.photoview;

import android.view.MotionEvent;

/**
 * @ClassName: GestureDetector
 * @Description: 手势监听器
 */
public interface GestureDetector {
	/**
	 * 手势回调
	 *
	 */
     boolean onTouchEvent(MotionEvent ev);

     /**
      * 设置手势回调接口
      *
      */
     void setOnGestureListener(OnGestureListener listener);

     /**
      * 是否正拖动处理
      *
      */
     boolean isDragging();

     /**方法功能: 是否进行缩放处理
      *
      */
     boolean isScaling();
 }
