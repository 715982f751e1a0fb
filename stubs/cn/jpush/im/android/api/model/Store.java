// Part of the JMessage SDK stand-in (no SDK counterpart): the in-process IM state (users, groups, conversations) and its operations.
package cn.jpush.im.android.api.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.EventNotificationContent.EventNotificationType;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import de.greenrobot.event.EventBus;

public final class Store {
    public static final int NOT_LOGGED_IN = 871300, USER_NOT_EXIST = 801003, WRONG_PASSWORD = 801004,
            USER_EXIST = 898001, NO_SUCH_USER = 898002, FILE_ERROR = 898003, NO_SUCH_GROUP = 898006,
            NOT_IN_GROUP = 898005, REPEATED_MEMBER = 899011;
    static final Object LOCK = new Object();
    /**
     * Accounts exist only in these in-process maps and are gone when the process ends, unlike
     * JMessage, where register and login go through its server.
     */
    private static final Map<String, UserInfo> users = new HashMap<String, UserInfo>();
    private static final Map<String, String> passwords = new HashMap<String, String>();
    static final Map<Long, GroupInfo> groups = new HashMap<Long, GroupInfo>();
    static final Map<String, Conversation> conversations = new LinkedHashMap<String, Conversation>();
    static String me;
    private static String entered;
    static long ticks;
    private static final long UPLOAD_MS = 500;
    private static Context context;
    public static int notificationMode = 1;
    private static final String CLICK = "cn.jpush.im.android.NOTIFICATION_CLICK";
    private static final Map<Integer, Message> notified = new HashMap<Integer, Message>();
    public static EventBus bus = newBus();
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "jmessage");
        t.setDaemon(true);
        return t;
    });

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        bus = newBus();
        BroadcastReceiver clicks = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                Message m;
                synchronized (LOCK) {
                    m = notified.remove(intent.getIntExtra("id", 0));
                }
                if (m != null) bus.post(new NotificationClickEvent(m));
            }
        };
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(clicks, new IntentFilter(CLICK), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(clicks, new IntentFilter(CLICK));
        }
    }

    // Mode 0 shows none, mode 4 (silent) shows them without sound; a tap posts a NotificationClickEvent.
    private static void notify(Message m) {
        if (context == null || notificationMode == 0) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean silent = notificationMode == 4;
        int id;
        synchronized (LOCK) {
            id = notified.size() + 1;
            while (notified.containsKey(id)) id++;
            notified.put(id, m);
        }
        Intent click = new Intent(CLICK).setPackage(context.getPackageName()).putExtra("id", id);
        PendingIntent pi = PendingIntent.getBroadcast(context, id, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            String channel = silent ? "jmessage_silent" : "jmessage";
            nm.createNotificationChannel(new NotificationChannel(channel, silent ? "消息(静音)" : "消息",
                    silent ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT));
            b = new Notification.Builder(context, channel);
        } else {
            b = new Notification.Builder(context).setDefaults(silent ? 0 : Notification.DEFAULT_ALL);
        }
        String nick = m.from == null ? "" : m.from.getNickname();
        String title = nick == null || nick.length() == 0 ? (m.from == null ? "" : m.from.getUserName()) : nick;
        String text = m.content instanceof TextContent
                ? ((TextContent) m.content).getText() : "[" + m.getContentType() + "]";
        nm.notify(id, b.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title)
                .setContentText(text).setContentIntent(pi).setAutoCancel(true).build());
    }

    private static EventBus newBus() {
        return EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false)
                .throwSubscriberException(true).build();
    }

    public static String text(int code) {
        switch (code) {
            case 0: return "Success";
            case NOT_LOGGED_IN: return "not logged in";
            case USER_NOT_EXIST: case NO_SUCH_USER: return "user not exist";
            case WRONG_PASSWORD: return "invalid password";
            case USER_EXIST: return "user exist";
            case FILE_ERROR: return "file not exist";
            case NO_SUCH_GROUP: return "group not exist";
            case NOT_IN_GROUP: return "user not in group";
            case REPEATED_MEMBER: return "repeated added";
            default: return "error " + code;
        }
    }

    public static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void background(Runnable r) {
        POOL.execute(r);
    }

    // A copy of src in the app's cache, or null when src can't be read.
    public static File keep(File src, String name) {
        if (src == null || !src.isFile()) {
            return null;
        }
        if (context == null) {
            return src;
        }
        File dst = new File(new File(context.getCacheDir(), "jmessage"), name);
        try {
            dst.getParentFile().mkdirs();
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return dst;
        } catch (IOException e) {
            return null;
        }
    }

    public static int register(String userName, String password) {
        synchronized (LOCK) {
            if (users.containsKey(userName)) {
                return USER_EXIST;
            }
            users.put(userName, new UserInfo(users.size() + 1, userName));
            passwords.put(userName, password);
            return 0;
        }
    }

    public static int login(String userName, String password) {
        synchronized (LOCK) {
            if (!users.containsKey(userName)) {
                return USER_NOT_EXIST;
            }
            if (!passwords.get(userName).equals(password)) {
                return WRONG_PASSWORD;
            }
            me = userName;
            entered = null;
            return 0;
        }
    }

    public static void logout() {
        synchronized (LOCK) {
            me = null;
            entered = null;
        }
    }

    public static UserInfo myInfo() {
        synchronized (LOCK) {
            return me == null ? null : users.get(me);
        }
    }

    public static UserInfo registered(String userName) {
        synchronized (LOCK) {
            return users.get(userName);
        }
    }

    static UserInfo user(String userName) {
        UserInfo u = registered(userName);
        return u != null ? u : new UserInfo(0, userName);
    }

    public static GroupInfo group(long groupId) {
        synchronized (LOCK) {
            return groups.get(groupId);
        }
    }

    public static void setAvatar(UserInfo user, File file) {
        user.avatarPath = file.getAbsolutePath();
    }

    public static Conversation get(ConversationType type, Object target) {
        synchronized (LOCK) {
            return me == null ? null : conversations.get(Conversation.key(me, type, String.valueOf(target)));
        }
    }

    static Conversation open(String owner, ConversationType type, String target) {
        synchronized (LOCK) {
            if (owner == null) {
                return null;
            }
            Conversation c = conversations.get(Conversation.key(owner, type, target));
            if (c == null) {
                c = new Conversation(owner, type, target);
                conversations.put(c.key(), c);
            }
            return c;
        }
    }

    public static boolean remove(ConversationType type, Object target) {
        synchronized (LOCK) {
            return me != null && conversations.remove(Conversation.key(me, type, String.valueOf(target))) != null;
        }
    }

    // Newest first.
    public static List<Conversation> list() {
        synchronized (LOCK) {
            List<Conversation> list = new ArrayList<Conversation>();
            for (Conversation c : conversations.values()) {
                if (c.owner.equals(me)) {
                    list.add(c);
                }
            }
            list.sort((a, b) -> Long.compare(b.lastTime, a.lastTime));
            return list;
        }
    }

    public static void enter(ConversationType type, Object target) {
        synchronized (LOCK) {
            entered = me == null ? null : Conversation.key(me, type, String.valueOf(target));
            Conversation c = entered == null ? null : conversations.get(entered);
            if (c != null) {
                c.unread = 0;
            }
        }
    }

    public static void exit() {
        synchronized (LOCK) {
            entered = null;
        }
    }

    private static boolean isEntered(Message m) {
        synchronized (LOCK) {
            return Conversation.key(m.owner, m.targetType, m.target).equals(entered);
        }
    }

    // Adds m to its owner's conversation; true when that owner is the logged-in user.
    private static boolean land(Message m) {
        Conversation c = open(m.owner, m.targetType, m.target);
        c.messages.add(m);
        c.lastTime = ++ticks;
        boolean mine = m.owner.equals(me);
        if (m.direct == MessageDirect.receive && !(mine && c.key().equals(entered))) {
            c.unread++;
        }
        return mine;
    }

    private static Message received(String owner, ConversationType type, String target, UserInfo from, MessageContent content) {
        return new Message(owner, type, target, from, MessageDirect.receive, content.forReceiver(),
                MessageStatus.receive_success, System.currentTimeMillis());
    }

    // The message joins its sender's conversation now; it reaches the receivers, and the callbacks run, on the main thread
    // (an image once its upload, a copy made off the main thread taking UPLOAD_MS as over a network, is done).
    public static void send(final Message m) {
        synchronized (LOCK) {
            land(m);
        }
        // Unlike JMessage, which sends through its server to other devices, delivery here copies
        // the message into each receiver's conversation inside this process, so only users
        // registered in this Store can receive it.
        Runnable deliver = () -> {
            List<Message> arrived = new ArrayList<Message>();
            int code = 0;
            synchronized (LOCK) {
                List<String> to = new ArrayList<String>();
                if (m.targetType == ConversationType.single) {
                    if (users.containsKey(m.target)) to.add(m.target);
                    else code = NO_SUCH_USER;
                } else {
                    GroupInfo g = groups.get(Long.parseLong(m.target));
                    if (g == null) code = NO_SUCH_GROUP;
                    else if (!g.members.contains(m.from)) code = NOT_IN_GROUP;
                    else for (UserInfo u : g.members) if (u != m.from) to.add(u.getUserName());
                }
                for (String r : to) {
                    String target = m.targetType == ConversationType.single ? m.owner : m.target;
                    Message copy = received(r, m.targetType, target, m.from, m.content);
                    if (land(copy)) arrived.add(copy);
                }
                m.status = code == 0 ? MessageStatus.send_success : MessageStatus.send_fail;
            }
            if (code == 0 && m.progressCallback != null && m.getContentType() == ContentType.image) {
                m.progressCallback.onProgressUpdate(1.0);
            }
            if (m.sendCompleteCallback != null) {
                m.sendCompleteCallback.gotResult(code, text(code));
            }
            for (Message a : arrived) {
                if (!isEntered(a)) notify(a);
                bus.post(new MessageEvent(a));
            }
        };
        if (m.content instanceof ImageContent) {
            background(() -> {
                ((ImageContent) m.content).upload();
                new Handler(Looper.getMainLooper()).postDelayed(deliver, UPLOAD_MS);
            });
        } else {
            main(deliver);
        }
    }

    // Adds or removes members; each change lands as an event message in the members' group conversations.
    public static int changeMembers(long groupId, List<String> userNames, boolean add) {
        List<Message> arrived = new ArrayList<Message>();
        synchronized (LOCK) {
            GroupInfo g = groups.get(groupId);
            if (me == null) return NOT_LOGGED_IN;
            if (g == null) return NO_SUCH_GROUP;
            UserInfo mine = users.get(me);
            if (!g.members.contains(mine)) return NOT_IN_GROUP;
            List<UserInfo> changed = new ArrayList<UserInfo>();
            for (String name : userNames) {
                UserInfo u = users.get(name);
                if (u == null) return NO_SUCH_USER;
                if (add == g.members.contains(u) || changed.contains(u)) return add ? REPEATED_MEMBER : NOT_IN_GROUP;
                changed.add(u);
            }
            List<UserInfo> audience = new ArrayList<UserInfo>(g.members);
            if (add) {
                g.members.addAll(changed);
                audience.addAll(changed);
            } else {
                g.members.removeAll(changed);
            }
            EventNotificationType type = add ? EventNotificationType.group_member_added : EventNotificationType.group_member_removed;
            for (UserInfo u : changed) {
                Map<String, String> extras = new HashMap<String, String>();
                extras.put("username", u.getNickname());
                extras.put("rpid", u.getUserName());
                for (UserInfo r : audience) {
                    Message m = received(r.getUserName(), ConversationType.group, String.valueOf(groupId), mine,
                            new EventNotificationContent(type, extras));
                    if (land(m)) arrived.add(m);
                }
            }
        }
        for (final Message a : arrived) main(() -> bus.post(new MessageEvent(a)));
        return 0;
    }
}
