// Stand-in for the JMessage SDK's cn.jpush.im.android.api.enums.ConversationType.
package cn.jpush.im.android.api.enums;

public enum ConversationType {
    single, group
}
