// Stand-in for the JMessage SDK's cn.jpush.im.android.api.callback.GetUserInfoCallback; called on the main thread.
package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.UserInfo;

public abstract class GetUserInfoCallback {
    public abstract void gotResult(int responseCode, String responseMessage, UserInfo info);
}
