/*
 * Drives sign-up end to end under Robolectric, from the header's login popup through both steps of
 * SignActivity, with AppRun supplying the app and its server. The helpers form one flow: start or
 * open reaches the screen, getCode requests a code, next fills and submits the first step, and
 * pickIndustry plus the city picker fill the second. The tests read the issued code straight from
 * run.server, so no SMS is involved. State shared across steps includes GlobalParams.me,
 * JMessageClient's logged-in user, the settings preferences and Robolectric's latest dialog and
 * toast.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.sign;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Mivavex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.elnebex.lebronjiang.mivavex.AppRun;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.CityListActivity;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.jpush.im.android.api.JMessageClient;
import org.apache.commons.codec.digest.DigestUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    @Test
    public void signUpCreatesTheAccountWithCityAndIndustryAndLogsIn() throws Exception {
        AppRun run = new AppRun();
        SignActivity sign = open(run);
        getCode(run, sign, "13900000020");
        // The button label switches to the sent countdown as soon as the confirmation popup's OK
        // has gone through.
        assertEquals("已发送 60s", text(sign, R.id.txt_get_code));
        // The real code and two equal passwords must pass the first step, which is shown by
        // input_name appearing.
        next(sign, run.server.lastCode("13900000020"), "signup20", "signup20");
        assertTrue(AppRun.await(() -> sign.findViewById(R.id.input_name) != null));

        set(sign, R.id.input_name, "周九");
        // The second step is filled in the screen's own order: name, industry, then city.
        pickIndustry(sign);
        assertEquals("金融/保险", text(sign, R.id.txt_industry));

        sign.findViewById(R.id.btn_city).performClick();
        // Robolectric only records the started intent, so the city list is built from it and its
        // result is handed back by hand with receiveResult.
        Intent pick = shadowOf(sign).getNextStartedActivity();
        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, pick).setup().get();
        ListView list = (ListView) cities.findViewById(R.id.list_cities);
        // Building row 1 and clicking it runs the row's own listener, which must finish the list
        // and set the result that gives 北京.
        list.getAdapter().getView(1, null, list).performClick();
        assertTrue(cities.isFinishing());
        shadowOf(sign).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("北京", text(sign, R.id.txt_city));

        sign.findViewById(R.id.btn_complete).performClick();
        // Completing waits on the server reply, so the success dialog appears only after an await.
        assertTrue(AppRun.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("注册成功", shadowOf(done).getTitle().toString());
        // After sign-up the app logs into JMessageClient with the new nickname, and that user's
        // user name is the rpid that GlobalParams.me must carry later.
        assertTrue(AppRun.await(() -> JMessageClient.getMyInfo() != null && "周九".equals(JMessageClient.getMyInfo().getNickname())));
        String rpid = JMessageClient.getMyInfo().getUserName();

        // Confirming the dialog leads back to the main screen in the logged-in state, where
        // txt_username exists.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.await(() -> run.main.findViewById(R.id.txt_username) != null));
        // The stored password is the MD5 hex of the plain text, not the plain text itself.
        assertEquals(DigestUtils.md5Hex("signup20"), sign.getSharedPreferences("settings", 0).getString("password", ""));
        assertEquals(rpid, GlobalParams.me.getRpid());
        assertEquals("周九", text(run.main, R.id.txt_username));
        assertEquals("北京", GlobalParams.me.getCity());
        assertEquals("金融/保险", GlobalParams.me.getIndustry());
    }

    @Test
    public void wrongCodeMismatchedPasswordsAndARegisteredPhoneStopTheFirstStep() throws Exception {
        AppRun run = new AppRun();
        // Registers 13900000021 beforehand so that the third attempt hits the already-registered
        // case.
        run.newUser("13900000021", "taken21", "吴十");
        SignActivity sign = open(run);
        getCode(run, sign, "13900000022");
        String code = run.server.lastCode("13900000022");
        // The issued code is six random digits, so choosing 000001 only when the code is 000000
        // always gives a wrong one.
        next(sign, code.equals("000000") ? "000001" : "000000", "signup22", "signup22");
        assertTrue(AppRun.await(() -> sign.getString(R.string.label_code_tip).equals(text(sign, R.id.txt_tip))));
        // The right code with unequal passwords must stop on the password tip instead.
        next(sign, code, "signup22", "signup23");
        assertTrue(AppRun.await(() -> sign.getString(R.string.label_sign_pwd_tip_same).equals(text(sign, R.id.txt_tip))));
        set(sign, R.id.input_phone, "13900000021");
        next(sign, code, "signup22", "signup22");
        // Switching to the registered phone must raise the popup offering find-password rather
        // than advance.
        assertTrue(AppRun.await(() -> AppRun.popup().getContentView().findViewById(R.id.btn_find_password) != null));
        // Because input_name is still absent, the screen has stayed on the first step.
        assertNull(sign.findViewById(R.id.input_name));
        AppRun.popup().getContentView().findViewById(R.id.btn_find_password).performClick();
        AppRun.idle(100);
        assertNotNull(AppRun.popup().getContentView().findViewById(R.id.btn_submit));
    }

    @Test
    public void aRecreatedScreenKeepsItsStepAndAFailedSignUpCanBeSentAgain() throws Exception {
        AppRun run = new AppRun();
        // The controller is kept so that the screen can be recreated as on a configuration change.
        ActivityController<SignActivity> screen = start(run);
        getCode(run, screen.get(), "13900000024");
        next(screen.get(), run.server.lastCode("13900000024"), "signup24", "signup24");
        assertTrue(AppRun.await(() -> screen.get().findViewById(R.id.input_name) != null));
        SignActivity sign = screen.recreate().get();
        // After recreation the container must hold exactly one child, the second step, and not the
        // first step again or both steps together.
        assertEquals(1, ((ViewGroup) sign.findViewById(R.id.container)).getChildCount());

        set(sign, R.id.input_name, "郑十一");
        pickIndustry(sign);
        // Taking the phone behind the screen's back makes the final sign-up fail, since the server
        // rejects a phone that already has a user.
        run.newUser("13900000024", "other24", "冯十二");
        sign.findViewById(R.id.btn_complete).performClick();
        assertTrue(AppRun.await(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast())));
        // The text of the second toast is identical, so the toast count is what proves that the
        // second click really sent the request again.
        int shown = ShadowToast.shownToastCount();
        sign.findViewById(R.id.btn_complete).performClick();
        assertTrue(AppRun.await(() -> ShadowToast.shownToastCount() > shown));
        assertTrue(AppRun.await(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast())));
        // Neither attempt may show the success dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** From the header's login popup to the sign-up screen. */
    private static SignActivity open(AppRun run) throws Exception {
        return start(run).get();
    }

    private static ActivityController<SignActivity> start(AppRun run) throws Exception {
        run.launch();
        run.passGuide();
        run.main.findViewById(R.id.top_panel_left).performClick();
        AppRun.idle(100);
        // The sign-in link in the header popup starts SignActivity, whose intent is then built
        // into a real activity.
        AppRun.popup().getContentView().findViewById(R.id.txt_sign_in).performClick();
        ActivityController<SignActivity> sign = Robolectric.buildActivity(SignActivity.class,
                shadowOf(run.main).getNextStartedActivity()).setup();
        assertNotNull(sign.get().findViewById(R.id.input_phone));
        return sign;
    }

    /**
     * Sends a code to the given phone through the confirmation popup and waits until the server
     * holds a code for it.
     */
    private static void getCode(AppRun run, SignActivity sign, String phone) {
        set(sign, R.id.input_phone, phone);
        sign.findViewById(R.id.btn_get_code).performClick();
        AppRun.idle(100);
        AppRun.popup().getContentView().findViewById(R.id.btn_ok).performClick();
        assertTrue(AppRun.await(() -> run.server.lastCode(phone) != null));
    }

    /**
     * Fills code, password and repeat, then presses next without waiting; callers await the
     * outcome themselves.
     */
    private static void next(SignActivity sign, String code, String password, String repeat) {
        set(sign, R.id.input_code, code);
        set(sign, R.id.input_password, password);
        set(sign, R.id.input_repeat_password, repeat);
        sign.findViewById(R.id.btn_next).performClick();
    }

    /** Picks 金融/保险 in the industry popup. */
    private static void pickIndustry(SignActivity sign) {
        sign.findViewById(R.id.btn_industry).performClick();
        AppRun.idle(100);
        // Position 1 in the first list and position 2 in the second give 金融/保险.
        View industries = AppRun.popup().getContentView();
        ((ListView) industries.findViewById(R.id.industry_first_category_list)).performItemClick(null, 1, 1);
        ((ListView) industries.findViewById(R.id.industry_second_category_list)).performItemClick(null, 2, 2);
        AppRun.idle(600);
    }

    private static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Throws NullPointerException when the view is absent, so callers await its presence first.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
