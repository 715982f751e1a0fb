/*
 * Checks the rules the message screens rest on, driven through the MsgRun and AppRun helpers. The
 * first test counts unread messages on the tab while a chat or the system screen is shown and
 * after it is destroyed. The second adds and removes group members from the chat panel and reads
 * the history the removed member can see. The third deletes a need and joins its group after the
 * server has dropped it. unread and at find a tab row by peer name, converting between MsgRun.rows
 * indexes and adapter positions that include header views.
 */
package cn.elnebex.lebronjiang.mivavex.activity.msg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.Mivavex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.elnebex.lebronjiang.mivavex.AppRun;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the message screens rest on: unread counts, group member changes, deleting a need and joining its group. */
@RunWith(RobolectricTestRunner.class)
public class MsgRulesTest {
    /** The unread count a conversation's row shows ("" for none). */
    private static String unread(ListView tab, String name) {
        // at returns an adapter position, so the header count is taken off to index rows. For
        // example, with two headers a peer at position 3 is rows index 1. A row of three texts or
        // fewer has no count. An unknown name makes at return -1, so this index is negative and
        // the lookup fails.
        List<String> row = MsgRun.rows(tab).get(at(tab, name) - tab.getHeaderViewsCount());
        return row.size() > 3 ? row.get(3) : "";
    }

