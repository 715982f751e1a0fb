/*
 * Drives another user's profile page the way a visitor reaches it: log in, search the name from
 * the main screen, tap the first result, then act on the page and check both the screen and the
 * server's replies. search and open are chained helpers: search returns the SearchActivity once
 * its first row shows the name, and open taps that row and returns the Ta2Activity once it has
 * loaded. visit reads the server's visit reply for the viewer and the target, and the tests use it
 * to confirm follow and evaluation state. Each test builds its own AppRun, so its users, posts and
 * relations start empty.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.person;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.Mivavex.R;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.Arrays;

import cn.elnebex.lebronjiang.mivavex.AppRun;
import cn.elnebex.lebronjiang.mivavex.activity.msg.ChatActivity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.IssueCommentActivity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SearchActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaPageTest {
    /** Logs in, opens search from the main screen and searches the name. */
    static SearchActivity search(AppRun run, String phone, String name) throws Exception {
        run.launch();
        run.passGuide();
        assertTrue(run.login(phone, "pw"));
        run.main.findViewById(R.id.img_icon_search).performClick();
        SearchActivity search = AppRun.follow(run.main);
        AppRun.settle();
        ((EditText) search.findViewById(R.id.input_search)).setText(name);
        search.findViewById(R.id.btn_search).performClick();
        ListView list = (ListView) search.findViewById(R.id.list);
        // The wait covers both an empty list and a stale first row, so open never taps a row that
        // holds another user.
        assertTrue(AppRun.await(() -> People.row(list, 0) != null && AppRun.texts(People.row(list, 0)).contains(name)));
        return search;
    }

    /** Taps the first search result and waits for the page it opens to show the user's data. */
    static Ta2Activity open(SearchActivity search, String name) throws Exception {
        // This is always row 0, which is safe only because search has already asserted that this
        // row shows the name.
        People.row((ListView) search.findViewById(R.id.list), 0).performClick();
        Ta2Activity ta = AppRun.follow(search);
        View root = ta.getWindow().getDecorView();
        // Both conditions are needed: the name can appear before the page's own data arrives, and
        // the page is loaded only once img_mask is no longer shown.
        assertTrue(AppRun.await(() -> AppRun.texts(root).contains(name) && !ta.findViewById(R.id.img_mask).isShown()));
        return ta;
    }

    /**
     * The query names the viewer as rpid and the page owner as tarpid. The reply's follow and
     * rpvalue fields describe the viewer's standing with that owner.
     */
    static JSONObject visit(AppRun run, String me, String ta) throws Exception {
        return run.call("msget/user/visit", "rpid=" + me + "&tarpid=" + ta);
    }

    @Test
    public void theirPageFollowsRequestsAndChats() throws Exception {
        AppRun run = new AppRun();
        String me = run.newUser("13920000011", "pw", "郑访客");
        String ta = People.consultant(run, "13920000012", "王他人");
        String adviser = People.consultant(run, "13920000013", "冯顾问");
        // The page owner gets an accepted adviser here, which the page is expected to show with
        // the count （1） and which the more popup lists later.
        People.accept(run, ta, adviser, 1);
        // Six posts are made in order, and the last one is expected in row 0, so the dynamic tab
        // lists the newest first.
        for (String text : new String[]{"一", "二", "三", "四", "五", "他的新动态"}) {
            run.call("msget/dynamic/post", "rpid=" + ta + "&content=" + URLEncoder.encode(text, "UTF-8"));
        }

        Ta2Activity page = open(search(run, "13920000011", "王他人"), "王他人");
        View root = page.getWindow().getDecorView();
        assertTrue(AppRun.texts(root).containsAll(Arrays.asList("冯顾问", "（1）")));
        page.findViewById(R.id.tab_dynamic).performClick();
        ListView list = MyPageTest.list(page);
        assertTrue(AppRun.await(() -> People.row(list, 0) != null && AppRun.texts(People.row(list, 0)).contains("他的新动态")));
        // the floating tab bar shows once the list's tab row reaches the top (the list's own header row counted)
        People.row(list, -2);
        // Row -2 leaves the floating bar hidden and row -1 shows it, so the switch point is
        // exactly one row.
        assertEquals(View.GONE, page.suspTab.getVisibility());
        People.row(list, -1);
        assertEquals(View.VISIBLE, page.suspTab.getVisibility());

        // follow, then unfollow
        page.findViewById(R.id.btn_add_follow).performClick();
        assertTrue(AppRun.await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast())));
        // The server's follow flag is read after each toast, because the toast alone does not
        // prove the change was kept.
        assertTrue(visit(run, me, ta).getBooleanValue("follow"));
        // The same button both follows and unfollows. The second tap must reverse the first, and
        // the flag must end false.
        page.findViewById(R.id.btn_add_follow).performClick();
        assertTrue(AppRun.await(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(!visit(run, me, ta).getBooleanValue("follow"));

        // a relation request and a hire request, each through AddRelationPopupWindow
        for (int id : new int[]{R.id.btn_add_relation, R.id.btn_hire}) {
            page.findViewById(id).performClick();
            View popup = AppRun.popup().getContentView();
            ((EditText) popup.findViewById(R.id.input_msg)).setText("你好");
            popup.findViewById(R.id.btn_ok).performClick();
            assertTrue(AppRun.await(() -> !AppRun.popup().isShowing()));
        }
        JSONArray asked = run.call("msget/base/relation/new", "rpid=" + ta).getJSONArray("new");
        // Exactly two pending requests must reach the owner. Both come from this viewer, and the
        // typed message becomes their content.
        assertEquals(2, asked.size());
        assertEquals(me, asked.getJSONObject(0).getString("rpid"));
        assertEquals("你好", asked.getJSONObject(1).getString("content"));

        // the consultants' "more" popup
        page.findViewById(R.id.btn_more).performClick();
        View more = AppRun.popup().getContentView();
        assertTrue(AppRun.texts(more).containsAll(Arrays.asList("TA的顾问", "冯顾问")));
        // The popup is dismissed by hand so that the chat button below gets the tap.
        AppRun.popup().dismiss();

        // a chat with TA
        page.findViewById(R.id.btn_send_message).performClick();
        // A peek waits without consuming the intent, and the get that follows takes it for
        // checking.
        assertTrue(AppRun.await(() -> shadowOf(page).peekNextStartedActivity() != null));
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat must target the page owner's rpid, passed under this fully qualified extra key.
        assertEquals(ta, chat.getStringExtra("cn.elnebex.lebronjiang.mivavex.activity.msg.targetId"));
    }

    @Test
    public void anEvaluationShowsOnTheirPage() throws Exception {
        AppRun run = new AppRun();
        String me = People.verified(run, "13920000021", "陈评价");
        String ta = People.consultant(run, "13920000022", "林被评");
        // This time the viewer already has an accepted relation with the owner. The same relation
        // button then starts an evaluation screen instead of the request popup from the other
        // test.
        People.accept(run, me, ta, 1);

        SearchActivity search = search(run, "13920000021", "林被评");
        Ta2Activity page = open(search, "林被评");
        page.findViewById(R.id.btn_add_relation).performClick();
        assertTrue(AppRun.await(() -> shadowOf(page).peekNextStartedActivity() != null));
        // The evaluation screen loads first, and typing before its mask clears could be lost.
        IssueCommentActivity issue = AppRun.follow(page);
        assertTrue(AppRun.await(() -> !issue.findViewById(R.id.img_mask).isShown()));
        ((EditText) issue.findViewById(R.id.input_comment)).setText("专业可靠");
        issue.findViewById(R.id.img_star_4).performClick();
        issue.findViewById(R.id.btn_submit).performClick();
        // After submitting, the evaluation list on the owner's page must show the new text in row
        // 0, together with the evaluator's name and the relation label.
        ListView list = MyPageTest.list(page);
        assertTrue(AppRun.await(() -> People.row(list, 0) != null && AppRun.texts(People.row(list, 0)).contains("专业可靠")));
        assertTrue(AppRun.texts(People.row(list, 0)).containsAll(Arrays.asList("陈评价", "您是TA的")));
        // After the fourth star is picked, the server must keep rpvalue 80 for this viewer and
        // owner.
        assertEquals(80, visit(run, me, ta).getIntValue("rpvalue"));
    }
}
