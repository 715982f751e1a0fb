package cn.elnebex.lebronjiang.mivavex.activity.secondary.other;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.Mivavex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.elnebex.lebronjiang.mivavex.AppRun;
import cn.elnebex.lebronjiang.mivavex.activity.home.HomeTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DynamicDetailTest {
    @Test
    public void detailShowsRepliesAndLikesRepliesAndDeletesOwnReply() throws Exception {
        AppRun run = new AppRun();
        String[] av = HomeTest.related(run, "13910003001", "13910003002", "详情动态");
        String id = "" + run.call("msget/user/dynamiclist", "rpid=" + av[0]).getJSONArray("dynamiclist").getJSONObject(0).getIntValue("dynamicid");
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
        LinearLayout replies = (LinearLayout) detail.findViewById(R.id.replies);
        assertEquals(1, replies.getChildCount());

        detail.findViewById(R.id.btn_operation).performClick();
        AppRun.popup().getContentView().findViewById(R.id.operation_like).performClick();
        assertEquals("1", HomeTest.text(decor, R.id.txt_like_number));
        assertEquals(R.drawable.zan_yidian, HomeTest.icon(decor));

        detail.findViewById(R.id.btn_operation).performClick();
        AppRun.popup().getContentView().findViewById(R.id.operation_reply).performClick();
        HomeTest.send("详情回复");
        assertTrue(AppRun.await(() -> replies.getChildCount() == 2));
        assertEquals(View.GONE, replies.getChildAt(1).findViewById(R.id.txt_at).getVisibility());

        replies.getChildAt(0).performClick();
        AppRun.popup().getContentView().findViewById(R.id.operation_reply).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("回复作者3001:", ((EditText) d.findViewById(R.id.input_msg)).getHint().toString());
        HomeTest.send("回复作者");
        assertTrue(AppRun.await(() -> replies.getChildCount() == 3));
        assertEquals("作者3001", HomeTest.text(replies.getChildAt(2), R.id.txt_target_username));

        replies.getChildAt(1).performClick();
        AppRun.popup().getContentView().findViewById(R.id.operation_delete).performClick();
        assertTrue(AppRun.await(() -> replies.getChildCount() == 2));
        assertEquals("回复作者", HomeTest.text(replies.getChildAt(1), R.id.txt_reply_content));
        com.alibaba.fastjson.JSONObject kept = run.call("msget/user/dynamiclist", "rpid=" + av[1]).getJSONArray("dynamiclist").getJSONObject(0);
        assertEquals(2, kept.getJSONArray("replies").size());
        assertEquals("Y", kept.getString("likedynamic"));
    }
}
