/*
 * Callbacks for gesture results: drag offsets, fling start point and velocity, and a scale factor
 * about a focus point.
 */
package com.meldaria.freight.shipper.photoview;

/**
 * @ClassName: OnGestureListener
 * @Description: 手势监听回调
 */
public interface OnGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
            float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
