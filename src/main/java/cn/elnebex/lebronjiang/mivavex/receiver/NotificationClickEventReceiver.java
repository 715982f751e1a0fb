/*
 * Turns a tapped IM notification into a ChatActivity launch: the constructor registers the object
 * with JMessageClient, which then hands each NotificationClickEvent to onEvent, where the intent
 * is built from the message's conversation target.
 */
package cn.elnebex.lebronjiang.mivavex.receiver;

import android.content.Context;
import android.content.Intent;

import cn.elnebex.lebronjiang.mivavex.activity.msg.ChatActivity;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

/**
 * Opens the chat of an IM notification the user taps. Registers itself with the IM client when
 * built.
 */
public class NotificationClickEventReceiver {

    private Context mContext;

    public NotificationClickEventReceiver(Context context) {
        mContext = context;
        JMessageClient.registerEventReceiver(this);
    }

    public void onEvent(NotificationClickEvent event) {
        Message msg = event.getMessage();
        Intent intent = new Intent(mContext, ChatActivity.class);
        // Group chats pass a flag and the group id; single chats pass the peer's user name, and
        // ChatActivity has to read these same extra keys.
        if (msg.getTargetType() == ConversationType.group) {
            intent.putExtra("isgroup", true);
            intent.putExtra("groupid", ((GroupInfo) msg.getTargetInfo()).getGroupID());
        } else {
            intent.putExtra("cn.elnebex.lebronjiang.mivavex.activity.msg.targetId", ((UserInfo) msg.getTargetInfo()).getUserName());
        }
        // NEW_TASK is required to start an activity from a non-Activity Context; CLEAR_TOP closes
        // any activities above an existing ChatActivity in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }
}
