/*
 * Drives login, auto-login, password reset and logout under Robolectric. Each test makes a fresh
 * AppRun, registers an account with newUser, launches the main screen and passes the guide before
 * tapping anything. It then checks the outcome in three places: GlobalParams.me for the signed-in
 * account, header views on run.main, and the "settings" shared preferences that hold the auto
 * flag, phone number and password digest. Work that finishes after a click is waited for with
 * AppRun.await or AppRun.idle. click taps a list row by its title for the settings screens.
 */
package cn.elnebex.lebronjiang.mivavex.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Mivavex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.elnebex.lebronjiang.mivavex.AppRun;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.jpush.im.android.api.JMessageClient;
import org.apache.commons.codec.digest.DigestUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * run.login is expected to report success, and the rpid returned by newUser must then be the
     * current user. A new account shows "0" in txt_user_rpValue. The IM client's own info is
     * polled with await rather than read at once; it must end up with the registered nickname and
     * a user name equal to the rpid.
     */
    @Test
    public void loginFromThePopupShowsTheAccountInTheHeader() throws Exception {
        AppRun run = new AppRun();
        String rpid = run.newUser("13800000001", "secret1", "张三");
        run.launch();
        run.passGuide();
        assertTrue(run.login("13800000001", "secret1"));
        assertEquals(rpid, GlobalParams.me.getRpid());
        assertEquals("张三", ((TextView) run.main.findViewById(R.id.txt_username)).getText().toString());
        assertEquals("0", ((TextView) run.main.findViewById(R.id.txt_user_rpValue)).getText().toString());
        assertTrue(AppRun.await(() -> JMessageClient.getMyInfo() != null && "张三".equals(JMessageClient.getMyInfo().getNickname())));
        assertEquals(rpid, JMessageClient.getMyInfo().getUserName());
    }

    @Test
    public void wrongPasswordIsAnsweredWithTheToast() throws Exception {
        AppRun run = new AppRun();
        run.newUser("13900000001", "right01", "李四");
        run.launch();
        run.passGuide();
        // While logged out, top_panel_left opens the login popup; idle(100) lets it show before
        // AppRun.popup reads it.
        run.main.findViewById(R.id.top_panel_left).performClick();
        AppRun.idle(100);
        View popup = AppRun.popup().getContentView();
        ((EditText) popup.findViewById(R.id.input_phone)).setText("13900000001");
        ((EditText) popup.findViewById(R.id.input_password)).setText("wrong01");
        popup.findViewById(R.id.btn_login).performClick();
        // The toast uses one message for an unknown phone and a wrong password alike; await polls
        // because it appears after the click returns.
        assertTrue(AppRun.await(() -> "手机号不存在或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        // A refused login leaves no user, keeps the popup open and leaves no txt_username view in
        // the header at all, not just an empty one.
        assertNull(GlobalParams.me);
        assertTrue(AppRun.popup().isShowing());
        assertNull(run.main.findViewById(R.id.txt_username));
    }

    @Test
    public void theNextStartLogsInFromTheStoredSettings() throws Exception {
        AppRun run = new AppRun();
        String rpid = run.newUser("13900000002", "secret02", "王五");
        run.launch();
        run.passGuide();
        assertTrue(run.login("13900000002", "secret02"));
        // Mode 0 is Context.MODE_PRIVATE. After a login the file holds auto=true, the phone number
        // and the MD5 hex of the password, not the plain text.
        SharedPreferences settings = run.main.getSharedPreferences("settings", 0);
        assertTrue(settings.getBoolean("auto", false));
        assertEquals("13900000002", settings.getString("phonenum", ""));
        assertEquals(DigestUtils.md5Hex("secret02"), settings.getString("password", ""));

        // After the second AppRun, GlobalParams.me is null again, so the login that follows can
        // only come from the stored settings.
        AppRun next = new AppRun();
        assertNull(GlobalParams.me);
        Activity main = next.launch();
        // txt_username exists only once someone is logged in, so waiting for the view waits for
        // the automatic login.
        assertTrue(AppRun.await(() -> main.findViewById(R.id.txt_username) != null));
        assertEquals(rpid, GlobalParams.me.getRpid());
        assertEquals("王五", ((TextView) main.findViewById(R.id.txt_username)).getText().toString());
    }

    @Test
    public void forgottenPasswordIsReplacedWithTheCodeAndTheNewOneLogsIn() throws Exception {
        AppRun run = new AppRun();
        run.newUser("13900000003", "oldpass3", "钱七");
        run.launch();
        run.passGuide();
        run.main.findViewById(R.id.top_panel_left).performClick();
        AppRun.idle(100);
        // The forgotten-password link on the login popup opens a second popup, which AppRun.popup
        // returns after the idle.
        AppRun.popup().getContentView().findViewById(R.id.txt_forget_password).performClick();
        AppRun.idle(100);
        PopupWindow forget = AppRun.popup();
        View v = forget.getContentView();
        TextView count = (TextView) v.findViewById(R.id.txt_get_code);
        ((EditText) v.findViewById(R.id.input_phone)).setText("1390000000");
        v.findViewById(R.id.btn_get_code).performClick();
        assertEquals(run.main.getString(R.string.label_phone_tip), ShadowToast.getTextOfLatestToast());
        ((EditText) v.findViewById(R.id.input_phone)).setText("13900000003");
        // The code issued at sign-up is kept so the await below can tell when the server has
        // issued a fresh one.
        String signUp = run.server.lastCode("13900000003");
        v.findViewById(R.id.btn_get_code).performClick();
        // The label starts a 60-second countdown as soon as the click returns; seeing 59s proves
        // the timer ticks.
        assertEquals("已发送 60s", count.getText().toString());
        assertTrue(AppRun.await(() -> "已发送 59s".equals(count.getText().toString())));
        assertTrue(AppRun.await(() -> !signUp.equals(run.server.lastCode("13900000003"))));

        ((EditText) v.findViewById(R.id.input_code)).setText(run.server.lastCode("13900000003"));
        ((EditText) v.findViewById(R.id.input_password)).setText("newpass3");
        ((EditText) v.findViewById(R.id.input_repeat_password)).setText("newpass4");
        // Different new passwords are refused with label_sign_pwd_tip_same before anything is
        // sent.
        v.findViewById(R.id.btn_submit).performClick();
        assertEquals(run.main.getString(R.string.label_sign_pwd_tip_same), ShadowToast.getTextOfLatestToast());
        ((EditText) v.findViewById(R.id.input_repeat_password)).setText("newpass3");
        v.findViewById(R.id.btn_submit).performClick();
        // Success closes the popup and shows an alert saying the change worked.
        assertTrue(AppRun.await(() -> !forget.isShowing()));
        assertEquals("修改成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The login endpoint is called directly with the old password's MD5 hex. The test expects
        // ret "1" for it, then logs in through the UI with the new password.
        assertEquals("1", run.call("msget/base/login", "phonenum=13900000003&loginpwd=" + DigestUtils.md5Hex("oldpass3")).getString("ret"));
        assertTrue(run.login("13900000003", "newpass3"));
    }

    @Test
    public void logoutFromSystemSettingsClearsTheHeaderAndTheStoredLogin() throws Exception {
        AppRun run = new AppRun();
        run.newUser("13900000004", "secret04", "孙八");
        run.launch();
        run.passGuide();
        assertTrue(run.login("13900000004", "secret04"));
        run.main.findViewById(R.id.top_panel_left).performClick();
        // When logged in, top_panel_left starts a screen instead of the popup; AppRun.follow takes
        // the starting activity and returns the screen it started.
        Activity my = AppRun.follow(run.main);
        my.findViewById(R.id.top_panel_right).performClick();
        Activity setting = AppRun.follow(my);
        click((ListView) setting.findViewById(R.id.list), "系统设置");
        Activity system = AppRun.follow(setting);
        click((ListView) system.findViewById(R.id.list), "退出登录");
        // Logout asks for confirmation, and GlobalParams.me is cleared only after the positive
        // button.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.await(() -> GlobalParams.me == null));
        AppRun.idle(100);
        assertNull(run.main.findViewById(R.id.txt_username));
        // Logout writes empty strings for phone and password instead of removing the keys, so the
        // null defaults are never returned. auto becomes false.
        SharedPreferences settings = run.main.getSharedPreferences("settings", 0);
        assertFalse(settings.getBoolean("auto", true));
        assertEquals("", settings.getString("phonenum", null));
        assertEquals("", settings.getString("password", null));
        // With no user, the same top-left tap shows the login popup again.
        run.main.findViewById(R.id.top_panel_left).performClick();
        AppRun.idle(100);
        assertNotNull(AppRun.popup().getContentView().findViewById(R.id.btn_login));
    }

    /** Taps the row of a list that shows the given title. */
    static void click(ListView list, String title) {
        // Each row is built afresh through getView with no convertView, so rows not laid out on
        // screen can still be found. The first row whose txt_title matches exactly is clicked, and
        // idle(100) lets its effect run.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.txt_title)).getText().toString().equals(title)) {
                row.performClick();
                AppRun.idle(100);
                return;
            }
        }
        // If no title matches, the test fails and names the missing row rather than going on
        // silently.
        throw new AssertionError("no row " + title);
    }
}
