/*
 * Covers IssueCommentActivity, reached from the add-relation button on Ta2Activity. The first part
 * types and submits a comment after the activity is created but before it is started. The test
 * then waits for the list to load and polls the server until exactly one comment exists for the
 * target. The second part appends two hand-built beans to list_comments and checks that a row view
 * recycled from one to the other rebinds images and replies correctly.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.other;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.elnebex.lebronjiang.mivavex.AppRun;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.People;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.Ta2Activity;
import cn.elnebex.lebronjiang.mivavex.bean.CommentItemBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IssueCommentTest {
    /**
     * images and replies are spliced in as raw JSON ("null", "[]" or an array literal), while text
     * goes inside single quotes and so must not contain one. Fastjson parses the unquoted keys and
     * single-quoted strings into a CommentItemBean holding one content entry.
     */
    static CommentItemBean comment(String text, String images, String replies) {
        return JSON.parseObject("{commentid:'1',rpid:'x',name:'甲',role:'',content:[{commentid:'1',date:'2020-01-01',time:'10:00:00',"
                + "comment:'" + text + "',images:" + images + ",reply:" + replies + "}]}", CommentItemBean.class);
    }

    @Test
    public void aCommentSentBeforeTheListLoadsIsPostedAndRecycledRowsShowTheirOwnComment() throws Exception {
        AppRun run = new AppRun();
        // Both users and their link are set up on the server through the People helpers before the
        // app launches.
        String me = People.verified(run, "13960000041", "早评者");
        String ta = People.consultant(run, "13960000042", "被早评");
        People.accept(run, me, ta, 1);
        run.launch();
        run.passGuide();
        assertTrue(run.login("13960000041", "pw"));
        Ta2Activity page = Robolectric.buildActivity(Ta2Activity.class, new Intent().putExtra("rpid", ta)).setup().get();
        // Waits for the target's name to appear and for the loading mask to go, so the
        // add-relation button is acted on only after the page has loaded.
        assertTrue(AppRun.await(() -> AppRun.texts(page.getWindow().getDecorView()).contains("被早评") && !page.findViewById(R.id.img_mask).isShown()));
        page.findViewById(R.id.btn_add_relation).performClick();
        assertTrue(AppRun.await(() -> shadowOf(page).peekNextStartedActivity() != null));

        // sent while the screen still waits for its comments
        ActivityController<IssueCommentActivity> c = Robolectric.buildActivity(IssueCommentActivity.class, shadowOf(page).getNextStartedActivity()).create();
        IssueCommentActivity issue = c.get();
        ((EditText) issue.findViewById(R.id.input_comment)).setText("还没加载就评价");
        issue.findViewById(R.id.btn_submit).performClick();
        c.start().resume().visible();
        assertTrue(AppRun.await(() -> !issue.findViewById(R.id.img_mask).isShown()));
        // Exceptions from the server call count as "not yet", so the wait keeps polling until
        // exactly one comment is stored.
        assertTrue(AppRun.await(() -> {
            try {
                return run.call("msget/user/comments", "tarpid=" + ta).getJSONArray("comments").size() == 1;
            } catch (Exception e) {
                return false;
            }
        }));

        // a row recycled from a comment with images but no replies to one with a reply but no images
        ListView lv = (ListView) issue.findViewById(R.id.list_comments);
        ListAdapter adapter = lv.getAdapter();
        // The adapter is not notified; it reads list_comments when getView is called, so positions
        // n and n+1 are the two appended beans.
        int n = adapter.getCount();
        issue.list_comments.add(comment("有图", "['" + run.server.url() + "none.png']", "[]"));
        issue.list_comments.add(comment("有回复", "null", "[{replyid:'2',replyname:'乙',replyContent:'回',replyrpid:'y',createtime:'10:01'}]"));
        View row = adapter.getView(n, null, lv);
        assertTrue(((GridView) row.findViewById(R.id.illustrations)).getAdapter() != null);
        // Binding the reply comment into the image row must return that same view rather than
        // inflating a new one.
        assertEquals(row, adapter.getView(n + 1, row, lv));
        // Binding a second time must not add a duplicate reply child, which the count of one below
        // checks.
        adapter.getView(n + 1, row, lv);
        ViewGroup replies = (ViewGroup) row.findViewById(R.id.reply);
        assertEquals(View.VISIBLE, replies.getVisibility());
        assertEquals(1, replies.getChildCount());
        // For a comment with null images, the recycled grid's adapter must be cleared.
        assertEquals(null, ((GridView) row.findViewById(R.id.illustrations)).getAdapter());
    }
}
