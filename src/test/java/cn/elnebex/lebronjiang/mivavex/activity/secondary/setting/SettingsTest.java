/*
 * Covers the settings screens end to end: each screen's menu entry, personal data, identity and
 * consultant applications, password change, privacy and message switches, and the update and
 * logout actions. Every test logs in a new user through Screens, works the screen by taps and
 * popups, and then checks three things: the server's copy through run.call or Screens.kept, the
 * local GlobalParams.me, and what a restarted app shows. Server reviews are completed with
 * run.server.approve, and restart then proves the state is read back rather than only cached.
 * input, shown, dialog, ok, switcher and sees are small readers and actions shared by the tests.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.Mivavex.R;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import cn.elnebex.lebronjiang.mivavex.AppRun;
import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.update.UpdateService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Every editable field here opens the same popup with an input and a confirm button, so one
     * helper fills any of them by the field's id.
     */
    private static void input(Activity screen, int field, String value) {
        screen.findViewById(field).performClick();
        View popup = AppRun.popup().getContentView();
        ((EditText) popup.findViewById(R.id.input)).setText(value);
        popup.findViewById(R.id.btn_queding).performClick();
    }

    @Test
    public void settingsMenuOpensEachScreen() throws Exception {
        AppRun run = new AppRun();
        run.newUser("13950000001", "pw1234", "菜单人");
        Activity menu = Screens.settings(run, "13950000001", "pw1234");
        List<Class<?>> screens = Arrays.asList(SettingPersonalActivity.class, SettingAuthActivity.class, SettingConsultantActivity.class,
                SettingPasswordActivity.class, SettingMessageActivity.class, SettingPrivacyActivity.class, SettingSystemActivity.class);
        String[] titles = {"个人信息", "身份认证", "升级顾问", "修改密码", "消息管理", "隐私设置", "系统设置"};
        // titles and screens are parallel lists, so the entry at index i must open the class at
        // index i and show the same title. The menu activity is reused for every entry.
        for (int i = 0; i < titles.length; i++) {
            Activity screen = Screens.open(menu, titles[i]);
            assertEquals(screens.get(i), screen.getClass());
            assertEquals(titles[i], ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
            // The back button in each screen's top panel must finish that screen, which leaves the
            // menu ready for the next entry.
            screen.findViewById(R.id.top_panel_left).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void personalInfoIsKeptByTheServerAndShownOnMyPageAndInTheHeader() throws Exception {
        AppRun run = new AppRun();
        run.newUser("13950000002", "pw1234", "旧名");
        Activity menu = Screens.settings(run, "13950000002", "pw1234");
        SettingPersonalActivity screen = Screens.open(menu, "个人信息");
        String rpid = GlobalParams.me.getRpid();
        // The name must reach the main screen's header while settings is still open, before any
        // restart.
        input(screen, R.id.ll_name, "新名");
        TextView header = (TextView) run.main.findViewById(R.id.txt_username);
        assertTrue(AppRun.await(() -> "新名".equals(header.getText().toString())));
        input(screen, R.id.input_job, "律师");
        input(screen, R.id.input_company, "明理所");
        input(screen, R.id.input_location, "西湖区");
        input(screen, R.id.input_signature, "守正");
        screen.findViewById(R.id.btn_sex).performClick();
        AppRun.popup().getContentView().findViewById(R.id.txt_female).performClick();
        screen.findViewById(R.id.btn_city).performClick();
        // The city picker is completed by tapping a label, and that tap must finish the picker so
        // that pickIn can return the city.
        Screens.pickIn(screen, cities -> Screens.tap(cities.getWindow().getDecorView(), "杭州"));
        screen.findViewById(R.id.btn_industry).performClick();
        View industries = AppRun.popup().getContentView();
        ((ListView) industries.findViewById(R.id.industry_first_category_list)).performItemClick(null, 0, 0);
        ((ListView) industries.findViewById(R.id.industry_second_category_list)).performItemClick(null, 0, 0);
        screen.findViewById(R.id.btn_change_tags).performClick();
        View tags = AppRun.popup().getContentView();
        // Three tags are picked, and the server is expected to keep them as 3,10,16.
        for (String t : new String[]{"动漫", "美食", "科技"}) {
            Screens.tap(tags, t);
        }
        tags.findViewById(R.id.btn_ok).performClick();
        screen.findViewById(R.id.btn_change_portrait).performClick();
        Screens.gallery(screen);
        // The portrait is uploaded last, and its non-empty URL on the server marks the end of the
        // saves. AppRun.settle then lets the remaining replies finish before the other fields are
        // read.
        assertTrue(AppRun.await(() -> !Screens.kept(run, rpid).getString("portrait").isEmpty()));
        AppRun.settle();
        JSONObject kept = Screens.kept(run, rpid);
        String industry = ((TextView) screen.findViewById(R.id.txt_industry)).getText().toString();
        // The industry label joins its two levels with a slash, and the server's industry must
        // equal that exact text.
        assertTrue(industry.contains("/"));
        assertEquals(Arrays.asList("新名", "律师", "明理所", "杭州", industry, "守正", "3,10,16"), Arrays.asList(kept.getString("username"),
                kept.getString("job"), kept.getString("company"), kept.getString("city"), kept.getString("industry"),
                kept.getString("signature"), kept.getString("tags")));
        // The portrait URL is fetched, and its bytes must equal the file the screen saved at
        // portrait_path.
        try (InputStream in = new URL(kept.getString("portrait")).openStream()) {
            assertArrayEquals(Files.readAllBytes(Paths.get(screen.portrait_path)), in.readAllBytes());
        }
        assertEquals("3,10,16", GlobalParams.me.getTags());

        // Sex, location and portrait are checked only after restart, so they must come from the
        // server's reply to the automatic login.
        AppRun again = Screens.restart();
        assertEquals("女", GlobalParams.me.getSex());
        assertEquals("西湖区", GlobalParams.me.getLocation());
        assertEquals(kept.getString("portrait"), GlobalParams.me.getPortrait());
        assertEquals("新名", ((TextView) again.main.findViewById(R.id.txt_username)).getText().toString());
        again.main.findViewById(R.id.top_panel_left).performClick();
        Activity my = AppRun.follow(again.main);
        List<String> shown = AppRun.texts(my.getWindow().getDecorView());
        // The My page shows the job wrapped in angle brackets. The list of texts is passed as the
        // message, so a failure prints everything shown.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("新名", "<律师>", "杭州", industry, "明理所", "守正")));
        ViewGroup icons = (ViewGroup) my.findViewById(R.id.tags);
        // The tags container's third child must be visible and its fourth gone for this user.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), Arrays.asList(icons.getChildAt(2).getVisibility(), icons.getChildAt(3).getVisibility()));
    }

    private static String shown(Activity screen) {
        return AppRun.texts(screen.getWindow().getDecorView()).toString();
    }

    /**
     * Returns the empty string when there is no dialog or it is closed, and title:message
     * otherwise. A dismissed dialog therefore reads as empty.
     */
    private static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? "" : shadowOf(d).getTitle() + ":" + shadowOf(d).getMessage();
    }

    @Test
    public void identityAuthenticationIsReviewedThenApprovedAsTheServerKeepsIt() throws Exception {
        AppRun run = new AppRun();
        String rpid = run.newUser("13950000003", "pw1234", "认证人");
        Activity menu = Screens.settings(run, "13950000003", "pw1234");
        SettingAuthActivity auth = Screens.open(menu, "身份认证");
        ((EditText) auth.findViewById(R.id.input_idnum)).setText("11010119900101123X");
        auth.findViewById(R.id.btn_add_photo).performClick();
        Screens.gallery(auth);
        auth.findViewById(R.id.btn_submit).performClick();
        // The identity number and the picture are both given, so the submit goes through and the
        // success dialog appears.
        assertTrue(AppRun.await(() -> dialog().startsWith("提交成功")));
        // The server's authenticated state is 1 while the review is pending.
        assertEquals(1, run.call("msget/user/getstate", "rpid=" + rpid).getIntValue("authenticated"));
        // Both screens are reopened from the same menu. Each must reflect the pending review, and
        // the consultant screen asks for authentication to finish first.
        assertTrue(shown(Screens.open(menu, "身份认证")).contains("身份认证审核中"));
        assertTrue(shown(Screens.open(menu, "升级顾问")).contains("请先完成身份认证"));

        run.server.approve(rpid);
        // After approval, only a restart loads the new state. The consultant screen then offers
        // its business card button, and the My page shows icon_auth.
        AppRun again = Screens.restart();
        Activity menu2 = Screens.fromHeader(again);
        assertTrue(shown(Screens.open(menu2, "身份认证")).contains("您已通过身份认证"));
        assertTrue(Screens.open(menu2, "升级顾问").findViewById(R.id.btn_add_business_card).isShown());
        again.main.findViewById(R.id.top_panel_left).performClick();
        assertTrue(AppRun.follow(again.main).findViewById(R.id.icon_auth).isShown());
    }

    @Test
    public void consultantApplicationIsReviewedThenApprovedAsTheServerKeepsIt() throws Exception {
        AppRun run = new AppRun();
        String rpid = run.newUser("13950000004", "pw1234", "顾问甲");
        // Authentication is done on the server before login, so the consultant form is open from
        // the first visit.
        run.call("msget/base/authentication", "rpid=" + rpid + "&idcardnum=110101199001011234");
        run.server.approve(rpid);
        Activity menu = Screens.settings(run, "13950000004", "pw1234");
        SettingConsultantActivity up = Screens.open(menu, "升级顾问");
        up.findViewById(R.id.btn_add_business_card).performClick();
        Screens.gallery(up);
        // The first qualification row exists from the start. It receives a name and a picture
        // through its own add button.
        View row = ((ViewGroup) up.findViewById(R.id.qualifications)).getChildAt(0);
        ((EditText) row.findViewById(R.id.input_qualification_name)).setText("律师执业证");
        row.findViewById(R.id.btn_add).performClick();
        Screens.gallery(up);
        // With the first row filled, adding a row is allowed, which gives two rows.
        up.findViewById(R.id.btn_add_qualification).performClick();
        assertEquals(2, ((ViewGroup) up.findViewById(R.id.qualifications)).getChildCount());
        up.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppRun.await(() -> dialog().startsWith("提交成功")));
        assertTrue(AppRun.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
        // The server's consultant state is 1 while the application waits for review.
        assertEquals(1, run.call("msget/user/getstate", "rpid=" + rpid).getIntValue("consultant"));
        assertTrue(shown(Screens.open(menu, "升级顾问")).contains("顾问申请审核中"));

        run.server.approve(rpid);
        AppRun again = Screens.restart();
        // After approval and restart, the logged-in user's consultant value is 2, and the My page
        // no longer offers to apply.
        assertEquals(2, GlobalParams.me.getConsultant());
        assertTrue(shown(Screens.open(Screens.fromHeader(again), "升级顾问")).contains("您已成为顾问"));
        again.main.findViewById(R.id.top_panel_left).performClick();
        assertFalse(shown(AppRun.follow(again.main)).contains("立即申请"));
    }

    @Test
    public void passwordChangedWithAnSmsCodeReplacesTheOldOne() throws Exception {
        AppRun run = new AppRun();
        run.newUser("13950000005", "oldpw1", "改密人");
        SettingPasswordActivity pwd = Screens.open(Screens.settings(run, "13950000005", "oldpw1"), "修改密码");
        ((EditText) pwd.findViewById(R.id.input_phone)).setText("13950000005");
        // Before the tap, lastCode holds the sign-up code. The wait below ends only when a new
        // code replaces it.
        String signUp = run.server.lastCode("13950000005");
        pwd.findViewById(R.id.btn_get_code).performClick();
        assertTrue(AppRun.await(() -> !signUp.equals(run.server.lastCode("13950000005"))));
        // The countdown label must show its first value right after the code is sent.
        assertEquals("已发送 60s", ((TextView) pwd.findViewById(R.id.txt_get_code)).getText().toString());
        ((EditText) pwd.findViewById(R.id.input_code)).setText(run.server.lastCode("13950000005"));
        ((EditText) pwd.findViewById(R.id.input_password)).setText("newpw2");
        ((EditText) pwd.findViewById(R.id.input_repeat_password)).setText("newpw2");
        pwd.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppRun.await(() -> dialog().equals("提示:修改成功！请重新登录!")));
        // Confirming the success dialog logs the user out, which GlobalParams.me being null shows.
        ok();
        assertNull(GlobalParams.me);
        // Only the new password may log in afterwards.
        assertFalse(run.login("13950000005", "oldpw1"));
        assertTrue(run.login("13950000005", "newpw2"));
    }

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle(50);
    }

    private static Switch switcher(Activity screen, int row) {
        // getChildAt counts the list's child views, not adapter positions, so the row index works
        // only while all rows fit on screen.
        return (Switch) ((ListView) screen.findViewById(R.id.list)).getChildAt(row).findViewById(R.id.switcher);
    }

    private static boolean sees(AppRun run, String viewer, String dynamicId) {
        try {
            // The dynamic list is matched as JSON text. The trailing comma stops id 12 from
            // matching 123, and the match depends on dynamicid being followed by another field.
            return run.call("msget/user/dynamiclist", "rpid=" + viewer + "&pageIndex=1").getJSONArray("dynamiclist").toString().contains("\"dynamicid\":" + dynamicId + ",");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void privacySwitchesAreSentAsTheyChangeAndReadBackAtTheNextStart() throws Exception {
        AppRun run = new AppRun();
        String me = run.newUser("13950000006", "pw1234", "隐私人");
        String stranger = run.newUser("13950000016", "pw1234", "路人");
        run.call("msget/dynamic/post", "rpid=" + me + "&content=hello");
        // The id of the post just made is read from the author's own dynamic list, which holds
        // only this one post.
        String dyn = run.call("msget/user/dynamic", "rpid=" + me + "&tarpid=" + me).getJSONArray("dynamic").getJSONObject(0).getString("dynamicid");
        String visit = "rpid=" + stranger + "&tarpid=" + me;
        SettingPrivacyActivity privacy = Screens.open(Screens.settings(run, "13950000006", "pw1234"), "隐私设置");
        // Both switches start checked for a new user.
        assertTrue(switcher(privacy, 0).isChecked() && switcher(privacy, 1).isChecked());
        // Switching off the second switch must turn off allowmessage for a stranger's visit, while
        // the stranger can still see the post.
        switcher(privacy, 1).performClick();
        assertTrue(AppRun.await(() -> !Screens.call(run, "msget/user/visit", visit).getBooleanValue("allowmessage")));
        assertTrue(sees(run, stranger, dyn));
        // Switching off the first switch hides the post from the stranger's dynamic list.
        switcher(privacy, 0).performClick();
        assertTrue(AppRun.await(() -> !sees(run, stranger, dyn)));
        privacy.findViewById(R.id.top_panel_left).performClick();
        assertTrue(privacy.isFinishing());

        AppRun again = Screens.restart();
        Activity reopened = Screens.open(Screens.fromHeader(again), "隐私设置");
        // After restart, both switches must read back as off, so their state comes from the
        // server.
        assertFalse(switcher(reopened, 0).isChecked() || switcher(reopened, 1).isChecked());
        switcher(reopened, 1).performClick();
        // The switch is turned back on and the screen is closed at once. The server must still
        // receive the change, since allowmessage becomes true.
        reopened.finish();
        assertTrue(AppRun.await(() -> Screens.call(run, "msget/user/visit", visit).getBooleanValue("allowmessage")));
        // The post stays hidden because the first switch was left off.
        assertFalse(sees(run, stranger, dyn));
    }

    @Test
    public void messageSettingsShowTheirRowsAndDialogs() throws Exception {
        AppRun run = new AppRun();
        run.newUser("13950000007", "pw1234", "消息人");
        SettingMessageActivity msg = Screens.open(Screens.settings(run, "13950000007", "pw1234"), "消息管理");
        // Of the four message rows, only the second and third show a switch.
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE), Arrays.asList(switcher(msg, 0).getVisibility(),
                switcher(msg, 1).getVisibility(), switcher(msg, 2).getVisibility(), switcher(msg, 3).getVisibility()));
        Screens.tap(msg.getWindow().getDecorView(), "清空聊天记录");
        assertEquals("提示:确定清空聊天记录吗？", dialog());
        // Confirming the clear dialog must close it, which dialog() then reads as empty.
        ok();
        assertEquals("", dialog());
        Screens.tap(msg.getWindow().getDecorView(), "备份和恢复聊天记录");
        assertEquals("提示:您最近的一次备份发生在：无记录", dialog());
    }

    @Test
    public void systemSettingsDownloadTheNewVersionTheServerNamesAndLogOut() throws Exception {
        AppRun run = new AppRun();
        run.newUser("13950000008", "pw1234", "系统人");
        byte[] apk = "new version".getBytes("UTF-8");
        // The server names version 9.9 with these bytes as the package, so the check finds an
        // update.
        run.server.setUpdate("9.9", apk);
        SettingSystemActivity sys = Screens.open(Screens.settings(run, "13950000008", "pw1234"), "系统设置");
        Screens.tap(sys.getWindow().getDecorView(), "检查更新");
        ok();
        assertTrue(AppRun.await(() -> "开始下载".equals(ShadowToast.getTextOfLatestToast())));
        // Checking for an update only starts UpdateService. The service is then built and run by
        // hand below.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        File file = new File(MainApplication.SD_ROOT_DIR + "update.apk");
        // SD_ROOT_DIR is fixed when the class first loads; a device's storage root stays where it was.
        ShadowEnvironment.setExternalStorageDirectory(file.getParentFile().getParentFile().toPath());
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        // A one-element array lets the await lambda store the intent it finds, because a lambda
        // cannot assign a local variable.
        Intent[] install = {null};
        assertTrue(AppRun.await(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file written at SD_ROOT_DIR plus update.apk must hold exactly the bytes the server
        // offered, and the install intent must use the package archive MIME type.
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        Screens.tap(sys.getWindow().getDecorView(), "退出登录");
        // Confirming logout clears GlobalParams.me, and the main screen no longer has the username
        // header.
        ok();
        assertTrue(AppRun.await(() -> GlobalParams.me == null));
        assertNull(run.main.findViewById(R.id.txt_username));
    }
}
