/*
 * Logs in a new user, opens the message tab and clicks the first message row, which leads to a
 * screen whose txt_msg_1 opens LinkContentActivity. The article page must show the name "张伟明" and
 * the article text from string resources.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.other;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.Mivavex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.elnebex.lebronjiang.mivavex.AppRun;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LinkContentTest {
    @Test
    public void systemMessageTextOpensTheArticlePage() throws Exception {
        AppRun run = new AppRun();
        run.newUser("13920000031", "pw", "读者");
        run.launch();
        run.passGuide();
        assertTrue(run.login("13920000031", "pw"));
        run.main.findViewById(R.id.tab_msg).performClick();
        // Idling first lets the "msg" fragment be added and its view created before it is looked
        // up by tag.
        AppRun.idle(100);
        ListView list = (ListView) ((FragmentActivity) run.main).getSupportFragmentManager().findFragmentByTag("msg")
                .getView().findViewById(R.id.list);
        assertTrue(AppRun.await(() -> list.getAdapter() != null));
        // Row 0 is built straight from the adapter and clicked. The test relies on that row
        // leading to the screen that holds txt_msg_1.
        list.getAdapter().getView(0, null, list).performClick();
        Activity system = AppRun.follow(run.main);
        system.findViewById(R.id.txt_msg_1).performClick();
        Activity page = AppRun.follow(system);
        assertTrue(page instanceof LinkContentActivity);
        List<String> texts = AppRun.texts(page.getWindow().getDecorView());
        assertTrue(texts.contains("张伟明") && texts.contains(page.getString(R.string.txt_article_1)));
    }
}
