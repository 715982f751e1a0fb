/*
 * Receives the drag, fling and scale steps a gesture detector reports for a touched image.
 */
package cn.elnebex.lebronjiang.mivavex.hailong.photoview.gestures;

/**
 * 手指操作图像的回调
 */
public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

}
