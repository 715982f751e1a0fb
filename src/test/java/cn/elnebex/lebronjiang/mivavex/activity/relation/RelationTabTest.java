/*
 * Drives the relation tab end to end under Robolectric. Each test creates users and relations with
 * server calls, then open logs one of them in from the app's launch and returns the tab's
 * ViewPager. The pager's first page shows counts and previews; its second page holds the detail
 * tabs, which details switches between. Tests read the views with text, row and the AppRun text
 * helpers, then confirm the same effect with server calls. GlobalParams holds the lists the app
 * loads at login, and open clears them before each launch. The Contacts provider serves the
 * address book that contacts sets.
 */
package cn.elnebex.lebronjiang.mivavex.activity.relation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Mivavex.R;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.elnebex.lebronjiang.mivavex.AppRun;
import cn.elnebex.lebronjiang.mivavex.activity.popup.SelectRelationsPopupWindow;
import cn.elnebex.lebronjiang.mivavex.bean.ContactBeanTwo;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.utils.SharePrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the relation tab does, from the app's start with a logged-in user, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RelationTabTest {
    @Test
    public void myPageShowsCountsGroupsAndMorePopup() throws Exception {
        AppRun run = new AppRun();
        String me = run.newUser("13930000001", "pw", "甲一"), colleague = run.newUser("13930000002", "pw", "同事乙");
        String adviser = run.newUser("13930000003", "pw", "顾问丙"), client = run.newUser("13930000004", "pw", "客户丁");
        relate(run, me, colleague);
        // Sets the colleague's role on the server; the colleagues section and its more popup are
        // expected to show them afterwards.
        run.call("msget/relation/setrole", "rpid=" + me + "&tarpid=" + colleague + "&role=3");
        hire(run, me, adviser);
        // me is hired by client as well as hiring adviser, which gives one consultant and one
        // client.
        hire(run, client, me);
        ViewPager pager = open(run, "13930000001");
        assertEquals("1", text(pager, R.id.txt_consultant_number));
        assertEquals("1", text(pager, R.id.txt_client_number));
        // Three relations: the colleague plus one from each hire, so a hire also counts as a
        // relation.
        assertEquals("3", text(pager, R.id.txt_relation_number));
        assertTrue(AppRun.texts(pager.findViewById(R.id.consultants)).contains("顾问丙"));
        assertTrue(AppRun.texts(pager.findViewById(R.id.clients)).contains("客户丁"));
        assertTrue(AppRun.texts(pager.findViewById(R.id.colleagues)).contains("同事乙"));
        // The more button opens a popup that lists every colleague under the 我的同事 heading.
        pager.findViewById(R.id.btn_colleagues_more).performClick();
        List<String> more = AppRun.texts(AppRun.popup().getContentView());
        assertTrue(more.contains("我的同事") && more.contains("同事乙"));
    }

    @Test
    public void detailTabsShowRelationsGroupsFollowsAndRequests() throws Exception {
        AppRun run = new AppRun();
        String me = run.newUser("13930000011", "pw", "甲十一"), friend = run.newUser("13930000012", "pw", "友十二");
        String star = run.newUser("13930000013", "pw", "星十三"), asker = run.newUser("13930000014", "pw", "问十四");
        relate(run, me, friend);
        run.call("msget/relation/sendconcern", "rpid=" + me + "&tarpid=" + star);
        run.call("msget/relation/sendrelation", "rpid=" + asker + "&tarpid=" + me + "&content=" + enc("认识一下"));
        ViewPager pager = open(run, "13930000011");
        // The follow count on the first page comes from the sendconcern call above.
        assertEquals("1", text(pager, R.id.txt_follow_number));
        // Tab 0 keeps the tab the second page shows first, the relation list, whose rows show the
        // friend and its group name 未定义.
        ListView list = details(pager, 0);
        assertTrue(AppRun.texts(list).containsAll(List.of("友十二", "未定义")));
        details(pager, R.id.tab_group);
        // In the groups tab, 未定义 counts the one ungrouped friend and 朋友 counts none.
        assertEquals("1", text(row(list, "未定义"), R.id.txt_num));
        assertEquals("0", text(row(list, "朋友"), R.id.txt_num));
        assertTrue(AppRun.texts(details(pager, R.id.tab_follow)).contains("星十三"));
        // The groups' reply is in before the new tab is chosen, and is handled after it.
        pager.findViewById(R.id.tab_group).performClick();
        // Runs what is already queued, then waits up to 10 s of wall time until a new task is
        // posted to the main looper; that task is taken to be the groups reply.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        for (long end = System.currentTimeMillis() + 10000; looper.isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
        }
        // The new tab is chosen while the groups reply is still queued, so the reply runs with the
        // new tab showing.
        pager.findViewById(R.id.tab_new).performClick();
        // Runs only the groups reply; the new-requests list must still be empty afterwards, so a
        // reply for another tab does not fill it.
        looper.runOneTask();
        assertEquals(0, list.getAdapter().getCount());
        // Once every queued task has run, the new tab shows the asker and the request message.
        AppRun.settle();
        assertTrue(AppRun.texts(list).containsAll(List.of("问十四", "认识一下")));
    }

    @Test
    public void aConfigurationChangeWhileTheTabFillsIn() throws Exception {
        AppRun run = new AppRun();
        String me = run.newUser("13930000141", "pw", "甲一四一");
        hire(run, me, run.newUser("13930000142", "pw", "顾问一四二"));
        run.launch();
        run.passGuide();
        assertTrue(run.login("13930000141", "pw"));
        // Waits for the consultants loaded at login, so the tab has an adviser slot to fill in.
        assertTrue(AppRun.await(() -> GlobalParams.consultants != null));
        run.main.findViewById(R.id.tab_relation).performClick();
        // Stops once the adviser's slot is filled in, its portrait still to come.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks one at a time, at most 2000, until the adviser's name appears
        // anywhere in the window.
        for (int i = 0; i < 2000 && !AppRun.texts(run.main.getWindow().getDecorView()).contains("顾问一四二"); i++) {
            looper.runOneTask();
        }
        // Recreates the activity while later tasks, such as the portrait load, are still queued,
        // then lets them run; the test has no asserts and passes if none of them throws.
        run.main.recreate();
        AppRun.settle();
    }

    @Test
    public void reusedFollowAndRelationRowsShowTheirOwnUser() throws Exception {
        AppRun run = new AppRun();
        String me = run.newUser("13930000151", "pw", "甲一五一");
        // Five users, each both followed and related, take the first rows of both the follow list
        // and the relation list.
        for (int i = 2; i <= 6; i++) {
            String f = run.newUser("1393000015" + i, "pw", "注" + i);
            run.call("msget/relation/sendconcern", "rpid=" + me + "&tarpid=" + f);
            relate(run, me, f);
        }
        String x = run.newUser("13930000157", "pw", "顾问一五七");
        run.consultant(x);
        // x is a consultant with an uploaded portrait and is only followed; y has a portrait and
        // is a relation; the last user is a relation without a portrait.
        run.upload("msget/base/settxImg", "rpid=" + x);
        run.call("msget/relation/sendconcern", "rpid=" + me + "&tarpid=" + x);
        String y = run.newUser("13930000158", "pw", "友一五八");
        run.upload("msget/base/settxImg", "rpid=" + y);
        relate(run, me, y);
        relate(run, me, run.newUser("13930000159", "pw", "友一五九"));
        ViewPager pager = open(run, "13930000151");
        ListView list = details(pager, R.id.tab_follow);
        // Positions 0 to 4 at most are on screen, so position 5 has no view of its own and binding
        // it into child 0 is a real reuse.
        assertTrue(list.getLastVisiblePosition() < 5);
        View reused = list.getChildAt(0);
        // Binds position 5, the followed consultant, into the view of position 0.
        list.getAdapter().getView(5, reused, list);
        assertEquals("顾问一五七", text(reused, R.id.txt_name));
        assertEquals(R.drawable.img_portrait_frame_consultant, drawn(reused, R.id.img_portrait_frame));
        // Rebinds position 0 into the same view while the consultant's portrait may still be
        // loading; after settling, the frame must be normal and the portrait must be
        // img_portrait_my, so the late portrait did not land here.
        list.getAdapter().getView(0, reused, list);
        AppRun.settle();
        assertEquals(R.drawable.img_portrait_frame_normal, drawn(reused, R.id.img_portrait_frame));
        assertTrue(portrait(reused).contains("img_portrait_my"));

        // a relation row reused before its portrait arrives
        pager.findViewById(R.id.tab_list).performClick();
        AppRun.settle();
        assertTrue(list.getLastVisiblePosition() < 5);
        reused = list.getChildAt(0);
        // Position 5 is y, who has a portrait; binding position 6, who has none, before anything
        // settles checks that y's portrait is not drawn onto the later row.
        list.getAdapter().getView(5, reused, list);
        assertEquals("友一五八", text(reused, R.id.txt_name));
        list.getAdapter().getView(6, reused, list);
        AppRun.settle();
        assertEquals("友一五九", text(reused, R.id.txt_name));
        assertTrue(portrait(reused).contains("img_portrait_my"));
    }

    @Test
    public void newRequestDotShowsAndClearsWhenSeen() throws Exception {
        AppRun run = new AppRun();
        run.newUser("13930000021", "pw", "甲二一");
        ViewPager pager = open(run, "13930000021");
        // Sends the relation broadcast action, which the app answers by marking a new request.
        run.main.sendBroadcast(new Intent("com.mivavex.type.relation"));
        AppRun.idle(100);
        assertEquals(View.VISIBLE, pager.findViewById(R.id.img_dot_tab4).getVisibility());
        assertEquals(View.VISIBLE, run.main.findViewById(R.id.img_relation_dot).getVisibility());
        assertTrue(SharePrefUtils.getHasRelation(run.main));
        // Opening the new tab counts as seeing the requests: both dots become invisible and the
        // stored flag clears.
        details(pager, R.id.tab_new);
        assertEquals(View.INVISIBLE, pager.findViewById(R.id.img_dot_tab4).getVisibility());
        assertEquals(View.INVISIBLE, run.main.findViewById(R.id.img_relation_dot).getVisibility());
        assertFalse(SharePrefUtils.getHasRelation(run.main));
    }

    @Test
    public void acceptedRequestsGiveBothSidesTheRelationAndTheHire() throws Exception {
        AppRun run = new AppRun();
        String me = run.newUser("13930000031", "pw", "顾问三一"), friend = run.newUser("13930000032", "pw", "友三二");
        String client = run.newUser("13930000033", "pw", "客户三三");
        // me is made a consultant so that a client can hire them.
        run.consultant(me);
        run.call("msget/relation/sendrelation", "rpid=" + friend + "&tarpid=" + me + "&content=" + enc("加我"));
        run.call("msget/relation/hire", "rpid=" + client + "&tarpid=" + me + "&content=" + enc("聘你"));
        ViewPager pager = open(run, "13930000031");
        ListView list = details(pager, R.id.tab_new);
        // Only the hire request shows the hire mark; a plain request leaves it invisible.
        assertEquals(View.INVISIBLE, row(list, "友三二").findViewById(R.id.hire).getVisibility());
        assertTrue(row(list, "客户三三").findViewById(R.id.hire).isShown());
        row(list, "友三二").findViewById(R.id.btn_accept).performClick();
        row(list, "客户三三").findViewById(R.id.btn_accept).performClick();
        assertTrue(AppRun.await(() -> AppRun.texts(list).stream().filter("已接受"::equals).count() == 2));
        // The relation count reads 2, because accepting the hire also adds a relation, and the
        // client count reads 1.
        assertTrue(AppRun.await(() -> "2".equals(text(pager, R.id.txt_relation_number)) && "1".equals(text(pager, R.id.txt_client_number))));
        assertTrue(run.call("msget/base/relation/list", "rpid=" + friend).getJSONArray("list").toJSONString().contains(me));
        assertTrue(run.call("msget/base/consultants", "rpid=" + client).getJSONArray("consultants").toJSONString().contains(me));
    }

    @Test
    public void roleChangesToANewlyCreatedGroup() throws Exception {
        AppRun run = new AppRun();
        String me = run.newUser("13930000041", "pw", "甲四一"), friend = run.newUser("13930000042", "pw", "友四二");
        relate(run, me, friend);
        ListView list = details(open(run, "13930000041"), 0);
        row(list, "友四二").findViewById(R.id.btn_role).performClick();
        // The role popup's new-group button opens a second popup, which popup() returns as the
        // latest one.
        AppRun.popup().getContentView().findViewById(R.id.btn_new_group).performClick();
        View create = AppRun.popup().getContentView();
        ((EditText) create.findViewById(R.id.input_name)).setText("球友");
        create.findViewById(R.id.btn_ok).performClick();
        assertTrue(AppRun.await(() -> "新建分组成功！".equals(ShadowToast.getTextOfLatestToast())));
        // The new group reaches GlobalParams.groups, which the role popup reopened below lists.
        assertTrue(AppRun.await(() -> GlobalParams.groups.stream().anyMatch(g -> g.getGroupname().equals("球友"))));
        row(list, "友四二").findViewById(R.id.btn_role).performClick();
        View roles = AppRun.popup().getContentView();
        AppRun.withText(roles, "球友").performClick();
        roles.findViewById(R.id.btn_ok).performClick();
        assertTrue(AppRun.await(() -> AppRun.texts(list).contains("球友")));
        // The server stores the group name as the relation's role; the friend is me's only
        // relation, so it is at index 0.
        assertTrue(run.call("msget/base/relation/list", "rpid=" + me).getJSONArray("list").getJSONObject(0).getString("role").equals("球友"));
    }

    @Test
    public void groupScreenListsMembersAndDeletesTheGroup() throws Exception {
        AppRun run = new AppRun();
        String me = run.newUser("13930000051", "pw", "甲五一"), in = run.newUser("13930000052", "pw", "组内五二");
        String out = run.newUser("13930000053", "pw", "组外五三");
        relate(run, me, in);
        relate(run, me, out);
        run.call("msget/relation/addgroup", "rpid=" + me + "&groupname=" + enc("棋友"));
        // Reads back the id the server gave the new group, then uses it as the role value to put
        // one relation in the group.
        int id = group(run, me, "棋友").getIntValue("groupid");
        run.call("msget/relation/setrole", "rpid=" + me + "&tarpid=" + in + "&role=" + id);
        ListView list = details(open(run, "13930000051"), R.id.tab_group);
        row(list, "棋友").performClick();
        Activity screen = AppRun.follow(run.main);
        List<String> shown = AppRun.texts(screen.findViewById(R.id.list));
        assertTrue(shown.contains("组内五二") && !shown.contains("组外五三"));
        // The right-hand button asks for confirmation; confirming deletes the group and closes the
        // screen.
        screen.findViewById(R.id.top_panel_right).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
        assertTrue(screen.isFinishing());
        assertTrue(AppRun.await(() -> GlobalParams.groups.stream().noneMatch(g -> g.getGroupname().equals("棋友"))));
        assertNull(group(run, me, "棋友"));
        // After the group is deleted, the first relation the server lists has its role back at
        // 未定义.
        assertEquals("未定义", run.call("msget/base/relation/list", "rpid=" + me).getJSONArray("list").getJSONObject(0).getString("role"));
    }

    @Test
    public void manageRegroupsAndDeletesTheTickedRelations() throws Exception {
        AppRun run = new AppRun();
        String me = run.newUser("13930000061", "pw", "甲六一"), b = run.newUser("13930000062", "pw", "乙六二");
        String c = run.newUser("13930000063", "pw", "丙六三");
        relate(run, me, b);
        relate(run, me, c);
        ViewPager pager = open(run, "13930000061");
        run.main.findViewById(R.id.btn_manage).performClick();
        Activity manage = AppRun.follow(run.main);
        ListView list = (ListView) manage.findViewById(R.id.list);
        // Tapping a row ticks it for the batch actions.
        row(list, "乙六二").performClick();
        row(list, "丙六三").performClick();
        manage.findViewById(R.id.btn_batch_categorize).performClick();
        View roles = AppRun.popup().getContentView();
        AppRun.withText(roles, "朋友").performClick();
        roles.findViewById(R.id.btn_ok).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Regrouping asks for confirmation, then reports success with a toast.
        assertTrue(AppRun.await(() -> "分组成功！".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, AppRun.texts(list).stream().filter("朋友"::equals).count());
        // The pattern matches only if 朋友 occurs at least twice in the server's JSON, once for each
        // relation.
        assertTrue(run.call("msget/base/relation/list", "rpid=" + me).getJSONArray("list").toJSONString().matches("(.*朋友){2}.*"));
        // Tapping 丙六三 again unticks it, so the delete below acts on 乙六二 alone.
        row(list, "丙六三").performClick();
        manage.findViewById(R.id.btn_batch_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.await(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast())));
        AppRun.idle(100);
        assertFalse(AppRun.texts(list).contains("乙六二"));
        // The row left after the delete is shown unticked.
        assertFalse(((RadioButton) row(list, "丙六三").findViewById(R.id.radio)).isChecked());
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        // With nothing ticked, delete opens no new dialog, as the assertSame checks.
        manage.findViewById(R.id.btn_batch_delete).performClick();
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
        // One relation is left, and the first page's count follows.
        assertTrue(AppRun.await(() -> "1".equals(text(pager, R.id.txt_relation_number))));
        assertEquals(0, run.call("msget/base/relation/list", "rpid=" + b).getJSONArray("list").size());
    }

    @Test
    public void searchFindsRelationsAndFollowsByName() throws Exception {
        AppRun run = new AppRun();
        String me = run.newUser("13930000071", "pw", "甲七一"), r = run.newUser("13930000072", "pw", "王小明");
        String f = run.newUser("13930000073", "pw", "王大锤"), other = run.newUser("13930000074", "pw", "李七四");
        relate(run, me, r);
        relate(run, me, other);
        run.call("msget/relation/sendconcern", "rpid=" + me + "&tarpid=" + f);
        open(run, "13930000071");
        ((EditText) run.main.findViewById(R.id.input_search)).setText("王");
        run.main.findViewById(R.id.btn_search).performClick();
        Activity found = AppRun.follow(run.main);
        // The texts are filtered to section headings and names starting with 王 or 李, so the exact
        // list shows the relation before the follow and shows that the relation 李七四 does not
        // match.
        assertEquals(List.of("已添加的关系", "王小明", "已添加的关注", "王大锤"), AppRun.texts(found.findViewById(R.id.list)).stream()
                .filter(t -> t.startsWith("已添加") || t.matches("[王李].*")).collect(java.util.stream.Collectors.toList()));
        ((EditText) run.main.findViewById(R.id.input_search)).setText("赵");
        run.main.findViewById(R.id.btn_search).performClick();
        // A search with no match starts the results screen again, and that screen shows the
        // no-result tag.
        assertTrue(AppRun.follow(run.main).findViewById(R.id.no_res_tag).isShown());
    }

    @Test
    public void contactsFindMembersSendARequestAndInviteTheOthers() throws Exception {
        AppRun run = new AppRun();
        String me = run.newUser("13930000081", "pw", "甲八一"), known = run.newUser("13930000082", "pw", "旧识八二");
        String member = run.newUser("13930000083", "pw", "会员八三");
        relate(run, me, known);
        // Three address-book entries: a relation's number, a member's number written with spaces,
        // and a number that has no account.
        contacts("通讯录旧识", "13930000082", "通讯录会员", "139 3000 0083", "通讯录路人", "13930000089");
        // The contacts screen reads and writes contacts, so both permissions are granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        open(run, "13930000081");
        run.main.findViewById(R.id.btn_contacts).performClick();
        Activity screen = AppRun.follow(run.main);
        ListView list = (ListView) screen.findViewById(R.id.list);
        // Waits until all three contacts are rows on screen.
        assertTrue(AppRun.await(() -> list.getChildCount() == 3));
        // The relation shows as added, the non-member gets invite, and the member gets add with
        // their account name, so the spaced number still matched the member.
        assertTrue(row(list, "通讯录旧识").findViewById(R.id.txt_added).isShown());
        assertTrue(row(list, "通讯录路人").findViewById(R.id.btn_invite).isShown());
        View add = row(list, "通讯录会员").findViewById(R.id.btn_add);
        assertTrue(AppRun.texts(row(list, "通讯录会员")).contains("会员八三") && add.isShown());
        add.performClick();
        PopupWindow request = AppRun.popup();
        ((EditText) request.getContentView().findViewById(R.id.input_msg)).setText("通讯录里看到你");
        request.getContentView().findViewById(R.id.btn_ok).performClick();
        // The request popup closes once the request is sent, and the member's new requests on the
        // server then hold its message.
        assertTrue(AppRun.await(() -> !request.isShowing()));
        assertTrue(run.call("msget/base/relation/new", "rpid=" + member).getJSONArray("new").toJSONString().contains("通讯录里看到你"));

        row(list, "通讯录路人").findViewById(R.id.btn_invite).performClick();
        PopupWindow invite = AppRun.popup();
        View form = invite.getContentView();
        ((EditText) form.findViewById(R.id.input_phone)).setText("13930000089");
        ((EditText) form.findViewById(R.id.input_name)).setText("路人");
        ((EditText) form.findViewById(R.id.input_job)).setText("律师");
        form.findViewById(R.id.btn_industry).performClick();
        ListView industries = (ListView) AppRun.popup().getContentView().findViewById(R.id.industry_second_category_list);
        // Picks the first second-level industry; the form's industry text then holds a
        // slash-joined value.
        industries.performItemClick(null, 0, 0);
        AppRun.idle(600);
        assertTrue(text(form, R.id.txt_industry).contains("/"));
        form.findViewById(R.id.btn_city).performClick();
        // The city button starts a picker for a result; sending back currentAddr fills in the
        // form's city.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("currentAddr", "杭州"));
        form.findViewById(R.id.btn_invite).performClick();
        assertFalse(invite.isShowing());
        assertTrue(AppRun.await(() -> "邀请成功！".equals(ShadowToast.getTextOfLatestToast())));
        View reused = row(list, "通讯录会员");
        int stranger = 0;
        // Row views are reused, so the non-member's adapter position is found by scanning the
        // adapter's items for its contact name.
        while (!"通讯录路人".equals(((ContactBeanTwo) list.getAdapter().getItem(stranger)).getContactname())) {
            stranger++;
        }
        // Binding the non-member into the member's view must hide the add button and the
        // registered mark left from the member.
        list.getAdapter().getView(stranger, reused, list);
        assertEquals(View.GONE, reused.findViewById(R.id.btn_add).getVisibility());
        assertEquals(View.GONE, reused.findViewById(R.id.registered).getVisibility());
    }

    @Test
    public void aPostedNeedIsSharedWithChosenRelations() throws Exception {
        AppRun run = new AppRun();
        String me = run.newUser("13930000091", "pw", "甲九一"), b = run.newUser("13930000092", "pw", "乙九二");
        relate(run, me, b);
        relate(run, me, run.newUser("13930000093", "pw", "丙九三"));
        // me posts a single need on the server, so the posted list has exactly one row.
        run.call("msget/need/post", "rpid=" + me + "&title=" + enc("找律师") + "&content=x&city=" + enc("杭州"));
        open(run, "13930000091");
        run.main.findViewById(R.id.img_icon_post).performClick();
        AppRun.popup().getContentView().findViewById(R.id.btn_posted_needs).performClick();
        Activity posted = AppRun.follow(run.main);
        ListView needs = (ListView) posted.findViewById(R.id.list);
        assertTrue(AppRun.await(() -> needs.getChildCount() == 1));
        needs.getChildAt(0).performClick();
        Activity detail = AppRun.follow(posted);
        detail.findViewById(R.id.btn_share).performClick();
        // The share button shows a SelectRelationsPopupWindow, which is the latest popup.
        SelectRelationsPopupWindow select = (SelectRelationsPopupWindow) AppRun.popup();
        AppRun.idle(100);
        ListView picks = (ListView) select.getContentView().findViewById(R.id.list);
        View ticked = row(picks, "乙九二");
        ticked.performClick();
        // Binds the other relation's position into the view just ticked; GlobalParams.relations
        // gives the order, so the position is 1 if b comes first and 0 otherwise, and the radio
        // must then read unticked.
        picks.getAdapter().getView(b.equals(GlobalParams.relations.get(0).getRpid()) ? 1 : 0, ticked, picks);
        assertFalse(((RadioButton) ticked.findViewById(R.id.radio)).isChecked());
        select.getContentView().findViewById(R.id.top_panel_right).performClick();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // The selection is held by the popup rather than by the row view, so it still holds b
        // after the view was rebound.
        assertEquals(b, select.getSelected().get(0).getRpid());
    }

    // ---- shared steps ----

    /** Logs the phone's user in from the app's start and opens the relation tab; returns its pager. */
    static ViewPager open(AppRun run, String phone) throws Exception {
        // Clears the lists loaded at login, so the await below waits for this login's data and not
        // an earlier test's.
        GlobalParams.relations = null;
        GlobalParams.groups = null;
        GlobalParams.news = null;
        GlobalParams.clients = null;
        run.launch();
        run.passGuide();
        assertTrue(run.login(phone, "pw"));
        assertTrue(AppRun.await(() -> GlobalParams.relations != null && GlobalParams.groups != null
                && GlobalParams.news != null && GlobalParams.clients != null));
        run.main.findViewById(R.id.tab_relation).performClick();
        AppRun.idle(300);
        ViewPager pager = (ViewPager) run.main.findViewById(R.id.relation_pager);
        assertNotNull(pager);
        AppRun.settle();
        return pager;
    }

    /** Swipes to page 2 and taps the tab (0: the list tab as first shown); returns the list once it has settled. */
    static ListView details(ViewPager pager, int tab) throws InterruptedException {
        // The detail tabs are on the second page, index 1, reached without a scroll animation.
        pager.setCurrentItem(1, false);
        AppRun.idle(100);
        // Tab 0 skips the click and leaves whichever tab is current.
        if (tab != 0) {
            pager.findViewById(tab).performClick();
        }
        AppRun.settle();
        // Every detail tab is read through the same list id, and the tests keep using one ListView
        // after switching tabs.
        return (ListView) pager.findViewById(R.id.list);
    }

    /** y asks x for a relation and x accepts. */
    static void relate(AppRun run, String x, String y) throws Exception {
        // y sends the request to x, so x is the one who answers; a first answer returns ret "0".
        run.call("msget/relation/sendrelation", "rpid=" + y + "&tarpid=" + x + "&content=hi");
        assertEquals("0", run.call("msget/relation/applyrelation", "rpid=" + x + "&tarpid=" + y + "&type=0").getString("ret"));
    }

    /** client hires adviser (made a consultant first). */
    static void hire(AppRun run, String client, String adviser) throws Exception {
        run.consultant(adviser);
        run.call("msget/relation/hire", "rpid=" + client + "&tarpid=" + adviser + "&content=hi");
        // The adviser answers with type=1, where relate uses type=0.
        assertEquals("0", run.call("msget/relation/applyrelation", "rpid=" + adviser + "&tarpid=" + client + "&type=1").getString("ret"));
    }

    /**
     * Scans rpid's group list on the server for the name; returns null when no group matches,
     * which tests check after deleting a group.
     */
    static JSONObject group(AppRun run, String rpid, String name) throws Exception {
        for (Object g : run.call("msget/base/relation/group", "rpid=" + rpid).getJSONArray("group")) {
            if (name.equals(((JSONObject) g).getString("groupname"))) {
                return (JSONObject) g;
            }
        }
        return null;
    }

    /** The resource an ImageView under the row was given. */
    public static int drawn(View row, int id) {
        // Reads the resource id Robolectric recorded when the drawable was created, so this works
        // only for drawables made from a resource.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** What the row's portrait bitmap was drawn from. */
    public static String portrait(View row) {
        // The shadow bitmap's description names its source, and tests look in it for
        // img_portrait_my.
        return shadowOf(((BitmapDrawable) ((ImageView) row.findViewById(R.id.img_portrait)).getDrawable()).getBitmap()).getDescription();
    }

    static String enc(String s) throws Exception {
        return java.net.URLEncoder.encode(s, "UTF-8");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list row showing the text, scrolling the list to it when needed. */
    static View row(ListView list, String text) {
        // Makes up to getCount()+1 passes: each searches the children on screen, then scrolls to
        // position p and waits, so a row far down is found once the list reaches it.
        for (int p = 0; p <= list.getCount(); p++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppRun.texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
            list.setSelection(p);
            AppRun.idle(50);
        }
        // Lists the texts that were on screen, so a failure shows what the list held.
        throw new AssertionError("no row " + text + " in " + AppRun.texts(list));
    }

    /** The phone's address book: name, number pairs, served as the contacts provider serves them. */
    static void contacts(String... pairs) {
        // rows is static, so every query serves the pairs from the latest contacts call.
        Contacts.rows = pairs;
        // Registered under the contacts authority, so the app's contacts queries reach this
        // provider.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
    }

    public static class Contacts extends ContentProvider {
        static String[] rows = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name", "data1"});
            // Each pair becomes one row with _id i, display_name and data1, so pairs must have an
            // even length.
            for (int i = 0; i < rows.length; i += 2) {
                c.addRow(new Object[]{i, rows[i], rows[i + 1]});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
