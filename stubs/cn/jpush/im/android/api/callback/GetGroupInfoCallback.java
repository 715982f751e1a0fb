// Stand-in for the JMessage SDK's cn.jpush.im.android.api.callback.GetGroupInfoCallback; called on the main thread.
package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.GroupInfo;

public abstract class GetGroupInfoCallback {
    public abstract void gotResult(int responseCode, String responseMessage, GroupInfo groupInfo);
}
