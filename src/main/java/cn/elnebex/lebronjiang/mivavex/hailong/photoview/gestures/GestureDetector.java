/*
 * Declares the calls a touch gesture detector exposes: feed motion events, query scaling, attach a
 * listener.
 */
package cn.elnebex.lebronjiang.mivavex.hailong.photoview.gestures;

import android.view.MotionEvent;

/**
 * 手势识别检测器
 */
public interface GestureDetector {

    abstract boolean onTouchEvent(MotionEvent ev);

    abstract boolean isScaling();

    abstract void setOnGestureListener(OnGestureListener listener);
}
