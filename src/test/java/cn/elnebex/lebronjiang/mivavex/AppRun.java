/*
 * Runs the app end to end under Robolectric against a local BackendServer: the constructor resets
 * process-wide state between tests, launch and passGuide bring up the launcher activity, and
 * login, follow and popup drive screens as a user would. idle, await and settle advance the paused
 * main looper while HTTP and IM work runs on real background threads, and quiet reads their pools
 * to tell when that work is done. newUser, call, upload and consultant prepare server data
 * directly over HTTP.
 */
package cn.elnebex.lebronjiang.mivavex;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import android.support.v4.view.ViewPager;

import com.Mivavex.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMessageQueue;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import com.lidroid.xutils.HttpUtils;
import cn.elnebex.lebronjiang.mivavex.activity.main.MainActivity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.DynamicDetailActivity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.My2Activity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.Ta2Activity;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.hailong.imagebrowser.ImageBrowserActivity;
import cn.elnebex.lebronjiang.mivavex.hailong.receiver.RegistrationReceiver;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Store;
import cn.jpush.im.api.BasicCallback;
import org.apache.commons.codec.digest.DigestUtils;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app as its host would: the stand-in server, the launcher activity the manifest names, the main looper. */
public class AppRun {
    /** One server for the JVM's sandbox: Config.Url is read once per class loader. */
    private static BackendServer shared;
    /**
     * The Application of the previous run; end compares it with the current one to tell a restart
     * within one test from a new test.
     */
    private static Application last;
    public final BackendServer server;
    /**
     * Set by launch and used by login, passGuide and animate, which need launch to have run first.
     */
    public Activity main;

    /** A fresh app process: the earlier run ended, empty session state and flags, IM logged out (server and IM accounts stay). */
    public AppRun() throws Exception {
        if (shared == null) {
            // The system property is set before any app class reads the server URL, so every run
            // in this JVM talks to the same server.
            shared = BackendServer.start();
            System.setProperty("mivavex.url", shared.url());
        }
        server = shared;
        // The previous run is ended before state is cleared, so callbacks it delivers late cannot
        // refill the fields reset below.
        end();
        // Static fields outlive a test in the same class loader, so session data, cached lists and
        // screen flags are reset by hand.
        GlobalParams.clear();
        GlobalParams.industries = null;
        GlobalParams.cities = null;
        GlobalParams.default_portrait = null;
        Ta2Activity.DYNAMIC_CHANGED = Ta2Activity.DYNAMIC_FRESH = My2Activity.DYNAMIC_CHANGED = false;
        DynamicDetailActivity.TAB_DYNAMIC_CHANGE = DynamicDetailActivity.TAB_HMOE_DYNAMIC_CHANGE = false;
        ImageBrowserActivity.NOCHANGE = MainActivity.isForeground = false;
        RegistrationReceiver.PUSH_TYPE = -1;
        RegistrationReceiver.regId = null;
        JMessageClient.logout();
    }

