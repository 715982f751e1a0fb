/*
 * Static helpers shared by the person-page tests. `row` scrolls a list to a data or header row and
 * returns its view. `consultant`, `verified` and `accept` build server-side users and relations
 * through AppRun, so tests can combine them before opening a page.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.person;

import android.view.View;
import android.widget.ListView;

import cn.elnebex.lebronjiang.mivavex.AppRun;

/** Server-side set-up the person pages rest on, made through the calls the app sends. */
public class People {
    /** The shown view of a list row (index counted after the headers), scrolled into view; null when absent. */
    public static View row(ListView list, int index) {
        // Headers are added so index 0 is the first data row. A negative index reaches headers:
        // with 3 headers, -3 gives position 0.
        int pos = list.getHeaderViewsCount() + index;
        // A position at or past the end yields null, which callers use while waiting for rows to
        // load.
        if (pos >= list.getCount()) return null;
        list.setSelection(pos);
        AppRun.idle(100);
        // getChildAt counts only views on screen, so the first visible position is subtracted
        // after scrolling.
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    /** A verified consultant, as upgrade plus the operator's approval make one. */
    public static String consultant(AppRun run, String phone, String name) throws Exception {
        String rpid = run.newUser(phone, "pw", name);
        run.consultant(rpid);
        return rpid;
    }

    /** A verified user (identity approved), as the evaluator must be. */
    public static String verified(AppRun run, String phone, String name) throws Exception {
        String rpid = run.newUser(phone, "pw", name);
        run.call("msget/base/authentication", "rpid=" + rpid + "&idcardnum=110101199001011234");
        // Approval goes through the test server directly, completing the identity check the
        // authentication call started.
        run.server.approve(rpid);
        return rpid;
    }

    /** A relation request of the given type (0 relation, 1 hire) from a, accepted by b. */
    public static void accept(AppRun run, String a, String b, int type) throws Exception {
        // Type 0 sends a relation request and type 1 a hire; b then accepts with the same type.
        run.call(type == 0 ? "msget/relation/sendrelation" : "msget/relation/hire", "rpid=" + a + "&tarpid=" + b + "&content=hi&isAND=Y");
        run.call("msget/relation/applyrelation", "rpid=" + b + "&tarpid=" + a + "&type=" + type);
    }
}
