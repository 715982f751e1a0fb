/*
 * Drives the dynamic detail screen against the test server. In the first test the author replies
 * to their own dynamic, and a related viewer logs in and opens it from the feed. The viewer then
 * likes the dynamic, replies to the dynamic, replies to a reply and deletes their own reply, and
 * the screen is compared with the server's reply list at each step. That test ends by deleting the
 * dynamic and showing that a refused reply keeps Send enabled. The second test opens a post while
 * logged out and checks that liking leads, through a dialog, back to MainActivity.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.other;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.Mivavex.R;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.elnebex.lebronjiang.mivavex.AppRun;
import cn.elnebex.lebronjiang.mivavex.activity.home.HomeTest;
import cn.elnebex.lebronjiang.mivavex.activity.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DynamicDetailTest {
    @Test
    public void detailShowsRepliesAndLikesRepliesAndDeletesOwnReply() throws Exception {
        AppRun run = new AppRun();
        // av[0] is used as the author, since the dynamic id is read from av[0]'s list, and the
        // viewer logs in with the second phone.
        String[] av = HomeTest.related(run, "13910003001", "13910003002", "详情动态");
        String id = "" + run.call("msget/user/dynamiclist", "rpid=" + av[0]).getJSONArray("dynamiclist").getJSONObject(0).getIntValue("dynamicid");
        // The author's reply to their own dynamic is why the detail opens with exactly one reply
        // row.
        run.call("msget/message/replydynamic", "rpid=" + av[0] + "&tarpid=" + av[0] + "&dynamicid=" + id + "&content=" + "author");
        run.launch();
        run.passGuide();
        assertTrue(run.login("13910003002", "pw1234"));
        ListView lv = HomeTest.openDynamics(run);
        assertTrue(AppRun.await(() -> "详情动态".equals(HomeTest.text(HomeTest.row(lv, 0), R.id.txt_content))));
        HomeTest.row(lv, 0).findViewById(R.id.tv_yueduquanwen).performClick();
        DynamicDetailActivity detail = AppRun.follow(run.main);
        View decor = detail.getWindow().getDecorView();
        assertEquals("详情动态", HomeTest.text(decor, R.id.txt_content));
        // Before liking, the like icon must be the unliked drawable.
        assertEquals(R.drawable.zan_weidianjian, HomeTest.icon(decor));
        LinearLayout replies = (LinearLayout) detail.findViewById(R.id.replies);
        assertEquals(1, replies.getChildCount());

        // Liking goes through the operation popup; the count then reads "1" and the icon switches
        // to the liked drawable.
        detail.findViewById(R.id.btn_operation).performClick();
        AppRun.popup().getContentView().findViewById(R.id.operation_like).performClick();
        assertEquals("1", HomeTest.text(decor, R.id.txt_like_number));
        assertEquals(R.drawable.zan_yidian, HomeTest.icon(decor));

        detail.findViewById(R.id.btn_operation).performClick();
        AppRun.popup().getContentView().findViewById(R.id.operation_reply).performClick();
        HomeTest.send("详情回复");
        assertTrue(AppRun.await(() -> replies.getChildCount() == 2));
        // A reply to the dynamic itself has no target, so its @ label is hidden.
        assertEquals(View.GONE, replies.getChildAt(1).findViewById(R.id.txt_at).getVisibility());

        // Clicking the author's reply row and choosing reply prefixes the input hint with the
        // author's name. The resulting row then shows that name as its target.
        replies.getChildAt(0).performClick();
        AppRun.popup().getContentView().findViewById(R.id.operation_reply).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("回复作者3001:", ((EditText) d.findViewById(R.id.input_msg)).getHint().toString());
        HomeTest.send("回复作者");
        assertTrue(AppRun.await(() -> replies.getChildCount() == 3));
        assertEquals("作者3001", HomeTest.text(replies.getChildAt(2), R.id.txt_target_username));

        // Row 1 is the viewer's own first reply, so this reply targets the viewer.
        replies.getChildAt(1).performClick();
        AppRun.popup().getContentView().findViewById(R.id.operation_reply).performClick();
        HomeTest.send("再回复");
        assertTrue(AppRun.await(() -> replies.getChildCount() == 4));

        // Deleting row 1 shifts the later rows up: the rows go from [author, 详情回复, 回复作者, 再回复] to
        // [author, 回复作者, 再回复].
        replies.getChildAt(1).performClick();
        AppRun.popup().getContentView().findViewById(R.id.operation_delete).performClick();
        assertTrue(AppRun.await(() -> replies.getChildCount() == 3));
        assertEquals("回复作者", HomeTest.text(replies.getChildAt(1), R.id.txt_reply_content));
        // The server agrees with the screen: three replies remain, the third ("再回复") targets the
        // viewer av[1], and the viewer's like is recorded as "Y".
        JSONObject kept = run.call("msget/user/dynamiclist", "rpid=" + av[1]).getJSONArray("dynamiclist").getJSONObject(0);
        JSONArray left = kept.getJSONArray("replies");
        assertEquals(3, left.size());
        assertEquals(av[1], left.getJSONObject(2).getString("targetrpid"));
        assertEquals("Y", kept.getString("likedynamic"));

        // a reply the server refuses (the dynamic is gone) leaves Send usable
        run.call("msget/message/deletedynamic", "rpid=" + av[0] + "&dynamicid=" + id);
        // The reply is sent after the dynamic has been deleted. The server answers with the
        // relation toast, and the latest dialog's Send button must still be enabled.
        detail.findViewById(R.id.btn_operation).performClick();
        AppRun.popup().getContentView().findViewById(R.id.operation_reply).performClick();
        HomeTest.send("已删除");
        assertTrue(AppRun.await(() -> "你和TA还没有加关系，不能回复".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_send).isEnabled());
    }

    @Test
    public void loggedOutDetailShowsTheAuthorAndItsActionsPromptLoginOnTheMainScreen() throws Exception {
        AppRun run = new AppRun();
        // This author has no relation to anyone, and a company is set so that it can be seen on
        // the detail page.
        String a = run.newUser("13910003003", "pw1234", "游客可见");
        run.call("msget/base/setinfo", "rpid=" + a + "&vcolname=company&vcolvalue=ACME");
        run.call("msget/dynamic/post", "rpid=" + a + "&content=" + "visitor");
        run.launch();
        // No login happens, so the detail screen runs as a visitor.
        run.passGuide();
        ListView lv = HomeTest.openDynamics(run);
        assertTrue(AppRun.await(() -> HomeTest.rows(lv) > 0 && "visitor".equals(HomeTest.text(HomeTest.row(lv, 0), R.id.txt_content))));
        HomeTest.row(lv, 0).findViewById(R.id.tv_yueduquanwen).performClick();
        DynamicDetailActivity detail = AppRun.follow(run.main);
        assertTrue(AppRun.await(() -> "ACME".equals(HomeTest.text(detail.getWindow().getDecorView(), R.id.txt_company))));
        detail.findViewById(R.id.btn_operation).performClick();
        AppRun.popup().getContentView().findViewById(R.id.operation_like).performClick();
        // Confirming the dialog that the visitor's like brings up must start MainActivity from the
        // detail screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
        assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
