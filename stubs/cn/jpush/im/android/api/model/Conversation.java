// Stand-in for the JMessage SDK's cn.jpush.im.android.api.model.Conversation; a (serializable) handle on a conversation in Store.
package cn.jpush.im.android.api.model;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;

public class Conversation implements Serializable {
    final String owner;
    final ConversationType type;
    final String target;
    transient List<Message> messages = new ArrayList<Message>();
    transient int unread;
    transient long lastTime = ++Store.ticks; // when it last changed, in Store's ticks (ms can tie)

    Conversation(String owner, ConversationType type, String target) {
        this.owner = owner;
        this.type = type;
        this.target = target;
    }

    static String key(String owner, ConversationType type, String target) {
        return owner + "/" + type + "/" + target;
    }

    String key() {
        return key(owner, type, target);
    }

    private Conversation live() {
        synchronized (Store.LOCK) {
            return Store.conversations.get(key());
        }
    }

    public static Conversation createSingleConversation(String userName) {
        return Store.open(Store.me, ConversationType.single, userName);
    }

    // Creates the group when it is new; the logged-in user joins it.
    public static Conversation createGroupConversation(long groupId) {
        synchronized (Store.LOCK) {
            if (Store.me == null) {
                return null;
            }
            GroupInfo g = Store.groups.get(groupId);
            if (g == null) {
                // In this stub a group that is not yet known is made here on the spot, named by
                // its id, and the logged-in user is added to its members; in the JMessage SDK a
                // group is made on the server through JMessageClient.createGroup, and
                // createGroupConversation only opens the local conversation for it.
                g = new GroupInfo(groupId, String.valueOf(groupId));
                Store.groups.put(groupId, g);
            }
            UserInfo me = Store.myInfo();
            if (!g.members.contains(me)) {
                g.members.add(me);
            }
            return Store.open(Store.me, ConversationType.group, String.valueOf(groupId));
        }
    }

    public ConversationType getType() {
        return type;
    }

    public Object getTargetInfo() {
        synchronized (Store.LOCK) {
            return type == ConversationType.group ? Store.groups.get(Long.parseLong(target)) : Store.user(target);
        }
    }

    public Message createSendMessage(MessageContent content) {
        return new Message(owner, type, target, Store.registered(owner), MessageDirect.send, content,
                MessageStatus.send_going, System.currentTimeMillis());
    }

    public Message createSendImageMessage(File imageFile) throws FileNotFoundException {
        return createSendMessage(new ImageContent(imageFile));
    }

    public Message createSendCustomMessage(Map<String, String> values) {
        return createSendMessage(new CustomContent(values));
    }

    // null once the conversation has been deleted.
    public List<Message> getAllMessage() {
        synchronized (Store.LOCK) {
            Conversation c = live();
            return c == null ? null : new ArrayList<Message>(c.messages);
        }
    }

    public boolean deleteAllMessage() {
        synchronized (Store.LOCK) {
            Conversation c = live();
            if (c == null) {
                return false;
            }
            c.messages.clear();
            c.unread = 0;
            return true;
        }
    }

    public int getUnReadMsgCnt() {
        synchronized (Store.LOCK) {
            Conversation c = live();
            return c == null ? 0 : c.unread;
        }
    }

    @Override
    public String toString() {
        return "Conversation{" + key() + "}";
    }
}
