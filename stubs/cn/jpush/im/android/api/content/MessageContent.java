// Stand-in for the JMessage SDK's cn.jpush.im.android.api.content.MessageContent.
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

public abstract class MessageContent {
    public abstract ContentType getContentType();

    // The content as the receiver's copy of a message holds it.
    public MessageContent forReceiver() {
        return this;
    }
}
