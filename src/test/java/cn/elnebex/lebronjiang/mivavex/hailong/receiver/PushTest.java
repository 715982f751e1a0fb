/*
 * Imitates custom messages from the push service by broadcasting them to the app and checks the
 * reaction to each type. Types 2, 5 and 3 light the dynamic, message and relation dots and set the
 * matching preference flags. Type 6 refreshes the authentication state from the server, and type 1
 * logs the user out.
 */
package cn.elnebex.lebronjiang.mivavex.hailong.receiver;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.Mivavex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.elnebex.lebronjiang.mivavex.AppRun;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.utils.SharePrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void pushesRaiseTheDynamicMessageAndRelationDots() throws Exception {
        AppRun run = new AppRun();
        run.launch();
        run.passGuide();
        AppRun.idle(100);
        int[] dots = {R.id.img_dynamic_dot, R.id.img_msg_dot, R.id.img_relation_dot};
        // Types pair with dots by index. Each dot must still be invisible after the earlier
        // pushes, which shows that each push lights only its own dot.
        int[] types = {2, 5, 3};
        for (int i = 0; i < dots.length; i++) {
            View dot = run.main.findViewById(dots[i]);
            assertEquals(View.INVISIBLE, dot.getVisibility());
            push(types[i]);
            assertEquals(View.VISIBLE, dot.getVisibility());
        }
        assertTrue(SharePrefUtils.getDynamic(run.main));
        assertTrue(SharePrefUtils.getHasMsg(run.main));
        assertTrue(SharePrefUtils.getHasRelation(run.main));
    }

    @Test
    public void authenticatedPushRefreshesTheStateAndKickOutLogsOut() throws Exception {
        AppRun run = new AppRun();
        String rpid = run.newUser("13900000030", "secret30", "郑一");
        run.launch();
        run.passGuide();
        assertTrue(run.login("13900000030", "secret30"));
        // The identity application sets the state to under review, and approve then moves it to
        // approved on the server.
        assertEquals("0", run.call("msget/base/authentication", "rpid=" + rpid + "&idcardnum=110101199001011234").getString("ret"));
        assertTrue(run.server.approve(rpid));
        // The app keeps its old value until something tells it to reload.
        assertEquals(0, GlobalParams.me.getAuthenticated());
        push(6);
        assertTrue(AppRun.await(() -> GlobalParams.me.getAuthenticated() == 2));

        push(1);
        assertNull(GlobalParams.me);
        assertNull(run.main.findViewById(R.id.txt_username));
        // The auto-login flag defaults to true, so reading false proves that logout wrote it.
        assertFalse(run.main.getSharedPreferences("settings", 0).getBoolean("auto", true));
    }

    /** A custom message as the push service delivers it to the receiver the manifest names. */
    private static void push(int type) {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app's receivers; the action and extra keys are those
        // the push SDK uses for custom messages.
        Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app.getPackageName());
        intent.putExtra("cn.jpush.android.MESSAGE", "msg");
        // The extra is a JSON object whose type field selects the reaction.
        intent.putExtra("cn.jpush.android.EXTRA", "{\"type\":" + type + "}");
        app.sendBroadcast(intent);
        AppRun.idle(100);
    }
}
