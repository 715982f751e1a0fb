/*
 * Signs up a user with an area, gets them rated by two evaluators in different relation groups,
 * and then opens the renpin tab on the main screen. It checks the value page's texts against fixed
 * values and against the percentage the server reports. It also checks the star row, the content
 * of the rise popup, and pixel colours in the pentagon chart. The first rating is made before
 * launch and the second after login, so the tab has to show both.
 */
package cn.elnebex.lebronjiang.mivavex.activity.renpin;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Mivavex.R;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import cn.elnebex.lebronjiang.mivavex.AppRun;
import cn.elnebex.lebronjiang.mivavex.custom.PentagonView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenpinTest {
    /** An evaluator that I file under the group (3 colleague, 4 friend) and that rates me. */
    private static void rate(AppRun run, String me, String phone, int group, int rate) throws Exception {
        String who = run.newUser(phone, "pw1234", "评价人" + group);
        run.call("msget/relation/sendrelation", "rpid=" + who + "&tarpid=" + me + "&content=hi&isAND=Y");
        run.call("msget/relation/applyrelation", "rpid=" + me + "&tarpid=" + who + "&type=0");
        run.call("msget/relation/setrole", "rpid=" + me + "&tarpid=" + who + "&role=" + group);
        run.call("msget/message/postcomment", "rpid=" + who + "&tarpid=" + me + "&content=ok&rate=" + rate + "&isAnonymous=0");
    }

    /**
     * The view under the id must be a TextView, or the cast throws.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void renpinTabShowsTheServersValueRiseTextAndPentagon() throws Exception {
        AppRun run = new AppRun();
        String me = run.newUser("13950000009", "pw1234", "人品人");
        // The area value is sent already percent-encoded because it is placed straight into the
        // query string.
        run.call("msget/base/setinfo", "rpid=" + me + "&vcolname=area&vcolvalue=%E6%9D%AD%E5%B7%9E");
        rate(run, me, "13950000019", 4, 1);
        run.launch();
        run.passGuide();
        assertTrue(run.login("13950000009", "pw1234"));
        rate(run, me, "13950000029", 3, 5);
        // Reads the server's own renpin reply, so the expected exceed text follows whatever
        // percent the server computes rather than a fixed number.
        JSONObject reply = run.call("msget/base/renpin", "rpid=" + me);
        run.main.findViewById(R.id.tab_rp).performClick();
        FragmentActivity main = (FragmentActivity) run.main;
        // Waits until the "rp" fragment exists and its pentagon page has measured, because the
        // pixel checks below depend on side, which is only meaningful after measuring.
        assertTrue(AppRun.await(() -> main.getSupportFragmentManager().findFragmentByTag("rp") != null
                && ((RenpinActivity) main.getSupportFragmentManager().findFragmentByTag("rp")).pentagon_page.has_measure));
        RenpinActivity tab = (RenpinActivity) main.getSupportFragmentManager().findFragmentByTag("rp");
        View value = tab.value_page.view, penta = tab.pentagon_page.view;
        // "120" is expected twice, once on the value page and once on the pentagon page, along
        // with an increase of "100". The date is today's, in the yyyy.MM.dd form.
        assertEquals(Arrays.asList("120", reply.getIntValue("percent") + "%", "杭州红人", "初出江湖 小鲜肉", "人品人",
                        new SimpleDateFormat("yyyy.MM.dd").format(new Date()), "120", "100"),
                Arrays.asList(text(value, R.id.txt_rp_value), text(value, R.id.txt_exceed), text(value, R.id.txt_evaluation),
                        text(value, R.id.txt_industry), text(value, R.id.txt_name), text(value, R.id.txt_date),
                        text(penta, R.id.txt_rp_value), text(penta, R.id.txt_increase)));
        ViewGroup stars = (ViewGroup) value.findViewById(R.id.stars);
        // Only the first two star children are checked: the first must be visible and the second
        // invisible.
        assertEquals(Arrays.asList(View.VISIBLE, View.INVISIBLE), Arrays.asList(stars.getChildAt(0).getVisibility(), stars.getChildAt(1).getVisibility()));

        value.findViewById(R.id.btn_rise).performClick();
        String rise = ((TextView) AppRun.popup().getContentView().findViewById(R.id.txt_content)).getText().toString();
        // The popup text must begin with the heading and contain no literal "<br>" tag.
        assertTrue(rise.startsWith("如何提升人品值") && !rise.contains("<br>"));

        // colleagues (right top) rated 5, friends (right bottom) 1: the vertices sit at 90% and 30% of the radius
        Bitmap chart = ((BitmapDrawable) ((ImageView) penta.findViewById(R.id.img_values)).getDrawable()).getBitmap();
        // The chart centre sits at (side·SIN72, side). A vertex at fraction f of the radius along
        // the colleague spoke is at (cx + f·side·SIN72, side − f·side·COS72). Along the friend
        // spoke it is at (cx + f·side·SIN36, side + f·side·COS36). For example, taking the
        // constants as sine and cosine with side = 100: cx ≈ 95.1, the colleague point at 0.9 is ≈
        // (180.7, 72.2), and the friend point at 0.3 is ≈ (112.7, 124.3).
        float side = tab.pentagon_page.side, cx = side * PentagonView.SIN72;
        int dot = 0xff59c3e8;
        assertEquals(dot, chart.getPixel((int) (cx + side * .9f * PentagonView.SIN72), (int) (side - side * .9f * PentagonView.COS72)));
        assertEquals(dot, chart.getPixel((int) (cx + side * .3f * PentagonView.SIN36), (int) (side + side * .3f * PentagonView.COS36)));
        // The colleague spoke at 30% must not hold the dot, so a chart that drew both groups at
        // the lower value fails here.
        assertNotEquals(dot, chart.getPixel((int) (cx + side * .3f * PentagonView.SIN72), (int) (side - side * .3f * PentagonView.COS72)));

        // turning the phone with this tab open rebuilds the main screen
        run.main.recreate();
        // The test only needs the recreate and the idle that follows to finish without throwing.
        AppRun.idle(100);
    }
}
