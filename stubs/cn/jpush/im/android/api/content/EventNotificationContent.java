// Stand-in for the JMessage SDK's cn.jpush.im.android.api.content.EventNotificationContent (group member changes).
package cn.jpush.im.android.api.content;

import java.util.Map;

import cn.jpush.im.android.api.enums.ContentType;

public class EventNotificationContent extends MessageContent {
    public enum EventNotificationType {
        group_member_added, group_member_removed, group_member_exit, group_info_updated
    }

    private final EventNotificationType type;
    private final Map<String, String> extras;

    public EventNotificationContent(EventNotificationType type, Map<String, String> extras) {
        this.type = type;
        this.extras = extras;
    }

    public EventNotificationType getEventNotificationType() {
        return type;
    }

    public Map<String, String> getStringExtras() {
        return extras;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.eventNotification;
    }
}
