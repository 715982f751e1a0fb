// Stand-in for the JMessage SDK's cn.jpush.im.android.api.enums.MessageDirect.
package cn.jpush.im.android.api.enums;

public enum MessageDirect {
    send, receive
}
