/*
 * Helpers for the message tests: they create accounts on the app's server and in JMessage IM,
 * switch the IM login to act for each peer, drive the message tab, chat input and posted-needs
 * screens, and read back what lists draw. IM calls act for whichever account logged in last, so
 * user and side leave that account as the current IM user. A test must call side again before
 * sending as someone else. A test usually makes users, sends from peers with side and say, then
 * calls start and inspects tab through rows and texts.
 */
package cn.elnebex.lebronjiang.mivavex.activity.msg;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Mivavex.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import cn.elnebex.lebronjiang.mivavex.AppRun;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message tests' app user and IM peers; a peer's side of a chat is what its own device holds. */
class MsgRun {
    /**
     * Every account made through user gets this password, and start logs in with it, so the two
     * must agree.
     */
    static final String PWD = "msg12345";
    /**
     * The app harness; start, tab and postedNeeds read its main activity, which exists only after
     * start has launched the app.
     */
    final AppRun run;

    MsgRun() throws Exception {
        run = new AppRun();
    }

    /** An account on the server and in IM, with its IM nickname set as the app sets it at login. */
    String user(String phone, String name) throws Exception {
        // The rpid the server returns is both the IM user name and the IM password below, so side
        // can log back in with the rpid alone.
        String rpid = run.newUser(phone, PWD, name);
        JMessageClient.login(rpid, rpid, null);
        // The nickname goes to the account that has just logged in, which is why this line must
        // follow the login.
        JMessageClient.getMyInfo().setNickname(name);
        return rpid;
    }

    /** The conversation with peer on rpid's device. */
    static Conversation side(String rpid, String peer) {
        // Logging in as rpid first is what makes the returned conversation rpid's own; every later
        // IM call also acts as rpid until another login.
        JMessageClient.login(rpid, rpid, null);
        return Conversation.createSingleConversation(peer);
    }

    static void say(Conversation from, String text) {
        JMessageClient.sendMessage(from.createSendMessage(new TextContent(text)));
        AppRun.idle(50);
    }

    /** Launches the app and logs the account in through the header. */
    void start(String phone) throws Exception {
        run.launch();
        run.passGuide();
        // Logs in with PWD, so the phone must belong to an account made through user.
        assertTrue(run.login(phone, PWD));
    }

    /** Opens the message tab and returns its list, once shown (it waits up to 5 s for IM conversations). */
    ListView tab() {
        run.main.findViewById(R.id.tab_msg).performClick();
        AppRun.idle(100);
        // The message fragment is found by its tag "msg", so the tab click and idle above must
        // have added it first.
        ListView list = (ListView) ((FragmentActivity) run.main).getSupportFragmentManager().findFragmentByTag("msg")
                .getView().findViewById(R.id.list);
        assertTrue(AppRun.await(() -> list.getAdapter() != null));
        return list;
    }

    /** The texts of each row under the header rows, as the list's adapter draws them. */
    static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        // Starting past the header rows makes index 0 of the result the first data row; each row
        // is built fresh with a null convertView, so it shows what the adapter gives that
        // position, not what is on screen.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A hidden or gone view adds nothing, and neither does anything under it, so a row's texts
        // hold only what a user could see.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty TextViews are skipped; a view that is both a TextView and a ViewGroup adds its own
        // text before its children's.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** Types text into the activity's input and taps send. */
    static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.input_msg)).setText(text);
        a.findViewById(R.id.btn_send).performClick();
        AppRun.idle(300);
    }

    /** The first view of the class under root, in tree order (null if none). */
    static <T extends View> T find(View root, Class<T> cls) {
        // Depth-first, testing root before its children, so a matching root is returned even when
        // it holds further matches.
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A small picture file, as the gallery would hold it. */
    static File picture(String name) throws Exception {
        // Written to the app's cache directory under name, so two calls with the same name write
        // the same file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A 60 by 40 bitmap, filled blue and saved as PNG at quality 100.
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** A need posted by rpid, as the post-need screen sends it; its IM group id. */
    String need(String rpid, String title) throws Exception {
        // Title, city and content are URL-encoded because they hold Chinese text; the content is
        // the title with 详情 appended.
        run.call("msget/need/post", "rpid=" + rpid + "&title=" + URLEncoder.encode(title, "UTF-8") + "&industry=IT&city="
                + URLEncoder.encode("上海", "UTF-8") + "&content=" + URLEncoder.encode(title + "详情", "UTF-8"));
        // Takes the first posted need in the server's answer, so this is the new need's group id
        // only while that need comes first, for example when rpid has posted nothing else.
        return run.call("msget/message/postedneeds", "rpid=" + rpid).getJSONArray("postedneeds").getJSONObject(0).getString("groupchatid");
    }

    /** The posted needs screen, opened from the main screen's post icon. */
    MessagePostedNeedsActivity postedNeeds() throws Exception {
        run.main.findViewById(R.id.img_icon_post).performClick();
        AppRun.idle(100);
        // The post icon opens a popup, and its posted-needs button starts the screen that follow
        // picks up.
        AppRun.popup().getContentView().findViewById(R.id.btn_posted_needs).performClick();
        MessagePostedNeedsActivity posted = AppRun.follow(run.main);
        ListView list = (ListView) posted.findViewById(R.id.list);
        // Returns only after the list has an adapter, so callers can read its rows at once.
        assertTrue(AppRun.await(() -> list.getAdapter() != null));
        return posted;
    }

    /** Like AppRun.follow, keeping the controller, so that a test can leave the activity as Back does. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
        // Builds the activity from the intent that from last started and runs it through setup;
        // keeping the controller lets the test later pause, stop and destroy it.
        ActivityController<T> c = Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup();
        AppRun.idle(100);
        return c;
    }
}
