/*
 * Robolectric tests of the home screen: each test seeds users, relations, posts and replies
 * through AppRun.call, then launches the app, passes the guide and, where needed, logs in. Server
 * data must exist before launch or before a pull-to-refresh, since the lists load then. The static
 * helpers are shared by other tests. row scrolls a data item into view and idles so its child view
 * exists. text, icon and send read or drive that row. A single PullToRefreshListView serves both
 * the nearby and dynamics tabs. Asynchronous results are always polled with AppRun.await rather
 * than read at once.
 */
package cn.elnebex.lebronjiang.mivavex.activity.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import cn.elnebex.lebronjiang.mivavex.AppRun;
import cn.elnebex.lebronjiang.mivavex.bean.DynamicItemBean;
import cn.elnebex.lebronjiang.mivavex.bean.UserInfoBean;
import cn.elnebex.lebronjiang.mivavex.hailong.SystemRecentEventsActivity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.DynamicDetailActivity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.My2Activity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.Ta2Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /** Two related users; the author posts the given dynamics (oldest first). Returns {author, viewer}. */
    public static String[] related(AppRun run, String p1, String p2, String... dynamics) throws Exception {
        // Names come from the phone's tail: "13910002002".substring(7) is "2002", so the viewer is
        // "读者2002", the name checked later as a reply target.
        String a = run.newUser(p1, "pw1234", "作者" + p1.substring(7)), v = run.newUser(p2, "pw1234", "读者" + p2.substring(7));
        // The author sends a relation request and the viewer answers it; both calls are needed
        // before the pair counts as related.
        run.call("msget/relation/sendrelation", "rpid=" + a + "&tarpid=" + v + "&content=hi");
        run.call("msget/relation/applyrelation", "rpid=" + v + "&tarpid=" + a);
        // Content is URL-encoded because it goes into a form body and may hold Chinese. Posting in
        // order makes the last entry the newest, which the feed shows first.
        for (String d : dynamics) run.call("msget/dynamic/post", "rpid=" + a + "&content=" + URLEncoder.encode(d, "UTF-8"));
        return new String[]{a, v};
    }

    /**
     * The home screen is the fragment tagged "home" on the main activity, so run.main must be a
     * FragmentActivity that is already launched.
     */
    static Home2Activity home(AppRun run) {
        return (Home2Activity) ((FragmentActivity) run.main).getSupportFragmentManager().findFragmentByTag("home");
    }

    /** The on-screen row of data item i (the list scrolls to it). */
    public static View row(ListView lv, int i) {
        // Positions in a ListView count header views, so the data index is shifted past them; a
        // negative i reaches the headers themselves.
        lv.setSelection(lv.getHeaderViewsCount() + i);
        AppRun.idle(50);
        // getChildAt is indexed from the first visible position, not the adapter position; the
        // result is null if the row is not laid out.
        return lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
    }

    public static String text(View row, int id) {
        View t = row.findViewById(id);
        // A missing or non-text view yields "", so an assertion fails on a mismatch instead of
        // throwing.
        return t instanceof TextView ? ((TextView) t).getText().toString() : "";
    }

    public static int icon(View row) {
        // Robolectric's shadow records which drawable resource the like icon was created from, so
        // the result can be compared with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.icon_like_number)).getDrawable()).getCreatedFromResId();
    }

    public static void send(String text) {
        // The reply input is taken to be the most recent dialog, so send must come right after the
        // reply dialog opens.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.input_msg)).setText(text);
        d.findViewById(R.id.btn_send).performClick();
    }

    public static ListView openDynamics(AppRun run) throws Exception {
        // Switching tabs reuses the same PullToRefreshListView, so this returns the list the
        // caller may already hold.
        home(run).tabDynamic.performClick();
        return ((PullToRefreshListView) run.main.findViewById(R.id.list)).getRefreshableView();
    }

    @Test
    public void feedPagesLikesRepliesReportsAndOpensTheDetail() throws Exception {
        AppRun run = new AppRun();
        // Twelve posts overflow the first page of ten, so paging to the end must add exactly two
        // rows.
        String[] dyn = new String[12];
        for (int i = 0; i < 12; i++) dyn[i] = "动态" + (i + 1);
        String[] av = related(run, "13910002001", "13910002002", dyn);
        run.launch();
        run.passGuide();
        assertTrue(run.login("13910002002", "pw1234"));
        PullToRefreshListView list = (PullToRefreshListView) run.main.findViewById(R.id.list);
        ListView lv = openDynamics(run);
        // The newest post leads: "动态12" is data row 0.
        assertTrue(AppRun.await(() -> rows(lv) == 10 && "动态12".equals(text(row(lv, 0), R.id.txt_content))));
        assertTrue(list.pullFromEnd());
        assertTrue(AppRun.await(() -> !list.isRefreshing() && row(lv, 11) != null));
        // After the second page loads, rows 10 and 11 hold the two oldest posts, "动态2" then "动态1".
        assertEquals("动态2", text(row(lv, 10), R.id.txt_content));
        assertEquals("动态1", text(row(lv, 11), R.id.txt_content));
        assertTrue(list.pullFromStart());
        // Pulling from the start resets the list to the first page, so the count drops back to 10.
        assertTrue(AppRun.await(() -> !list.isRefreshing() && rows(lv) == 10));

        // like, then unlike: count and icon follow
        row(lv, 0).findViewById(R.id.btn_operation).performClick();
        AppRun.popup().getContentView().findViewById(R.id.operation_like).performClick();
        // The count and icon change at once, before any server round trip.
        assertEquals("1", text(row(lv, 0), R.id.txt_like_number));
        assertEquals(R.drawable.zan_yidian, icon(row(lv, 0)));
        // A refresh reloads from the server, so the count still being 1 shows the like was stored.
        assertTrue(list.pullFromStart());
        assertTrue(AppRun.await(() -> !list.isRefreshing()));
        assertEquals("1", text(row(lv, 0), R.id.txt_like_number));
        row(lv, 0).findViewById(R.id.btn_operation).performClick();
        AppRun.popup().getContentView().findViewById(R.id.operation_like).performClick();
        assertEquals("0", text(row(lv, 0), R.id.txt_like_number));
        assertEquals(R.drawable.zan_weidianjian, icon(row(lv, 0)));

        // reply to the dynamic (not anonymous), then to that reply
        row(lv, 0).findViewById(R.id.btn_operation).performClick();
        AppRun.popup().getContentView().findViewById(R.id.operation_reply).performClick();
        // The non-anonymous choice must be made before sending.
        ShadowDialog.getLatestDialog().findViewById(R.id.dynamic_dialog_no_annymos).performClick();
        send("第一条回复");
        LinearLayout replies = (LinearLayout) row(lv, 0).findViewById(R.id.replies);
        assertTrue(AppRun.await(() -> replies.getChildCount() == 1));
        assertEquals("第一条回复", text(replies.getChildAt(0), R.id.txt_reply_content));
        // Clicking an existing reply opens a reply to it; since the viewer answers their own
        // reply, the target shown is the viewer's name.
        replies.getChildAt(0).performClick();
        send("回复的回复");
        assertTrue(AppRun.await(() -> replies.getChildCount() == 2));
        assertEquals("读者2002", text(replies.getChildAt(1), R.id.txt_target_username));

        // the last row can't scroll to the top: a reply to it shows under it, counted past the list's own header row
        row(lv, 9).findViewById(R.id.btn_operation).performClick();
        // This confirms the list could not bring row 9 to the top, the case the reply has to
        // handle.
        assertTrue(lv.getFirstVisiblePosition() < lv.getHeaderViewsCount() + 9);
        AppRun.popup().getContentView().findViewById(R.id.operation_reply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dynamic_dialog_no_annymos).performClick();
        send("末条回复");
        LinearLayout lastReplies = (LinearLayout) row(lv, 9).findViewById(R.id.replies);
        assertTrue(AppRun.await(() -> lastReplies.getChildCount() == 1));

        // the floating tab bar shows once the list's tab row reaches the top
        row(lv, -2);
        assertEquals(View.GONE, home(run).suspBar.getVisibility());
        row(lv, -1);
        assertEquals(View.VISIBLE, home(run).suspBar.getVisibility());

        // report goes to the server; success shows once, when the server has it
        row(lv, 0).findViewById(R.id.btn_operation).performClick();
        AppRun.popup().getContentView().findViewById(R.id.operation_report).performClick();
        AppRun.popup().getContentView().findViewById(R.id.txt_report_ad).performClick();
        // Toasts are cleared first so the count below covers only the report's result.
        ShadowToast.reset();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.await(() -> "举报成功！".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, ShadowToast.shownToastCount());

        // six replies: five shown and a "more" row opening the detail
        String id = "" + home(run).dynamic_list_data.get(1).getDynamicid();
        for (int i = 0; i < 6; i++) run.call("msget/message/replydynamic", "rpid=" + av[0] + "&tarpid=" + av[0] + "&dynamicid=" + id + "&content=r" + i);
        assertTrue(list.pullFromStart());
        assertTrue(AppRun.await(() -> !list.isRefreshing()));
        LinearLayout more = (LinearLayout) row(lv, 1).findViewById(R.id.replies);
        // Six children are five replies plus the row that opens the detail.
        assertEquals(6, more.getChildCount());
        more.getChildAt(5).performClick();
        Intent next = shadowOf(run.main).getNextStartedActivity();
        assertEquals(DynamicDetailActivity.class.getName(), next.getComponent().getClassName());
        // The defaults are the opposite of the expected values, so a missing extra fails the
        // check.
        assertTrue(next.getBooleanExtra("hasRelation", false));
        assertFalse(next.getBooleanExtra("ismy", true));
    }

    public static int rows(ListView lv) {
        // The adapter count includes header views, so they are subtracted to count data rows only.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount();
    }

    @Test
    public void nearbyPagesRefreshAndOpensAProfile() throws Exception {
        AppRun run = new AppRun();
        for (int i = 0; i < 12; i++) {
            // Phones run from "13910000110" to "13910000121", giving twelve users besides the one
            // made next.
            run.newUser("139100001" + (10 + i), "pw1234", "周边" + i);
        }
        String mine = run.newUser("13910000199", "pw1234", "周边我");
        // Only this user gets a city, so after logging in as them their own entry sorts ahead of
        // the others.
        run.call("msget/base/setinfo", "rpid=" + mine + "&vcolname=city&vcolvalue=" + URLEncoder.encode("周边城", "UTF-8"));
        run.launch();
        run.passGuide();
        PullToRefreshListView list = (PullToRefreshListView) run.main.findViewById(R.id.list);
        ListView lv = list.getRefreshableView();
        assertTrue(AppRun.await(() -> rows(lv) == 10));
        assertTrue(list.pullFromEnd());
        assertTrue(AppRun.await(() -> rows(lv) > 10 && !list.isRefreshing()));
        assertTrue(list.pullFromStart());
        // A pull from the start drops the extra page and returns to ten rows.
        assertTrue(AppRun.await(() -> rows(lv) == 10 && !list.isRefreshing()));
        View row = row(lv, 0);
        // The rpid is read before the click so the opened profile can be matched to the row's
        // data.
        String rpid = home(run).around_list_data.get(0).getRpid();
        row.performClick();
        Intent next = shadowOf(run.main).getNextStartedActivity();
        assertEquals(Ta2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(rpid, next.getStringExtra("rpid"));
        assertTrue(run.login("13910000199", "pw1234")); // the same city comes first: my own row leads
        assertTrue(AppRun.await(() -> !list.isRefreshing() && mine.equals(home(run).around_list_data.get(0).getRpid())));
        row(lv, 0).performClick();
        // Tapping one's own row opens My2Activity instead of Ta2Activity.
        assertEquals(My2Activity.class.getName(), shadowOf(run.main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adBannerAdvancesMovesItsDotAndOpensTheEventPage() throws Exception {
        AppRun run = new AppRun();
        run.launch();
        run.passGuide();
        Home2Activity h = home(run);
        // Starting from whatever page the banner shows, each 4-second wait should advance one page
        // modulo three; from 0 that gives 1, 2, 0.
        int c = h.viewPager.getCurrentItem();
        for (int step = 1; step <= 3; step++) {
            AppRun.idle(4000);
            int now = (c + step) % 3;
            assertEquals(now, h.viewPager.getCurrentItem());
            // Exactly one of the three dots shows the selected drawable, the one matching the
            // current page.
            for (int i = 0; i < 3; i++) {
                assertEquals(i == now ? R.drawable.img_ad_switcher_dot_selected : R.drawable.img_ad_switcher_dot,
                        shadowOf(((ImageView) h.viewSwitcher.getChildAt(i)).getDrawable()).getCreatedFromResId());
            }
        }
        h.viewAds.get(h.viewPager.getCurrentItem()).performClick();
        Intent next = shadowOf(run.main).getNextStartedActivity();
        assertEquals(SystemRecentEventsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").startsWith("https://"));

        // the banner stops once its window is gone, as when the screen is destroyed
        run.main.getWindowManager().removeViewImmediate(run.main.getWindow().getDecorView());
        int at = h.viewPager.getCurrentItem();
        // Eight seconds would span two advances, yet the page stays put.
        AppRun.idle(8000);
        assertEquals(at, h.viewPager.getCurrentItem());
    }

    @Test
    public void eachTabKeepsItsOwnPageAndAPullOnAnEmptyFeedEnds() throws Exception {
        AppRun run = new AppRun();
        String a = run.newUser("13910002101", "pw1234", "分页");
        run.call("msget/dynamic/post", "rpid=" + a + "&content=paging");
        run.launch();
        run.passGuide();
        PullToRefreshListView list = (PullToRefreshListView) run.main.findViewById(R.id.list);
        ListView lv = list.getRefreshableView();
        assertTrue(AppRun.await(() -> rows(lv) > 0));
        // Paging the nearby tab first lets the dynamics tab show that it keeps its own page.
        assertTrue(list.pullFromEnd());
        assertTrue(AppRun.await(() -> !list.isRefreshing()));
        ListView feed = openDynamics(run);
        // The newest post is read from the server with an empty rpid, so the check does not depend
        // on which user is logged in.
        String newest = run.call("msget/user/dynamiclist", "rpid=&pageIndex=1").getJSONArray("dynamiclist").getJSONObject(0).getString("content");
        assertTrue(AppRun.await(() -> rows(feed) > 0 && newest.equals(text(row(feed, 0), R.id.txt_content))));
        // Clearing the local data gives an empty feed; a pull from the end must still finish
        // rather than stay refreshing.
        home(run).dynamic_list_data.clear();
        assertTrue(list.pullFromEnd());
        assertTrue(AppRun.await(() -> !list.isRefreshing()));
        // A pull from the start then reloads page one, with the newest post at row 0 again.
        assertTrue(list.pullFromStart());
        assertTrue(AppRun.await(() -> !list.isRefreshing() && !home(run).dynamic_list_data.isEmpty()));
        assertEquals(newest, text(row(feed, 0), R.id.txt_content));
    }

    @Test
    public void recycledRowsShowOnlyTheirOwnItem() throws Exception {
        AppRun run = new AppRun();
        run.launch();
        ListView lv = new ListView(run.main);
        DynamicItemBean full = JSON.parseObject("{dynamicid:1,rpid:'x',username:'甲',content:'很长的内容',date:'2020-01-01',time:'10:00:00',"
                + "likenum:2,likedynamic:'Y',consultant:'2',authenticated:'2',relationship:'Y',illustrations:['" + run.server.url() + "none.png'],"
                + "replies:[{replyid:'1',replycontent:'一',replyrpid:'y'},{replyid:'2',replycontent:'二',replyrpid:'y'}]}", DynamicItemBean.class);
        // The time is 3 hours 5 seconds ago, formatted then split at the comma into the date and
        // time fields, so the row shows "3小时前".
        String ago = new java.text.SimpleDateFormat("yyyy-MM-dd,HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() - 3 * 3600 * 1000L - 5000));
        DynamicItemBean bare = JSON.parseObject("{dynamicid:2,rpid:'y',username:'乙',content:'',date:'" + ago.split(",")[0] + "',time:'" + ago.split(",")[1]
                + "',likenum:0,likedynamic:'N',consultant:'0',authenticated:'0',relationship:'N'}", DynamicItemBean.class);
        // A null convert view forces a new row; the full item fills every optional part so the
        // later reuse has state to reset.
        View v = new HomeDynamicItem(run.main, lv, full, 0, null, lv).getDynamicItem();
        TextView content = (TextView) v.findViewById(R.id.txt_content);
        // Expanding sets the label to "收起" and removes the line limit.
        v.findViewById(R.id.txt_show_all).performClick();
        assertEquals("收起", text(v, R.id.txt_show_all));
        assertEquals(Integer.MAX_VALUE, content.getMaxLines());
        // Passing v as the convert view must return the same view, and each optional part the bare
        // item lacks must be reset rather than left from the full item.
        assertEquals(v, new HomeDynamicItem(run.main, lv, bare, 1, v, lv).getDynamicItem());
        assertEquals(0, ((LinearLayout) v.findViewById(R.id.replies)).getChildCount());
        assertEquals(View.GONE, v.findViewById(R.id.icon_replies_triangle).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.icon_auth).getVisibility());
        assertEquals(R.drawable.zan_weidianjian, icon(v));
        assertEquals(R.drawable.img_portrait_frame_normal, shadowOf(((ImageView) v.findViewById(R.id.img_portrait_frame)).getDrawable()).getCreatedFromResId());
        assertEquals(null, ((GridView) v.findViewById(R.id.illustrations)).getAdapter());
        assertEquals("3小时前", text(v, R.id.txt_time));
        // Reusing the view for the full item again restores its replies and collapses the text to
        // three lines, so the expanded state does not carry over.
        new HomeDynamicItem(run.main, lv, full, 0, v, lv).getDynamicItem();
        assertEquals(2, ((LinearLayout) v.findViewById(R.id.replies)).getChildCount());
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(3, content.getMaxLines());
        assertEquals("全文", text(v, R.id.txt_show_all));
        assertEquals(R.drawable.img_portrait_frame_consultant, shadowOf(((ImageView) v.findViewById(R.id.img_portrait_frame)).getDrawable()).getCreatedFromResId());

        UserInfoBean rich = JSON.parseObject("{rpid:'x',username:'甲',consultant:'2',authenticated:'2',company:'',tags:'1,2,3',signature:'',starnum:5}", UserInfoBean.class);
        UserInfoBean poor = JSON.parseObject("{rpid:'y',username:'乙',consultant:'0',authenticated:'0',company:'',tags:'',signature:'',starnum:1}", UserInfoBean.class);
        // The poor user's row is built first, then reused for the rich one: five stars must show
        // the fifth star and three tags show three tag views with the fourth hidden.
        View u = new HomeAroundItem(run.main, poor, 0, null, lv).getAroundItem();
        new HomeAroundItem(run.main, rich, 0, u, lv).getAroundItem();
        LinearLayout stars = (LinearLayout) u.findViewById(R.id.layout_stars), tags = (LinearLayout) u.findViewById(R.id.tags);
        assertEquals(View.VISIBLE, stars.getChildAt(4).getVisibility());
        assertEquals(View.VISIBLE, tags.getChildAt(2).getVisibility());
        assertEquals(View.GONE, tags.getChildAt(3).getVisibility());
        assertEquals(View.VISIBLE, u.findViewById(R.id.icon_auth).getVisibility());
    }

    @Test
    public void onlyTheAuthorAndRelatedUsersMayReplyAndLikesArePerViewer() throws Exception {
        AppRun run = new AppRun();
        String[] ar = related(run, "13910002201", "13910002202", "别人的动态");
        String s = run.newUser("13910002203", "pw1234", "陌生人");
        // The stranger's list is fetched only to get the post's id; the related viewer's reply on
        // the next line gives row 0 a reply to click.
        JSONObject d = run.call("msget/user/dynamiclist", "rpid=" + s).getJSONArray("dynamiclist").getJSONObject(0);
        String id = d.getString("dynamicid");
        assertEquals("1", run.call("msget/message/replydynamic", "rpid=" + s + "&tarpid=" + ar[0] + "&dynamicid=" + id + "&content=x").getString("ret"));
        run.call("msget/message/replydynamic", "rpid=" + ar[1] + "&tarpid=" + ar[0] + "&dynamicid=" + id + "&content=ok");
        run.launch();
        run.passGuide();
        assertTrue(run.login("13910002203", "pw1234"));
        ListView lv = openDynamics(run);
        assertTrue(AppRun.await(() -> rows(lv) > 0 && "别人的动态".equals(text(row(lv, 0), R.id.txt_content))));
        // The latest dialog is saved so the later check proves no reply dialog opened.
        Dialog before = ShadowDialog.getLatestDialog();
        row(lv, 0).findViewById(R.id.btn_operation).performClick();
        AppRun.popup().getContentView().findViewById(R.id.operation_reply).performClick();
        assertEquals("你和TA还没有确认关系，不能回复", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((LinearLayout) row(lv, 0).findViewById(R.id.replies)).getChildAt(0).performClick();
        assertEquals("你和TA还没有确认关系，不能回复", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());

        row(lv, 0).findViewById(R.id.btn_operation).performClick();
        AppRun.popup().getContentView().findViewById(R.id.operation_like).performClick();
        // The condition is never true, so await runs to its end, giving the like request time to
        // reach the server.
        AppRun.await(() -> false);
        // Seen by another viewer, the like count rose to 1 but likedynamic is "N": the like is
        // recorded per viewer.
        JSONObject seen = run.call("msget/user/dynamiclist", "rpid=" + ar[1]).getJSONArray("dynamiclist").getJSONObject(0);
        assertEquals(1, seen.getIntValue("likenum"));
        assertEquals("N", seen.getString("likedynamic"));

        // The stranger now posts their own dynamic, which they may reply to without any relation.
        run.call("msget/dynamic/post", "rpid=" + s + "&content=mine");
        PullToRefreshListView list = (PullToRefreshListView) run.main.findViewById(R.id.list);
        assertTrue(list.pullFromStart());
        assertTrue(AppRun.await(() -> !list.isRefreshing() && "mine".equals(text(row(lv, 0), R.id.txt_content))));
        row(lv, 0).findViewById(R.id.btn_operation).performClick();
        AppRun.popup().getContentView().findViewById(R.id.operation_reply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dynamic_dialog_with_annymos).performClick();
        send("自己回复");
        assertTrue(AppRun.await(() -> ((LinearLayout) row(lv, 0).findViewById(R.id.replies)).getChildCount() == 1));
        // Tapping the author's portrait on one's own post opens My2Activity.
        row(lv, 0).findViewById(R.id.img_portrait).performClick();
        assertEquals(My2Activity.class.getName(), shadowOf(run.main).getNextStartedActivity().getComponent().getClassName());
    }
}