    /** The app run before this one ends as its process would: the stand-ins' background work finishes; what it hands
     *  back reaches that app when it is this test's (a restart), else it dies with the earlier test's process. */
    private static void end() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (app == last) {
            // Same Application means the app restarts within one test: pending results are run on
            // the main looper so they still reach it.
            settle();
        } else {
            // A new test: waits up to 10 s of real time for the pools to drain, then drops
            // everything queued for the old app from the main message queue.
            for (long end = System.currentTimeMillis() + 10000; !quiet() && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
            }
            ((ShadowMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
        }
        last = app;
    }

    /** True when the pools of the HTTP and IM stand-ins have no work. */
    private static boolean quiet() {
        for (Class<?> c : new Class<?>[]{HttpUtils.class, Store.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Finds every static ExecutorService field by reflection; each is read as a
                // ThreadPoolExecutor.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == ExecutorService.class) {
                    f.setAccessible(true);
                    try {
                        ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
                        // Any scheduled task not yet completed means work is still queued or
                        // running, e.g. 5 tasks submitted with 4 done.
                        if (pool.getTaskCount() != pool.getCompletedTaskCount()) {
                            return false;
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return true;
    }

    /** An account made as sign-up makes it (server and IM), for tests of other screens; returns its rpid. */
    public String newUser(String phone, String password, String name) throws Exception {
        // getcode must come first, because it makes the server issue the code that lastCode reads
        // back for the sign-up call.
        call("msget/base/getcode", "phonenum=" + phone);
        // The password is sent as its MD5 hex digest.
        String md5 = DigestUtils.md5Hex(password);
        JSONObject reply = call("msget/base/sign/newuser", "phonenum=" + phone + "&password=" + md5
                + "&name=" + URLEncoder.encode(name, "UTF-8") + "&code=" + server.lastCode(phone));
        String rpid = reply.getString("rpid");
        final boolean[] done = {false};
        // The IM account uses the rpid as both user name and password.
        JMessageClient.register(rpid, rpid, new BasicCallback() {
            @Override
            public void gotResult(int code, String msg) {
                // Set on any result code, so the wait ends even if IM registration fails; the rpid
                // is returned either way.
                done[0] = true;
            }
        });
        await(() -> done[0]);
        return rpid;
    }

    /** One call to the stand-in server, as the app sends it. */
    public JSONObject call(String endpoint, String query) throws Exception {
        // Builds the URL from base, endpoint, ".do?" and the query as given, so callers must
        // encode their values.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + endpoint + ".do?" + query).openConnection();
        try (InputStream in = c.getInputStream()) {
            // The reply body is decoded as UTF-8 and parsed as one JSON object.
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Logs in through the header's login popup, as a user does; true when the app holds the account. */
    public boolean login(String phone, String password) {
        main.findViewById(R.id.top_panel_left).performClick();
        // Lets the click's posted work run so the popup is showing before its fields are read.
        idle(100);
        View popup = popup().getContentView();
        ((EditText) popup.findViewById(R.id.input_phone)).setText(phone);
        ((EditText) popup.findViewById(R.id.input_password)).setText(password);
        popup.findViewById(R.id.btn_login).performClick();
        // Both parts must hold: the session user set and the logged-in header with its user name
        // view present.
        return await(() -> GlobalParams.me != null && main.findViewById(R.id.txt_username) != null);
    }

    /** Launches the activity that the given one started last (as the system would), or null if none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws Exception {
        // Reads the started-activity intent that Robolectric recorded for from, rather than
        // starting anything itself.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, as a launch would.
        T activity = Robolectric.buildActivity(cls, next).setup().get();
        idle(100);
        return activity;
    }

    /** The popup window shown last. */
    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Launches the manifest's launcher activity, grants the storage permission it asks for and lets the splash pass. */
    @SuppressWarnings("unchecked")
    public Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so the launcher's permission check passes without
        // a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        main = Robolectric.buildActivity(cls, intent).setup().get();
        // Advances the looper clock 2.1 s so tasks the splash posts with delays up to then have
        // run.
        idle(2100);
        animate();
        return main;
    }

    /** On the first run: swipes the guide to its last page and taps its enter button. */
    public void passGuide() throws Exception {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // No pager, or a hidden one, means the guide is not shown on this run and nothing is done.
        if (pager == null || !pager.isShown()) {
            return;
        }
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idle(100);
        main.findViewById(R.id.btn_enter).performClick();
        animate();
    }

    /** Draws frames over 600 ms, so that started view animations (the splash and guide fades) run to their end. */
    public void animate() throws Exception {
        View decor = main.getWindow().getDecorView();
        // Needs a laid-out window: createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // The first draw starts pending animations at the current time; after 600 ms of looper
        // time the second draw evaluates them at their end.
        draw(decor, bitmap);
        idle(600);
        draw(decor, bitmap);
    }

    /** Runs the main looper for the given time. */
    public static void idle(long millis) {
        // idleFor moves the paused looper's clock forward and runs every task falling due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, giving background work (HTTP) time, until the condition holds or 10 s pass. */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs what is due now, then checks; between checks the real sleep gives background
            // threads time and idle advances the looper clock by 50 ms.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
            idle(50);
        }
        // One last check at the deadline, so a condition met in the final pass still counts.
        return condition.getAsBoolean();
    }

    /** Runs the main looper (1 s of its clock at least) until the stand-ins' background work is done and handled. */
    public static void settle() throws InterruptedException {
        // Parsed as i < 20 || (not quiet-and-idle && i < 200): the first 20 passes always run (20
        // x 50 ms = 1 s of looper time), then it stops once pools and looper are both idle or
        // after 200 passes.
        for (int i = 0; i < 20 || !(quiet() && shadowOf(Looper.getMainLooper()).isIdle()) && i < 200; i++) {
            Thread.sleep(10);
            idle(50);
        }
    }

    /** A multipart call with one string part per k=v and one small file part "0", as the app's uploads send. */
    public JSONObject upload(String endpoint, String... fields) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + endpoint + ".do").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        StringBuilder b = new StringBuilder();
        for (String f : fields) {
            // Each field is split at its first '=', so "rpid=abc=1" becomes part rpid with value
            // abc=1; every field must contain '='.
            b.append("--XyZ\r\nContent-Disposition: form-data; name=\"").append(f, 0, f.indexOf('='))
                    .append("\"\r\n\r\n").append(f.substring(f.indexOf('=') + 1)).append("\r\n");
        }
        // A fixed file part named "0" with the content png ends the body, followed by the closing
        // boundary.
        b.append("--XyZ\r\nContent-Disposition: form-data; name=\"0\"; filename=\"card.png\"\r\n\r\npng\r\n--XyZ--\r\n");
        try (OutputStream out = c.getOutputStream()) {
            out.write(b.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Makes rpid a consultant: the application with a file (msget/base/upgrade), then the operator's approval. */
    public void consultant(String rpid) throws Exception {
        // upload must report ret "success" before approve is called; either failing throws, so the
        // test stops at this setup step.
        if (!"success".equals(upload("msget/base/upgrade", "rpid=" + rpid).getString("ret")) || !server.approve(rpid)) {
            throw new AssertionError("not approved: " + rpid);
        }
    }

    /** The first TextView under root showing exactly this text, or null. */
    public static View withText(View root, String text) {
        // Depth-first in child order, matching the whole text; unlike texts, hidden views are
        // searched too.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Draws the window as its view root would at the current time (animations advance with the clock). */
    public static Bitmap draw(View decor, Bitmap bitmap) throws Exception {
        // View animations read their time from the attach info's drawing time, which only the view
        // root sets; writing it here makes decor.draw see the current clock. The decor must be
        // attached, or info is null.
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Object info = attachInfo.get(decor);
        Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        drawingTime.setLong(info, SystemClock.uptimeMillis());
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The texts of the shown TextViews under a view, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A hidden view hides its whole subtree, so the walk stops there; empty texts are skipped.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