    /**
     * Returns the first row whose first text equals name, as a position ready for
     * getAdapter().getView, or -1 when nothing matches.
     */
    private static int at(ListView tab, String name) {
        List<List<String>> rows = MsgRun.rows(tab);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).get(0).equals(name)) {
                return i + tab.getHeaderViewsCount();
            }
        }
        return -1;
    }

    @Test
    public void unreadCountsClearWhileAChatIsShownAndCountAgainAfterLeaving() throws Exception {
        MsgRun m = new MsgRun();
        String me = m.user("13940000071", "小周");
        String a = m.user("13940000072", "阿己");
        String account = m.run.call("msget/message/systemmsg", "").getString("msgid");
        JMessageClient.register(account, account, null);
        Conversation fromSystem = MsgRun.side(account, me);
        JMessageClient.getMyInfo().setNickname("品将助手");
        Conversation fromA = MsgRun.side(a, me);
        MsgRun.say(fromSystem, "通知一");
        MsgRun.say(fromSystem, "通知二");
        MsgRun.say(fromA, "一");
        m.start("13940000071");
        ListView tab = m.tab();
        assertEquals("1", unread(tab, "阿己"));

        tab.getAdapter().getView(at(tab, "阿己"), null, tab).performClick();
        ActivityController<ChatActivity> chat = MsgRun.open(m.run.main, ChatActivity.class);
        // This arrives while the chat is shown and is not counted. Only "三", sent after destroy,
        // is counted, so the row shows "1".
        MsgRun.say(fromA, "二");
        chat.pause().stop().destroy();
        MsgRun.say(fromA, "三");
        assertTrue(AppRun.await(() -> "1".equals(unread(tab, "阿己"))));

        // The system conversation counts both notices. After its screen has shown them and been
        // destroyed, only the fourth notice counts.
        assertEquals("2", unread(tab, "品将助手"));
        tab.getAdapter().getView(0, null, tab).performClick();
        ActivityController<MessageSystemActivity> system = MsgRun.open(m.run.main, MessageSystemActivity.class);
        ListView list = (ListView) system.get().findViewById(R.id.system_chat_list);
        assertTrue(AppRun.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        MsgRun.say(fromSystem, "通知三");
        system.pause().stop().destroy();
        MsgRun.say(fromSystem, "通知四");
        assertTrue(AppRun.await(() -> "1".equals(unread(tab, "品将助手"))));
    }

    @Test
    public void memberChangesFollowTheGroupAndReachTheMembers() throws Exception {
        MsgRun m = new MsgRun();
        String me = m.user("13940000081", "群主甲");
        String other = m.user("13940000082", "成员丙");
        long group = Long.parseLong(m.need(me, "组队跑步"));
        JMessageClient.login(me, me, null);
        Conversation.createGroupConversation(group);
        m.start("13940000081");
        ListView tab = m.tab();
        tab.getAdapter().getView(2, null, tab).performClick();
        ChatActivity chat = AppRun.follow(m.run.main);
        AppRun.idle(300);
        chat.findViewById(R.id.top_panel_right).performClick();
        View panel = chat.findViewById(R.id.group_detail_view);
        GridView grid = (GridView) panel.findViewById(R.id.group_memberlist);
        TextView count = (TextView) panel.findViewById(R.id.group_memberlist_count);

        grid.getAdapter().getView(0, null, grid).findViewById(R.id.grid_avatar).performLongClick();
        // The owner cannot remove themselves; long-clicking their own cell only shows a toast.
        assertEquals("不能删除自己", ShadowToast.getTextOfLatestToast());
        // The add cell is always the last position. An unknown name leaves the dialog open, the
        // owner is refused as already in the group, and the other user joins.
        for (String name : new String[]{"nobody", me, other}) {
            grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.grid_avatar).performClick();
            Dialog add = ShadowDialog.getLatestDialog();
            ((EditText) add.findViewById(R.id.user_name_et)).setText(name);
            add.findViewById(R.id.commit_btn).performClick();
            AppRun.idle(300);
            if (name.equals(me)) {
                assertEquals(chat.getString(R.string.user_already_exist_toast), ShadowToast.getTextOfLatestToast());
            } else if (name.equals("nobody")) {
                assertTrue(add.isShowing());
                add.dismiss();
            }
        }
        assertEquals("全部群成员(2)", count.getText().toString());
        Dialog last = ShadowDialog.getLatestDialog();
        // Position 2 is the add cell. Passing the member cell from position 1 as convertView
        // checks that the reused cell's long-click opens no removal dialog.
        grid.getAdapter().getView(2, grid.getAdapter().getView(1, null, grid), grid).findViewById(R.id.grid_avatar).performLongClick();
        assertSame("the add cell in a recycled member cell deletes no one", last, ShadowDialog.getLatestDialog());
        // A message sent before the removal, and one sent after it, so the removed member's
        // history shows the difference.
        MsgRun.type(chat, "欢迎");
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.grid_avatar).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.commit_btn).performClick();
        AppRun.idle(300);
        MsgRun.type(chat, "再见");
        assertEquals("全部群成员(1)", count.getText().toString());

        JMessageClient.login(other, other, null);
        List<String> seen = new ArrayList<>();
        for (Message msg : JMessageClient.getGroupConversation(group).getAllMessage()) {
            seen.add(msg.getContentType() == ContentType.text ? ((TextContent) msg.getContent()).getText() : msg.getContentType().name());
        }
        // Logged in as the removed member, the history holds a join event, the text sent before
        // removal and a removal event, but not the text sent after it.
        assertEquals(java.util.Arrays.asList("eventNotification", "欢迎", "eventNotification"), seen);
    }

    @Test
    public void aNeedIsDeletedOnlyWhenConfirmedAndTheServerHasIt() throws Exception {
        MsgRun m = new MsgRun();
        String me = m.user("13940000091", "老赵");
        m.need(me, "采购电脑");
        m.start("13940000091");
        MessagePostedNeedsActivity posted = m.postedNeeds();
        ListView list = (ListView) posted.findViewById(R.id.list);
        list.getAdapter().getView(0, null, list).performClick();
        MessageNeedDetailMyActivity detail = AppRun.follow(posted);

        detail.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.idle(300);
        assertFalse(detail.isFinishing());
        int needid = m.run.call("msget/message/postedneeds", "rpid=" + me).getJSONArray("postedneeds").getJSONObject(0).getIntValue("needid");
        // The need is removed on the server directly, behind the screen's back.
        m.run.call("msget/message/deletewanted", "needid=" + needid);
        detail.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A condition that never holds is used only to let time pass; the false result is not
        // checked.
        AppRun.await(() -> false);
        // Confirming the delete of a need the server no longer has leaves the screen open.
        assertFalse(detail.isFinishing());

        detail.findViewById(R.id.group_switcher).performClick();
        AppRun.settle();
        assertFalse("the server refused to join a deleted need's group", detail.isFinishing());
        // Joining the deleted need's group starts no activity.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
