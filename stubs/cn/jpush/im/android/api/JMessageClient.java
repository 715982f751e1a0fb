// Stand-in for the JMessage SDK's cn.jpush.im.android.api.JMessageClient, backed by the in-process Store; callbacks run on the main thread.
package cn.jpush.im.android.api;

import android.content.Context;

import java.io.File;
import java.util.List;

import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.Store;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

/**
 * Unlike JMessage, which works through its servers, every call here reads or changes the
 * in-process Store, and callbacks get their code and text from Store on the main thread.
 */
public class JMessageClient {
    public static void init(Context context) {
        Store.init(context);
    }

    public static void setNotificationMode(int mode) {
        Store.notificationMode = mode;
    }

    public static void registerEventReceiver(Object receiver) {
        if (!Store.bus.isRegistered(receiver)) {
            Store.bus.register(receiver);
        }
    }

    public static void unRegisterEventReceiver(Object receiver) {
        Store.bus.unregister(receiver);
    }

    private static void result(final BasicCallback callback, final int code) {
        if (callback != null) {
            Store.main(() -> callback.gotResult(code, Store.text(code)));
        }
    }

    public static void register(String userName, String password, BasicCallback callback) {
        result(callback, Store.register(userName, password));
    }

    public static void login(String userName, String password, BasicCallback callback) {
        result(callback, Store.login(userName, password));
    }

    public static void logout() {
        Store.logout();
    }

    public static UserInfo getMyInfo() {
        return Store.myInfo();
    }

    /**
     * Only the nickname field is applied here: any other field is ignored yet reported as success
     * with code 0, whereas JMessage updates that field.
     */
    public static void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        UserInfo mine = Store.myInfo();
        if (mine != null && field == UserInfo.Field.nickname) {
            mine.setNickname(info.getNickname());
        }
        result(callback, mine == null ? Store.NOT_LOGGED_IN : 0);
    }

    public static void updateUserAvatar(final File avatar, final BasicCallback callback) {
        final UserInfo mine = Store.myInfo();
        if (mine == null) {
            result(callback, Store.NOT_LOGGED_IN);
            return;
        }
        Store.background(() -> {
            File kept = Store.keep(avatar, "avatar_" + mine.getUserName() + "_" + System.nanoTime());
            if (kept != null) {
                Store.setAvatar(mine, kept);
            }
            result(callback, kept != null ? 0 : Store.FILE_ERROR);
        });
    }

    /**
     * Lookups find only users registered in this Store, never a server account.
     */
    public static void getUserInfo(String userName, final GetUserInfoCallback callback) {
        final UserInfo u = Store.registered(userName);
        final int code = u != null ? 0 : Store.NO_SUCH_USER;
        Store.main(() -> callback.gotResult(code, Store.text(code), u));
    }

    public static void getGroupInfo(long groupId, final GetGroupInfoCallback callback) {
        final GroupInfo g = Store.group(groupId);
        final int code = g != null ? 0 : Store.NO_SUCH_GROUP;
        Store.main(() -> callback.gotResult(code, Store.text(code), g));
    }

    public static List<Conversation> getConversationList() {
        return Store.list();
    }

    public static Conversation getSingleConversation(String userName) {
        return Store.get(ConversationType.single, userName);
    }

    public static Conversation getGroupConversation(long groupId) {
        return Store.get(ConversationType.group, groupId);
    }

    public static boolean deleteSingleConversation(String userName) {
        return Store.remove(ConversationType.single, userName);
    }

    public static boolean deleteGroupConversation(long groupId) {
        return Store.remove(ConversationType.group, groupId);
    }

    public static void enterSingleConversaion(String userName) {
        Store.enter(ConversationType.single, userName);
    }

    public static void enterGroupConversation(long groupId) {
        Store.enter(ConversationType.group, groupId);
    }

    public static void exitConversaion() {
        Store.exit();
    }

    public static void sendMessage(Message message) {
        Store.send(message);
    }

    public static void addGroupMembers(long groupId, List<String> userNames, BasicCallback callback) {
        result(callback, Store.changeMembers(groupId, userNames, true));
    }

    public static void removeGroupMembers(long groupId, List<String> userNames, BasicCallback callback) {
        result(callback, Store.changeMembers(groupId, userNames, false));
    }
}
