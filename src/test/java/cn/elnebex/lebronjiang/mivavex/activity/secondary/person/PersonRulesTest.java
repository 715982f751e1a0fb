/*
 * Checks rules on the person pages: one evaluation per week, follow state taken from the server,
 * paging on pull-up, and rows that show only their own comment or dynamic after recycling. Each
 * test builds users and relations through People and AppRun, then opens pages through TaPageTest
 * and MyPageTest helpers. Results are read from the list after waiting, from the latest toast, and
 * by querying the server again.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.person;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Mivavex.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import cn.elnebex.lebronjiang.mivavex.AppRun;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.IssueCommentActivity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SearchActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonRulesTest {
    /**
     * True once the most recent toast has exactly this text, within the time await allows.
     */
    static boolean toast(String text) {
        return AppRun.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aNewEvaluationLeadsTheListAndASecondOneThisWeekIsRefused() throws Exception {
        AppRun run = new AppRun();
        // The evaluator must be verified, and hires the consultant, while a third user's older
        // evaluation is already on the list.
        String me = People.verified(run, "13920000041", "评价人");
        String ta = People.consultant(run, "13920000042", "被评人");
        String other = run.newUser("13920000043", "pw", "旁人");
        People.accept(run, me, ta, 1);
        People.accept(run, other, ta, 0);
        run.upload("msget/message/postcomment", "rpid=" + other, "tarpid=" + ta, "content=之前的评价", "rate=-1", "isAnonymous=0");

        Ta2Activity page = TaPageTest.open(TaPageTest.search(run, "13920000041", "被评人"), "被评人");
        ListView list = MyPageTest.list(page);
        assertTrue(AppRun.await(() -> People.row(list, 0) != null));
        // From this page the relation button leads to the evaluation screen, which the next steps
        // fill in and submit.
        page.findViewById(R.id.btn_add_relation).performClick();
        assertTrue(AppRun.await(() -> shadowOf(page).peekNextStartedActivity() != null));
        IssueCommentActivity issue = AppRun.follow(page);
        assertTrue(AppRun.await(() -> !issue.findViewById(R.id.img_mask).isShown()));
        ((EditText) issue.findViewById(R.id.input_comment)).setText("第一次评价");
        issue.findViewById(R.id.btn_submit).performClick();
        // Two data rows: the new evaluation must sit above the older one.
        assertTrue(AppRun.await(() -> list.getCount() - list.getHeaderViewsCount() == 2));
        assertTrue(AppRun.texts(People.row(list, 0)).contains("第一次评价"));
        assertTrue(AppRun.texts(People.row(list, 1)).contains("之前的评价"));

        // The server's answer for this pair after the first evaluation is checked before the
        // button is pressed again.
        assertEquals("1", run.call("msget/message/post", "rpid=" + me + "&tarpid=" + ta).getString("ret"));
        page.findViewById(R.id.btn_add_relation).performClick();
        assertTrue(toast("您本周内已评价了该用户"));
        // On refusal, only a toast shows and no evaluation screen is started.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void followFollowsTheServerAndIsKeptWhileRelated() throws Exception {
        AppRun run = new AppRun();
        String me = run.newUser("13920000051", "pw", "关注者");
        String friend = run.newUser("13920000052", "pw", "关注甲");
        String stranger = run.newUser("13920000053", "pw", "关注乙");
        People.accept(run, me, friend, 0);

        SearchActivity search = TaPageTest.search(run, "13920000051", "关注乙");
        Ta2Activity page = TaPageTest.open(search, "关注乙");
        page.findViewById(R.id.btn_add_follow).performClick();
        assertTrue(toast("关注成功"));
        // The page is closed and reopened so the follow button's state comes from the server, not
        // from the earlier tap.
        page.finish();
        page = TaPageTest.open(search, "关注乙");
        page.findViewById(R.id.btn_add_follow).performClick();
        assertTrue(toast("取消关注成功"));
        assertFalse(TaPageTest.visit(run, me, stranger).getBooleanValue("follow"));

        ((EditText) search.findViewById(R.id.input_search)).setText("关注甲");
        search.findViewById(R.id.btn_search).performClick();
        ListView results = (ListView) search.findViewById(R.id.list);
        assertTrue(AppRun.await(() -> AppRun.texts(People.row(results, 0)).contains("关注甲")));
        page = TaPageTest.open(search, "关注甲");
        page.findViewById(R.id.btn_add_follow).performClick();
        // The friend is related, so the tap is refused with a toast, and the server still reports
        // no follow for that pair.
        assertTrue(toast("您需要解除关系后才可以取消关注，请前往关系页面设置！"));
        assertFalse(TaPageTest.visit(run, me, friend).getBooleanValue("follow"));
    }

    @Test
    public void pullingUpLoadsTheNextPageOfEachTab() throws Exception {
        AppRun run = new AppRun();
        String me = run.newUser("13920000060", "pw", "多页");
        // Eleven commenters with related accounts and eleven dynamics. The first load shows ten,
        // newest first (评价10 on top), and pulling up adds the eleventh, 评价0, at row 10.
        for (int i = 0; i < 11; i++) {
            String by = run.newUser("139200000" + (61 + i), "pw", "评" + i);
            People.accept(run, by, me, 0);
            run.upload("msget/message/postcomment", "rpid=" + by, "tarpid=" + me, "content=评价" + i, "rate=-1", "isAnonymous=0");
            run.call("msget/dynamic/post", "rpid=" + me + "&content=" + URLEncoder.encode("动态" + i, "UTF-8"));
        }
        My2Activity my = MyPageTest.openMyPage(run, "13920000060");
        PullToRefreshListView pull = (PullToRefreshListView) my.findViewById(R.id.list);
        ListView list = pull.getRefreshableView();
        int headers = list.getHeaderViewsCount();
        assertTrue(AppRun.await(() -> list.getCount() - headers == 10));
        assertTrue(AppRun.texts(People.row(list, 0)).contains("评价10"));
        assertTrue(pull.pullFromEnd());
        assertTrue(AppRun.await(() -> list.getCount() - headers == 11));
        assertTrue(AppRun.texts(People.row(list, 10)).contains("评价0"));
        // After the extra page arrives, the widget must have left its refreshing state.
        assertFalse(pull.isRefreshing());

        // Switching tabs starts the dynamics from their first page of ten, then the same pull-up
        // adds the oldest.
        my.findViewById(R.id.tab_dynamic).performClick();
        assertTrue(AppRun.await(() -> list.getCount() - headers == 10 && AppRun.texts(People.row(list, 0)).contains("动态10")));
        assertTrue(pull.pullFromEnd());
        assertTrue(AppRun.await(() -> list.getCount() - headers == 11));
        assertTrue(AppRun.texts(People.row(list, 10)).contains("动态0"));
    }

    @Test
    public void recycledRowsShowOnlyTheirOwnCommentOrDynamic() throws Exception {
        AppRun run = new AppRun();
        String me = run.newUser("13920000090", "pw", "回看者");
        String ta = run.newUser("13920000091", "pw", "被回看");
        People.accept(run, me, ta, 0);
        run.upload("msget/message/postcomment", "rpid=" + me, "tarpid=" + ta, "content=我的评价", "rate=-1", "isAnonymous=0");
        for (int i = 0; i < 6; i++) {
            // Even i: a verified consultant comments and ta posts a dynamic with a picture. Odd i:
            // a plain user comments and the dynamic is text only.
            String by = i % 2 == 0 ? People.verified(run, "1392000020" + i, "认证" + i) : run.newUser("1392000020" + i, "pw", "普通" + i);
            if (i % 2 == 0) run.consultant(by);
            People.accept(run, by, ta, 0);
            run.upload("msget/message/postcomment", "rpid=" + by, "tarpid=" + ta, "content=评价" + i, "rate=-1", "isAnonymous=0");
            if (i % 2 == 0) run.upload("msget/dynamic/post", "rpid=" + ta, "content=有图" + i);
            else run.call("msget/dynamic/post", "rpid=" + ta + "&content=" + URLEncoder.encode("无图" + i, "UTF-8"));
        }
        Ta2Activity page = TaPageTest.open(TaPageTest.search(run, "13920000090", "被回看"), "被回看");
        ListView list = MyPageTest.list(page);
        assertTrue(AppRun.await(() -> list.getCount() - list.getHeaderViewsCount() == 7));
        // newest first: verified consultants at even i, my own evaluation last (deletable only by me)
        for (int r = 0; r < 7; r++) {
            View row = People.row(list, r);
            // Row r holds commenter i = 5 - r, so r=0 is i=5 (plain) and r=1 is i=4 (verified).
            // Row 6 is the evaluation written by the viewer.
            boolean mine = r == 6, verified = !mine && (5 - r) % 2 == 0;
            assertEquals(r + "", verified ? View.VISIBLE : View.GONE, row.findViewById(R.id.icon_auth).getVisibility());
            assertEquals(r + "", verified ? R.drawable.img_portrait_frame_consultant : R.drawable.img_portrait_frame_normal,
                    shadowOf(((ImageView) row.findViewById(R.id.img_portrait_frame)).getDrawable()).getCreatedFromResId());
            assertEquals(r + "", mine ? View.VISIBLE : View.GONE, row.findViewById(R.id.btn_operation_delete).getVisibility());
        }

        page.findViewById(R.id.tab_dynamic).performClick();
        assertTrue(AppRun.await(() -> People.row(list, 0) != null && AppRun.texts(People.row(list, 0)).contains("无图5")));
        for (int r = 0; r < 6; r++) {
            View row = People.row(list, r);
            // Same order for dynamics: r=0 is 无图5 with 3 lines and no picture, and r=1 is 有图4 with
            // a picture and 2 lines.
            boolean picture = (5 - r) % 2 == 0;
            assertEquals(r + "", picture ? View.VISIBLE : View.GONE, row.findViewById(R.id.img_illustration).getVisibility());
            assertEquals(r + "", picture ? 2 : 3, ((TextView) row.findViewById(R.id.txt_content)).getMaxLines());
        }
    }
}
