// Stand-in for the JMessage SDK's cn.jpush.im.api.BasicCallback (status 0 = success); called on the main thread.
package cn.jpush.im.api;

public abstract class BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage);
}
