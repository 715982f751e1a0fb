/*
 * Checks the first start of the app and the login gate on the main screen's tabs. The first test
 * follows one launch through the image loader setup, the splash, the guide pager and the home tab,
 * then launches again to show the guide is skipped once nav is stored. The second taps the three
 * tabs that need a login while logged out, then logs in and opens the last one. State is read from
 * views, the FragmentManager by fragment tag, GlobalParams and the "settings" preferences.
 */
package cn.elnebex.lebronjiang.mivavex.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.Mivavex.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.elnebex.lebronjiang.mivavex.AppRun;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsSplashGuideOnceAndTheHomeTab() throws Exception {
        AppRun run = new AppRun();
        Activity main = run.launch();
        assertTrue(ImageLoader.getInstance().isInited());
        // By the time launch returns, the splash animation has already run to its end.
        assertTrue(main.findViewById(R.id.img_splash).getAnimation().hasEnded());
        View pager = main.findViewById(R.id.pager);
        assertTrue(pager.isShown());
        run.passGuide();
        AppRun.idle(100);
        // Passing the guide hides the pager and stores nav=false, which the second launch reads.
        assertEquals(View.GONE, pager.getVisibility());
        assertFalse(main.getSharedPreferences("settings", 0).getBoolean("nav", true));
        assertTrue(main.findViewById(R.id.tab_home).isSelected());
        assertTrue(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("home").isVisible());
        // Industry and city lists are loaded into GlobalParams during start, so neither may be
        // empty.
        assertFalse(GlobalParams.industries.isEmpty());
        assertFalse(GlobalParams.cities.isEmpty());

        // On the next launch there is no pager view at all, and the home search icon is shown
        // instead.
        Activity second = run.launch();
        assertNull(second.findViewById(R.id.pager));
        assertNotNull(second.findViewById(R.id.img_icon_search));
    }

    @Test
    public void tabsTwoToFourAskForLoginWhenLoggedOut() throws Exception {
        AppRun run = new AppRun();
        run.newUser("13900000010", "secret10", "赵六");
        FragmentActivity main = (FragmentActivity) run.launch();
        run.passGuide();
        String[] tags = {"msg", "relation", "rp"};
        int[] tabs = {R.id.tab_msg, R.id.tab_relation, R.id.tab_rp};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            AppRun.idle(100);
            // Each of the msg, relation and rp tabs shows a prompt saying the user is not logged
            // in, and no fragment is added under its tag.
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(prompt.isShowing());
            assertTrue(shadowOf(prompt).getMessage().toString().startsWith("您还没有登录"));
            assertNull(main.getSupportFragmentManager().findFragmentByTag(tags[i]));
            // The first two prompts are only dismissed; the last one is accepted, and its positive
            // button must open the login popup, which is closed before logging in.
            if (i < tabs.length - 1) {
                prompt.dismiss();
            } else {
                prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                AppRun.idle(100);
                assertNotNull(AppRun.popup().getContentView().findViewById(R.id.btn_login));
                AppRun.popup().dismiss();
            }
        }
        assertTrue(run.login("13900000010", "secret10"));
        main.findViewById(R.id.tab_rp).performClick();
        AppRun.idle(100);
        // Once logged in, the rp tab shows its fragment and is selected.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("rp").isVisible());
        assertTrue(main.findViewById(R.id.tab_rp).isSelected());
    }
}
