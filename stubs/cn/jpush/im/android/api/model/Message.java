// Stand-in for the JMessage SDK's cn.jpush.im.android.api.model.Message: one copy per conversation it lies in.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.api.BasicCallback;

public class Message {
    final String owner;
    final ConversationType targetType;
    final String target;
    final UserInfo from;
    final MessageDirect direct;
    final MessageContent content;
    final long createTime;
    MessageStatus status;
    BasicCallback sendCompleteCallback;
    ProgressUpdateCallback progressCallback;

    Message(String owner, ConversationType targetType, String target, UserInfo from, MessageDirect direct,
            MessageContent content, MessageStatus status, long createTime) {
        this.owner = owner;
        this.targetType = targetType;
        this.target = target;
        this.from = from;
        this.direct = direct;
        this.content = content;
        this.status = status;
        this.createTime = createTime;
    }

    public ContentType getContentType() {
        return content.getContentType();
    }

    public MessageContent getContent() {
        return content;
    }

    public MessageDirect getDirect() {
        return direct;
    }

    public UserInfo getFromUser() {
        return from;
    }

    public long getCreateTime() {
        return createTime;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public ConversationType getTargetType() {
        return targetType;
    }

    public Object getTargetInfo() {
        synchronized (Store.LOCK) {
            return targetType == ConversationType.group ? Store.groups.get(Long.parseLong(target)) : Store.user(target);
        }
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        sendCompleteCallback = callback;
    }

    public boolean isSendCompleteCallbackExists() {
        return sendCompleteCallback != null;
    }

    public void setOnContentUploadProgressCallback(ProgressUpdateCallback callback) {
        progressCallback = callback;
    }

    public boolean isContentUploadProgressCallbackExists() {
        return progressCallback != null;
    }

    @Override
    public String toString() {
        return "Message{" + getContentType() + ", " + direct + ", from=" + (from == null ? null : from.getUserName())
                + ", " + targetType + " " + target + ", " + status + ", " + createTime + "}";
    }
}
