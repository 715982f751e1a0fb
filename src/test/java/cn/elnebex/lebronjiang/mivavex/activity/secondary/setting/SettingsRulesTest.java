/*
 * Checks that settings forms reject bad input without changing anything on the server. Each test
 * fills a screen with invalid values, reads the inline tip or toast it shows, and then asks the
 * server that the stored password, tags, authentication or consultant state stayed as it was. type
 * and tip are the shared helpers that fill a field and read the visible tip. Screens supplies
 * navigation and server reads, and run.server.lastCode exposes the SMS code the server last issued
 * for a phone.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.Mivavex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.elnebex.lebronjiang.mivavex.AppRun;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import org.apache.commons.codec.digest.DigestUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns the empty string while the tip container is not VISIBLE, so a stale tip text hidden
     * from view never matches an expected message.
     */
    private static String tip(Activity a) {
        return a.findViewById(R.id.tip).getVisibility() == View.VISIBLE ? ((TextView) a.findViewById(R.id.txt_tip)).getText().toString() : "";
    }

    @Test
    public void passwordStaysUntilAMatchingLongEnoughPasswordComesWithTheRightCode() throws Exception {
        AppRun run = new AppRun();
        run.newUser("13950000010", "oldpw1", "守密人");
        SettingPasswordActivity pwd = Screens.open(Screens.settings(run, "13950000010", "oldpw1"), "修改密码");
        // The code issued at sign-up is recorded first, to prove that a rejected request sends no
        // new one.
        String issued = run.server.lastCode("13950000010");
        // A phone number with ten digits is one digit short. It must show the phone tip and leave
        // lastCode unchanged.
        type(pwd, R.id.input_phone, "1395000001");
        pwd.findViewById(R.id.btn_get_code).performClick();
        assertEquals(pwd.getString(R.string.label_phone_tip), tip(pwd));
        assertEquals(issued, run.server.lastCode("13950000010"));
        type(pwd, R.id.input_phone, "13950000010");
        pwd.findViewById(R.id.btn_get_code).performClick();
        // A valid phone must change lastCode, and waiting for that proves a new code was sent
        // rather than the sign-up one reused.
        assertTrue(AppRun.await(() -> run.server.lastCode("13950000010") != null && !run.server.lastCode("13950000010").equals(issued)));
        String code = run.server.lastCode("13950000010");
        type(pwd, R.id.input_password, "newpw2");
        type(pwd, R.id.input_repeat_password, "newpw3");
        pwd.findViewById(R.id.btn_submit).performClick();
        // The two entries differ, newpw2 against newpw3, so the mismatch tip wins before any
        // length or code check.
        assertEquals(pwd.getString(R.string.label_sign_pwd_tip_same), tip(pwd));
        type(pwd, R.id.input_password, "new");
        type(pwd, R.id.input_repeat_password, "new");
        pwd.findViewById(R.id.btn_submit).performClick();
        // The entries now match but have three characters, so the length tip shows instead.
        assertEquals(pwd.getString(R.string.label_sign_pwd_tip_len), tip(pwd));
        type(pwd, R.id.input_password, "newpw2");
        type(pwd, R.id.input_repeat_password, "newpw2");
        // Any code other than the issued one will do. 000000 is used unless that is the real code,
        // in which case 111111 is.
        type(pwd, R.id.input_code, code.equals("000000") ? "111111" : "000000");
        pwd.findViewById(R.id.btn_submit).performClick();
        AppRun.settle();
        // With a wrong code no success dialog must appear.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The login replies for the old and the new password, checked with their MD5 hashes, show
        // which password the server still holds.
        assertEquals("0", run.call("msget/base/login", "phonenum=13950000010&loginpwd=" + DigestUtils.md5Hex("oldpw1")).getString("ret"));
        assertEquals("1", run.call("msget/base/login", "phonenum=13950000010&loginpwd=" + DigestUtils.md5Hex("newpw2")).getString("ret"));
    }

    @Test
    public void noUpdateIsDownloadedWhenTheServersVersionIsTheAppsOwn() throws Exception {
        AppRun run = new AppRun();
        run.newUser("13950000011", "pw1234", "旧版人");
        // The server offers version 1.0 with a one-byte package, which the test treats as the
        // app's own version.
        run.server.setUpdate("1.0", new byte[]{1});
        SettingSystemActivity sys = Screens.open(Screens.settings(run, "13950000011", "pw1234"), "系统设置");
        Screens.tap(sys.getWindow().getDecorView(), "检查更新");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.await(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
        // No service was started, so nothing was downloaded.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void incompleteFormsSendNothing() throws Exception {
        AppRun run = new AppRun();
        String rpid = run.newUser("13950000012", "pw1234", "表单人");
        Activity menu = Screens.settings(run, "13950000012", "pw1234");
        SettingPersonalActivity personal = Screens.open(menu, "个人信息");
        personal.findViewById(R.id.btn_change_tags).performClick();
        View tags = AppRun.popup().getContentView();
        // Six tags are tapped. The sixth is refused with the limit toast, so five stay selected.
        for (String t : new String[]{"运动", "娱乐", "美食", "时尚", "育儿", "宠物"}) {
            Screens.tap(tags, t);
        }
        assertEquals("最多选择5个", ShadowToast.getTextOfLatestToast());
        // A second tap on a selected tag clears it, and the tag refused earlier can now be added.
        // The selection stays at five.
        Screens.tap(tags, "娱乐");
        Screens.tap(tags, "宠物");
        tags.findViewById(R.id.btn_ok).performClick();
        // The server's tags must become exactly this comma list once the popup is confirmed.
        assertTrue(AppRun.await(() -> "1,3,4,5,6".equals(Screens.kept(run, rpid).getString("tags"))));

        SettingAuthActivity auth = Screens.open(menu, "身份认证");
        // Eighteen characters ending in Y fail the ID check. With no photo added yet, both tips
        // show.
        type(auth, R.id.input_idnum, "11010119900101123Y");
        auth.findViewById(R.id.btn_submit).performClick();
        assertEquals(View.VISIBLE, auth.findViewById(R.id.tip_idnum).getVisibility());
        assertEquals(View.VISIBLE, auth.findViewById(R.id.tip_photo).getVisibility());
        // A well-formed number clears only the ID tip. The photo tip stays, so the form is still
        // not sent.
        type(auth, R.id.input_idnum, "110101199001011234");
        auth.findViewById(R.id.btn_submit).performClick();
        assertEquals(View.INVISIBLE, auth.findViewById(R.id.tip_idnum).getVisibility());
        assertEquals(View.VISIBLE, auth.findViewById(R.id.tip_photo).getVisibility());
        AppRun.settle();
        // Neither the local user nor the server's state may move from 0 while the form is
        // incomplete.
        assertEquals(0, GlobalParams.me.getAuthenticated());
        assertEquals(0, run.call("msget/user/getstate", "rpid=" + rpid).getIntValue("authenticated"));

        // Authentication is submitted and approved directly on the server, because the consultant
        // screen offers its form only to authenticated users.
        run.call("msget/base/authentication", "rpid=" + rpid + "&idcardnum=110101199001011234");
        run.server.approve(rpid);
        // restart is needed so that GlobalParams.me picks up the approved state before the
        // consultant screen opens.
        SettingConsultantActivity up = Screens.open(Screens.fromHeader(Screens.restart()), "升级顾问");
        up.findViewById(R.id.btn_add_qualification).performClick();
        assertEquals("请先完成上一条内容的填写", ShadowToast.getTextOfLatestToast());
        // An empty first qualification row blocks a second row. The toast shows and the count
        // stays at one.
        assertEquals(1, ((ViewGroup) up.findViewById(R.id.qualifications)).getChildCount());
        up.findViewById(R.id.btn_submit).performClick();
        assertEquals(View.VISIBLE, up.findViewById(R.id.tip).getVisibility());
        AppRun.settle();
        // Submitting the empty form only shows its tip, and the server's consultant state stays 0.
        assertEquals(0, run.call("msget/user/getstate", "rpid=" + rpid).getIntValue("consultant"));
    }
}
