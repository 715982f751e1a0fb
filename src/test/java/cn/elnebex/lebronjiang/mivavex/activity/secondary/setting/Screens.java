/*
 * Holds the navigation shared by the settings tests: logging in and opening the settings menu,
 * tapping rows by their visible text, and completing pickers that a screen starts for a result. A
 * picker is completed with pickIn, which follows the started child, lets the caller act in it, and
 * delivers the child's result code and intent back to the parent. gallery uses this to return a
 * PNG written to the app's cache. restart builds a fresh AppRun whose main screen must log the
 * stored account back in. kept and call read the server's copy of the data.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.Mivavex.R;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import cn.elnebex.lebronjiang.mivavex.AppRun;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ways into the settings screens and the pickers they start, as a user goes. */
class Screens {
    /** Starts the app, logs the account in and opens 我的 → 设置. */
    static Activity settings(AppRun run, String phone, String pwd) throws Exception {
        run.launch();
        run.passGuide();
        assertTrue(run.login(phone, pwd));
        return fromHeader(run);
    }

    /** From the logged-in header: My2Activity, then its settings entry. */
    static Activity fromHeader(AppRun run) throws Exception {
        // The header's left button opens the My screen, and that screen's right button opens
        // settings. Each step follows the activity the previous click started.
        run.main.findViewById(R.id.top_panel_left).performClick();
        Activity my = AppRun.follow(run.main);
        my.findViewById(R.id.top_panel_right).performClick();
        return AppRun.follow(my);
    }

    /** Taps the row of the settings menu (or any screen) that shows the text, and opens what it starts. */
    static <T extends Activity> T open(Activity from, String text) throws Exception {
        // open returns whichever activity the tap started. The caller's declared type T is what it
        // is cast to, so a wrong row only fails where it is used.
        tap(from.getWindow().getDecorView(), text);
        return AppRun.follow(from);
    }

    /** Clicks the nearest clickable view holding the TextView with exactly this text. */
    static void tap(View root, String text) {
        // The label must already be present, and the assertion message is the text itself, so a
        // failure names the row that was missing.
        View v = AppRun.withText(root, text);
        assertNotNull(text, v);
        // A tap on a label usually belongs to its row, so the search climbs the parents to the
        // first view with a click listener. If none has one, the climb stops at the top view,
        // which is then clicked.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppRun.idle(50);
    }

    /** Runs the activity the screen started for a result, lets the user act in it, and hands its result back. */
    static <T extends Activity> void pickIn(Activity screen, Act<T> act) throws Exception {
        // The intent that started the child is kept because receiveResult must be given the same
        // intent to route the result back.
        Intent started = shadowOf(screen).peekNextStartedActivity();
        T child = AppRun.follow(screen);
        act.on(child);
        // The caller's act must end the child, for example by a click that finishes it. Otherwise
        // its result code and intent would not be final.
        assertTrue(child.isFinishing());
        shadowOf(screen).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppRun.idle(50);
    }

    /** In GalleryAndCameraActivity: 相册, and the gallery returns a picture file. */
    static void gallery(Activity screen) throws Exception {
        pickIn(screen, g -> {
            g.findViewById(R.id.txt_gallery).performClick();
            Intent pick = shadowOf(g).getNextStartedActivity();
            // The inner picker never runs. Its request is answered directly with RESULT_OK and a
            // file Uri, as a gallery app would reply.
            shadowOf(g).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        });
    }

    static File picture() throws Exception {
        // Each call overwrites the same photo.png in the cache dir with a 40 by 30 image of one
        // solid colour.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 60, 20));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The app started again: a new main activity, which logs the stored account in by itself. */
    static AppRun restart() throws Exception {
        AppRun run = new AppRun();
        run.launch();
        run.passGuide();
        // Logging in happens on its own after launch. The wait ends only when GlobalParams.me is
        // set and the header's username view exists.
        assertTrue(AppRun.await(() -> GlobalParams.me != null && run.main.findViewById(R.id.txt_username) != null));
        return run;
    }

    /** The account as the server keeps it (the profile reply). */
    static com.alibaba.fastjson.JSONObject kept(AppRun run, String rpid) {
        return call(run, "msget/user/info", "rpid=" + rpid);
    }

    /**
     * Wraps the checked exception so that callers, including the conditions given to AppRun.await,
     * need no try block.
     */
    static com.alibaba.fastjson.JSONObject call(AppRun run, String endpoint, String query) {
        try {
            return run.call(endpoint, query);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    interface Act<T> {
        void on(T activity) throws Exception;
    }
}
