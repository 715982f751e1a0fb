// Stand-in for the JMessage SDK's cn.jpush.im.android.api.enums.MessageStatus.
package cn.jpush.im.android.api.enums;

public enum MessageStatus {
    send_going, send_success, send_fail, receive_success
}
