// Stand-in for the JMessage SDK's cn.jpush.im.android.api.callback.ProgressUpdateCallback; called on the main thread.
package cn.jpush.im.android.api.callback;

public abstract class ProgressUpdateCallback {
    public abstract void onProgressUpdate(double percent);
}
