/*
 * Exercises the logged-in user's own page: a populated profile, received comments with replies,
 * dynamics, consultant links, settings, and the page's release after it is destroyed. The helpers
 * `list`, `openMyPage` and `openAndEnd` open the page the way the header button does and hand out
 * its inner list. PersonRulesTest reuses them. Server state is built first through AppRun calls,
 * then the page is opened and waited on until its mask disappears.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.person;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.Mivavex.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import cn.elnebex.lebronjiang.mivavex.AppRun;
import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.setting.SettingActivity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.setting.SettingConsultantActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyPageTest {
    /**
     * The pull-to-refresh widget wraps the real ListView; header counts and row lookups must use
     * the inner view it returns.
     */
    static ListView list(android.app.Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
    }

    /** Logs in and opens My2Activity from the header, as the user does. */
    static My2Activity openMyPage(AppRun run, String phone) throws Exception {
        run.launch();
        run.passGuide();
        assertTrue(run.login(phone, "pw"));
        // The left header button on the main screen starts the user's own page, which follow then
        // returns.
        run.main.findViewById(R.id.top_panel_left).performClick();
        return AppRun.follow(run.main);
    }

    @Test
    public void myPageShowsAndEditsWhatIsMine() throws Exception {
        AppRun run = new AppRun();
        String me = run.newUser("13920000001", "pw", "周自己");
        String adviser = People.consultant(run, "13920000002", "吴顾问");
        // The user hires the adviser (type 1), making the adviser appear later under "我的顾问".
        People.accept(run, me, adviser, 1);
        run.call("msget/base/setinfo", "rpid=" + me + "&vcolname=tags&vcolvalue=2,5");
        run.upload("msget/message/postcomment", "rpid=" + adviser, "tarpid=" + me, "content=靠谱", "rate=4", "isAnonymous=0");
        // The comment id is read back from the server because each reply call must name the
        // comment it answers.
        String cid = run.call("msget/user/comments", "tarpid=" + me).getJSONArray("comments").getJSONObject(0).getString("commentid");
        for (String text : new String[]{"谢谢", "再谢"}) {
            run.call("msget/message/replycomment", "rpid=" + me + "&commentid=" + cid + "&tarpid=" + adviser + "&content=" + URLEncoder.encode(text, "UTF-8"));
        }
        for (String text : new String[]{"一", "二", "三", "四", "五", "今天签约"}) {
            run.call("msget/dynamic/post", "rpid=" + me + "&content=" + URLEncoder.encode(text, "UTF-8"));
        }

        My2Activity my = openMyPage(run, "13920000001");
        View root = my.getWindow().getDecorView();
        // The adviser's name appearing and the mask hiding together mark that the page finished
        // loading.
        assertTrue(AppRun.await(() -> AppRun.texts(root).contains("吴顾问") && !my.findViewById(R.id.img_mask).isShown()));
        assertTrue(AppRun.texts(root).containsAll(java.util.Arrays.asList("周自己", me, "80", "（1）")));
        ViewGroup stars = (ViewGroup) my.findViewById(R.id.layout_stars), tags = (ViewGroup) my.findViewById(R.id.tags);
        // The comment carried rate=4, so the fourth star (index 3) is shown and the fifth (index
        // 4) is invisible.
        assertEquals(View.VISIBLE, stars.getChildAt(3).getVisibility());
        assertEquals(View.INVISIBLE, stars.getChildAt(4).getVisibility());
        // Tags "2,5" give two tags: the second child is visible and the third is gone.
        assertEquals(View.VISIBLE, tags.getChildAt(1).getVisibility());
        assertEquals(View.GONE, tags.getChildAt(2).getVisibility());

        // the comment I received, with my replies under it; deleting the second reply after cancelling the first
        ListView list = list(my);
        assertTrue(AppRun.await(() -> People.row(list, 0) != null));
        View row = People.row(list, 0);
        assertTrue(AppRun.texts(row).containsAll(java.util.Arrays.asList("靠谱", "谢谢", "再谢", "TA是您的")));
        ViewGroup replies = (ViewGroup) row.findViewById(R.id.reply);
        replies.getChildAt(0).findViewById(R.id.txt_delete).performClick();
        // Cancelling the first deletion leaves both replies. Only the confirmed deletion of the
        // second reply reaches the server, which then holds a single reply.
        AppRun.popup().getContentView().findViewById(R.id.btn_cancel).performClick();
        replies.getChildAt(1).findViewById(R.id.txt_delete).performClick();
        AppRun.popup().getContentView().findViewById(R.id.btn_ok).performClick();
        assertTrue(AppRun.await(() -> !AppRun.texts(People.row(list, 0)).contains("再谢")));
        assertTrue(AppRun.texts(People.row(list, 0)).contains("谢谢"));
        assertEquals(1, run.call("msget/user/comments", "tarpid=" + me).getJSONArray("comments").getJSONObject(0)
                .getJSONArray("content").getJSONObject(0).getJSONArray("reply").size());

        // my dynamics; the floating bars show once their own rows reach the top (the list's own header row counted)
        my.findViewById(R.id.tab_dynamic).performClick();
        assertTrue(AppRun.await(() -> People.row(list, 0) != null && AppRun.texts(People.row(list, 0)).contains("今天签约")));
        // A negative index reaches header rows: People.row adds the header count, so -4 selects
        // the fourth-from-last header. The bars are checked after each scroll.
        People.row(list, -4);
        assertEquals(View.GONE, my.suspBecome.getVisibility());
        People.row(list, -3);
        assertEquals(View.VISIBLE, my.suspBecome.getVisibility());
        assertEquals(View.GONE, my.suspTab.getVisibility());
        People.row(list, -1);
        assertEquals(View.VISIBLE, my.suspTab.getVisibility());
        // deleting one
        People.row(list, 0).findViewById(R.id.btn_delete).performClick();
        AppRun.popup().getContentView().findViewById(R.id.btn_ok).performClick();
        assertTrue(AppRun.await(() -> !AppRun.texts(People.row(list, 0)).contains("今天签约")));
        assertEquals(5, run.call("msget/user/dynamic", "rpid=" + me + "&tarpid=" + me).getJSONArray("dynamic").size());

        // my consultants: the "more" popup opens the consultant's page
        my.findViewById(R.id.btn_more).performClick();
        View more = AppRun.popup().getContentView();
        assertTrue(AppRun.texts(more).containsAll(java.util.Arrays.asList("我的顾问", "吴顾问")));
        ((ViewGroup) more.findViewById(R.id.grid_more)).getChildAt(0).performClick();
        // getNextStartedActivity removes the intent it returns, so the later checks see only
        // intents started after this one.
        Intent next = shadowOf(my).getNextStartedActivity();
        assertEquals(Ta2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(adviser, next.getStringExtra("rpid"));
        // Dismissing the popup keeps it from covering the controls clicked next.
        AppRun.popup().dismiss();

        // settings and the become-a-consultant bar
        my.findViewById(R.id.top_panel_right).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
        People.row(list, -3).findViewById(R.id.txt_become_consultant).performClick();
        assertEquals(SettingConsultantActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens My2Activity from the header, lets it load and ends it as the system does; a weak reference to it. */
    static WeakReference<My2Activity> openAndEnd(AppRun run) throws Exception {
        // Builds the page from the started intent with a controller so the test can pause, stop
        // and destroy it as the system would.
        run.main.findViewById(R.id.top_panel_left).performClick();
        ActivityController<My2Activity> page = Robolectric.buildActivity(My2Activity.class, shadowOf(run.main).getNextStartedActivity()).setup();
        View mask = page.get().findViewById(R.id.img_mask);
        assertTrue(AppRun.await(() -> !mask.isShown()));
        // Only a weak reference is kept, so the test itself holds nothing that keeps the destroyed
        // page alive.
        WeakReference<My2Activity> gone = new WeakReference<>(page.get());
        page.pause().stop().destroy();
        return gone;
    }

    @Test
    public void myPageGoneAndCollectedDropsTheMessagesLeftForIt() throws Exception {
        AppRun run = new AppRun();
        run.newUser("13920000003", "pw", "离开者");
        run.launch();
        run.passGuide();
        assertTrue(run.login("13920000003", "pw"));
        WeakReference<My2Activity> gone = openAndEnd(run);
        AppRun.settle();
        // A single gc call need not collect, so up to 100 rounds of gc and 10 ms idle run until
        // the reference clears.
        for (int i = 0; i < 100 && gone.get() != null; i++) {
            System.gc();
            AppRun.idle(10);
        }
        assertNull(gone.get());
        // what the settings screen sends once a new portrait is kept
        ((MainApplication) RuntimeEnvironment.getApplication()).getMyHandler().sendEmptyMessage(6);
        AppRun.idle(100);
    }
}
