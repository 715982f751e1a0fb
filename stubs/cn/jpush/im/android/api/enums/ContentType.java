// Stand-in for the JMessage SDK's cn.jpush.im.android.api.enums.ContentType.
package cn.jpush.im.android.api.enums;

public enum ContentType {
    text, image, voice, location, custom, eventNotification
}
