/*
 * Exercises the message area reached from the main screen's message tab. MsgRun creates users and
 * needs, builds IM conversations with side, posts into them with say, and starts the app logged in
 * as one user; conversations are set up before start so the tab finds them on its first load.
 * Screens are opened by clicking adapter rows and picked up with AppRun.follow, or with
 * MsgRun.open when the test must drive the lifecycle. Row contents are compared as lists of texts
 * from MsgRun.rows and MsgRun.texts. Server and IM results are polled with AppRun.await.
 */
package cn.elnebex.lebronjiang.mivavex.activity.msg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.Mivavex.R;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import cn.elnebex.lebronjiang.mivavex.AppRun;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.GalleryAndCameraActivity;
import cn.elnebex.lebronjiang.mivavex.hailong.imagebrowser.ImageBrowserActivity;
import cn.elnebex.lebronjiang.mivavex.utils.EmoticonUtils;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the message area does, from the message tab. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {
    @Test
    public void messageTabListsConversationsNewestFirstWithUnreadCounts() throws Exception {
        // A sends two messages and B one after, so B's conversation is the newest and sorts first.
        MsgRun m = new MsgRun();
        String me = m.user("13940000001", "小明");
        String a = m.user("13940000002", "阿甲"), b = m.user("13940000003", "阿乙");
        Conversation fromA = MsgRun.side(a, me), fromB = MsgRun.side(b, me);
        MsgRun.say(fromA, "你好");
        MsgRun.say(fromA, "在吗");
        MsgRun.say(fromB, "明天见");
        m.start("13940000001");
        ListView list = m.tab();
        assertTrue(AppRun.await(() -> MsgRun.rows(list).size() == 2));
        // The first text in a row is the peer's name, followed by the last message and the unread
        // count: B shows its one message with "1", A its second message with "2".
        assertEquals("阿乙", MsgRun.rows(list).get(0).get(0));
        assertTrue(MsgRun.rows(list).get(0).containsAll(Arrays.asList("明天见", "1")));
        assertTrue(MsgRun.rows(list).get(1).containsAll(Arrays.asList("阿甲", "在吗", "2")));

        MsgRun.say(fromA, "回个话");
        // A new message from A moves its row to the top and raises its count to 3.
        assertTrue(AppRun.await(() -> MsgRun.rows(list).get(0).containsAll(Arrays.asList("阿甲", "回个话", "3"))));
    }

    @Test
    public void systemMessagesShowTheServersMessagesAndOpenTheirLinks() throws Exception {
        MsgRun m = new MsgRun();
        String me = m.user("13940000011", "小红");
        // The systemmsg endpoint supplies the system account id, plus the ad link and submsg
        // entries checked further down.
        JSONObject sys = m.run.call("msget/message/systemmsg", "");
        String account = sys.getString("msgid");
        JMessageClient.register(account, account, null);
        Conversation fromSystem = MsgRun.side(account, me);
        // The nickname set here is what the system screen shows as its title and as the sender of
        // each row.
        JMessageClient.getMyInfo().setNickname("品将助手");
        MsgRun.say(fromSystem, "欢迎加入");
        m.start("13940000011");
        ListView tab = m.tab();
        // In these tests adapter position 0 opens the system screen, position 1 the wanted list,
        // and position 2 the first conversation.
        tab.getAdapter().getView(0, null, tab).performClick();
        MessageSystemActivity screen = AppRun.follow(m.run.main);
        ListView chat = (ListView) screen.findViewById(R.id.system_chat_list);
        assertTrue(AppRun.await(() -> chat.getAdapter() != null && MsgRun.rows(chat).size() == 1));
        assertTrue(MsgRun.rows(chat).get(0).containsAll(Arrays.asList("品将助手", "欢迎加入")));
        assertEquals("品将助手", ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());

        View ad = screen.findViewById(R.id.system_message_ad);
        // The ad gets its click listener only once the system data has loaded, so the test waits
        // for a listener before clicking.
        assertTrue(AppRun.await(ad::hasOnClickListeners));
        ad.performClick();
        // The ad opens a screen whose url extra is the link from systemmsg; the recent activities
        // label opens the first submsg's sublink.
        assertEquals(sys.getString("link"), shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
        screen.findViewById(R.id.txt_recent_activities).performClick();
        assertEquals(sys.getJSONArray("submsg").getJSONObject(0).getString("sublink"),
                shadowOf(screen).getNextStartedActivity().getStringExtra("url"));

        // A reply typed on the system screen goes into the same conversation as a text message and
        // adds a second row.
        screen.findViewById(R.id.btn_keyboard_up).performClick();
        MsgRun.type(screen, "收到");
        assertEquals(2, MsgRun.rows(chat).size());
        List<Message> got = fromSystem.getAllMessage();
        assertEquals("收到", ((TextContent) got.get(got.size() - 1).getContent()).getText());
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void singleChatSendsAndReceivesTextEmoticonsImagesAndCardsAndKeepsHistory() throws Exception {
        MsgRun m = new MsgRun();
        String me = m.user("13940000021", "小刚");
        String a = m.user("13940000022", "阿丙");
        Conversation fromA = MsgRun.side(a, me);
        MsgRun.say(fromA, "你好");
        m.start("13940000021");
        ListView tab = m.tab();
        tab.getAdapter().getView(2, null, tab).performClick();
        // MsgRun.open returns the controller as well as the screen, so the chat can be paused and
        // resumed later.
        ActivityController<ChatActivity> shown = MsgRun.open(m.run.main, ChatActivity.class);
        ChatActivity chat = shown.get();
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        assertTrue(AppRun.await(() -> list.getAdapter() != null && MsgRun.rows(list).size() == 1));
        assertEquals("阿丙", ((TextView) chat.findViewById(R.id.txt_title)).getText().toString());

        // ll_face opens the emoticon pager; the first GridView found inside it is the page
        // clicked.
        chat.findViewById(R.id.ll_face).performClick();
        AppRun.idle(100);
        GridView faces = MsgRun.find(chat.findViewById(R.id.vp_emoticon), GridView.class);
        // After clicking grid positions 1, 16 and 0, the input must hold exactly expression_12x.
        faces.performItemClick(null, 1, 1);
        faces.performItemClick(null, 16, 16);
        faces.performItemClick(null, 0, 0);
        EditText input = (EditText) chat.findViewById(R.id.input_msg);
        assertEquals(EmoticonUtils.expression_12x, input.getText().toString());
        MsgRun.type(chat, input.getText() + "好");
        MsgRun.say(fromA, "再见");
        // Rows are now the greeting, the sent emoticon text and A's reply, in that order.
        assertTrue(AppRun.await(() -> MsgRun.rows(list).size() == 3));
        assertTrue(MsgRun.rows(list).get(2).contains("再见"));
        TextView sent = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_chatcontent);
        // The sent row at position 1 draws the emoticon as a single ImageSpan, not as its text.
        assertEquals(1, ((Spanned) sent.getText()).getSpans(0, sent.length(), ImageSpan.class).length);

        chat.findViewById(R.id.ll_img).performClick();
        // The chat's request intent is saved so the gallery screen's result can be handed back to
        // it by hand.
        Intent pickIntent = shadowOf(chat).peekNextStartedActivityForResult().intent;
        GalleryAndCameraActivity gallery = AppRun.follow(chat);
        gallery.findViewById(R.id.txt_gallery).performClick();
        // The gallery button starts a picker, whose result is faked with a file from
        // MsgRun.picture.
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(MsgRun.picture("a.png"))));
        shadowOf(chat).receiveResult(pickIntent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // The image is the fourth message in the conversation.
        assertTrue(AppRun.await(() -> fromA.getAllMessage().size() == 4));
        AppRun.idle(300);
        View image = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Keeps the last child that has a sending_iv, which is taken to be the image row.
            image = list.getChildAt(i).findViewById(R.id.sending_iv) != null ? list.getChildAt(i) : image;
        }
        // Once the upload has finished, the sending indicator is hidden.
        assertEquals(View.GONE, image.findViewById(R.id.sending_iv).getVisibility());
        image.findViewById(R.id.img_chatcontent).performClick();
        Intent browse = shadowOf(chat).getNextStartedActivity();
        // Tapping the image opens ImageBrowserActivity, whose first imageUrl is a local file that
        // exists.
        assertEquals(ImageBrowserActivity.class.getName(), browse.getComponent().getClassName());
        assertTrue(new File(browse.getStringArrayListExtra("imageUrl").get(0)).isFile());
        // The chat must keep working after a pause and resume before the card is sent.
        shown.pause().resume();

        chat.findViewById(R.id.ll_card).performClick();
        AppRun.idle(300);
        // The card is the fifth message. Its custom rpid is the sender's own id, and its row shows
        // the sender's nickname.
        Message card = fromA.getAllMessage().get(4);
        assertEquals(me, ((CustomContent) card.getContent()).getStringValue("rpid"));
        assertEquals("小刚", ((TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.tv_card_name)).getText());

        chat.finish();
        AppRun.idle(100);
        // Reopening the conversation from the tab reloads all five messages from history.
        tab.getAdapter().getView(2, null, tab).performClick();
        ChatActivity again = AppRun.follow(m.run.main);
        ListView history = (ListView) again.findViewById(R.id.chat_list);
        assertTrue(AppRun.await(() -> history.getAdapter() != null && history.getAdapter().getCount() == 5));
    }

    @Test
    public void wantedListOpensANeedAndItsPublisherForAChat() throws Exception {
        MsgRun m = new MsgRun();
        String publisher = m.user("13940000031", "老王");
        // The second user is passed to run.consultant and is the one who starts the app and reads
        // the wanted list.
        m.run.consultant(m.user("13940000032", "顾问李"));
        m.need(publisher, "求购钢材");
        m.start("13940000032");
        ListView tab = m.tab();
        tab.getAdapter().getView(1, null, tab).performClick();
        MessageWantedListActivity wanted = AppRun.follow(m.run.main);
        ListView list = (ListView) wanted.findViewById(R.id.list);
        assertTrue(AppRun.await(() -> list.getAdapter() != null));
        // The wanted row lists the need's name, a city and the need's detail text.
        assertTrue(MsgRun.texts(list.getAdapter().getView(0, null, list)).containsAll(Arrays.asList("求购钢材", "上海", "求购钢材详情")));
        list.getAdapter().getView(0, null, list).performClick();
        MessageNeedDetailActivity detail = AppRun.follow(wanted);
        View card = detail.findViewById(R.id.user_info);
        // The publisher's card on the detail screen is filled in after a load, so the name is
        // awaited.
        assertTrue(AppRun.await(() -> "老王".equals(((TextView) card.findViewById(R.id.txt_name)).getText().toString())));
        assertEquals("求购钢材", ((TextView) detail.findViewById(R.id.txt_name)).getText().toString());
        detail.findViewById(R.id.btn_send_message).performClick();
        // Sending a message starts the chat screen only after a wait, and the chat title becomes
        // the publisher's name.
        assertTrue(AppRun.await(() -> shadowOf(detail).peekNextStartedActivity() != null));
        ChatActivity chat = AppRun.follow(detail);
        assertTrue(AppRun.await(() -> "老王".equals(((TextView) chat.findViewById(R.id.txt_title)).getText().toString())));

        // The system brings the screen back in a new process, where no one is logged in: each action asks for a login.
        new AppRun();
        // The rebuilt detail screen shows a login prompt as soon as setup runs. Each pass cancels
        // the current prompt, taps a button and expects a new prompt to be showing.
        MessageNeedDetailActivity restored = Robolectric.buildActivity(MessageNeedDetailActivity.class, detail.getIntent()).setup().get();
        for (int button : new int[]{R.id.btn_share, R.id.btn_add_relation}) {
            AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            restored.findViewById(button).performClick();
            assertTrue(ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void myNeedJoinsItsGroupAndIsDeleted() throws Exception {
        MsgRun m = new MsgRun();
        String me = m.user("13940000041", "老张");
        // Of the two needs, only the first one's group id is kept. The list shows the later need
        // first, so position 1 is the first need.
        String group = m.need(me, "招聘会计");
        m.need(me, "租办公室");
        m.start("13940000041");
        MessagePostedNeedsActivity posted = m.postedNeeds();
        ListView list = (ListView) posted.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(1, null, list).performClick();
        MessageNeedDetailMyActivity detail = AppRun.follow(posted);
        assertEquals("招聘会计", ((TextView) detail.findViewById(R.id.txt_name)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.group_switcher_item).getVisibility());
        // The group switcher finishes the detail screen and opens the group chat, titled with the
        // group id and a member count of 1.
        detail.findViewById(R.id.group_switcher).performClick();
        assertTrue(AppRun.await(detail::isFinishing));
        ChatActivity chat = AppRun.follow(detail);
        assertTrue(AppRun.await(() -> (group + "(1)").equals(((TextView) chat.findViewById(R.id.txt_title)).getText().toString())));

        list.getAdapter().getView(0, null, list).performClick();
        // The second need's detail is started for a result; the intent is saved so that result can
        // be handed back to the list by hand.
        Intent open = shadowOf(posted).peekNextStartedActivityForResult().intent;
        MessageNeedDetailMyActivity other = AppRun.follow(posted);
        other.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.await(other::isFinishing));
        // Once the result reaches the list, it holds only the first need, and the server's
        // postedneeds agrees.
        shadowOf(posted).receiveResult(open, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("招聘会计", MsgRun.texts(list.getAdapter().getView(0, null, list)).get(0));
        assertEquals(1, m.run.call("msget/message/postedneeds", "rpid=" + me).getJSONArray("postedneeds").size());
        list.getAdapter().getView(0, null, list).performClick();
        // The first need's group has been joined by now, and its detail hides the switcher that
        // was visible before.
        assertEquals(View.GONE, AppRun.follow(posted).findViewById(R.id.group_switcher_item).getVisibility());
    }

    @Test
    public void groupChatPanelShowsAddsAndRemovesMembersClearsAndDeletes() throws Exception {
        MsgRun m = new MsgRun();
        String me = m.user("13940000051", "群主");
        String other = m.user("13940000052", "成员乙");
        long group = Long.parseLong(m.need(me, "合伙开店"));
        // The group conversation is created while the IM client is logged in as the owner.
        JMessageClient.login(me, me, null);
        Conversation.createGroupConversation(group);
        m.start("13940000051");
        ListView tab = m.tab();
        tab.getAdapter().getView(2, null, tab).performClick();
        ChatActivity chat = AppRun.follow(m.run.main);
        TextView title = (TextView) chat.findViewById(R.id.txt_title);
        // The chat title is the group id followed by the member count in brackets.
        assertTrue(AppRun.await(() -> (group + "(1)").equals(title.getText().toString())));
        MsgRun.type(chat, "大家好");
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        assertEquals(1, list.getAdapter().getCount());

        chat.findViewById(R.id.top_panel_right).performClick();
        View panel = chat.findViewById(R.id.group_detail_view);
        assertEquals(View.VISIBLE, panel.getVisibility());
        GridView grid = (GridView) panel.findViewById(R.id.group_memberlist);
        TextView count = (TextView) panel.findViewById(R.id.group_memberlist_count);
        assertEquals("全部群成员(1)", count.getText().toString());
        assertEquals("群主", MsgRun.texts(grid.getAdapter().getView(0, null, grid)).get(0));
        // The grid shows one cell per member and then an add cell. The add cell's avatar opens a
        // dialog that takes a user name.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.grid_avatar).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.user_name_et)).setText(other);
        add.findViewById(R.id.commit_btn).performClick();
        assertTrue(AppRun.await(() -> "全部群成员(2)".equals(count.getText().toString())));
        assertEquals(group + "(2)", title.getText().toString());
        assertEquals("成员乙", MsgRun.texts(grid.getAdapter().getView(1, null, grid)).get(0));

        // Long-clicking a member's avatar asks for confirmation before removing that member.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.grid_avatar).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.commit_btn).performClick();
        assertTrue(AppRun.await(() -> "全部群成员(1)".equals(count.getText().toString())));
        // With one member left, the grid still holds two cells: the owner and the add cell.
        assertEquals(2, grid.getAdapter().getCount());

        panel.findViewById(R.id.group_chat_del_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.commit_btn).performClick();
        AppRun.idle(300);
        // Clearing the history empties the chat list. Deleting the group then finishes the chat
        // and leaves no group conversation in JMessageClient.
        assertEquals(0, list.getAdapter().getCount());
        panel.findViewById(R.id.chat_detail_del_group).performClick();
        assertTrue(chat.isFinishing());
        assertEquals(null, JMessageClient.getGroupConversation(group));
    }

    @Test
    public void chatSettingsSilenceNotifications() throws Exception {
        MsgRun m = new MsgRun();
        String me = m.user("13940000061", "小李");
        String a = m.user("13940000062", "阿丁"), b = m.user("13940000063", "阿戊");
        Conversation fromA = MsgRun.side(a, me), fromB = MsgRun.side(b, me);
        MsgRun.say(fromA, "你好");
        m.start("13940000061");
        ListView tab = m.tab();
        tab.getAdapter().getView(2, null, tab).performClick();
        ChatActivity chat = AppRun.follow(m.run.main);
        AppRun.idle(300);
        // While A's chat is shown, a message from B adds a notification, but the second message
        // from A does not, so the count stays at 1.
        NotificationManager nm = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
        MsgRun.say(fromB, "一");
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        MsgRun.say(fromA, "二");
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        chat.findViewById(R.id.top_panel_right).performClick();
        MessageSettingActivity settings = AppRun.follow(chat);
        ListView list = (ListView) settings.findViewById(R.id.list);
        // Row 0 of chat settings is pin-to-top and row 1 is do-not-disturb.
        assertEquals(Arrays.asList("置顶聊天", "消息免打扰"), Arrays.asList(MsgRun.texts(list.getAdapter().getView(0, null, list)).get(0),
                MsgRun.texts(list.getAdapter().getView(1, null, list)).get(0)));
        View silence = list.getAdapter().getView(1, null, list);
        // With do-not-disturb on, the next notification goes to a channel of IMPORTANCE_LOW.
        silence.performClick();
        MsgRun.say(fromB, "三");
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        assertEquals(NotificationManager.IMPORTANCE_LOW,
                nm.getNotificationChannel(shadowOf(nm).getAllNotifications().get(1).getChannelId()).getImportance());
        silence.performClick();
        MsgRun.say(fromB, "四");
        assertEquals("a second tap turns do-not-disturb off", NotificationManager.IMPORTANCE_DEFAULT,
                nm.getNotificationChannel(shadowOf(nm).getAllNotifications().get(2).getChannelId()).getImportance());
    }
}
