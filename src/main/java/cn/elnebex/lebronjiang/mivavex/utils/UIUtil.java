/*
 * Hides the soft keyboard from an activity's window.
 */
package cn.elnebex.lebronjiang.mivavex.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class UIUtil {

    /** Hides the soft keyboard of the activity's window. */
    public static void hideSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // With nothing focused the decor view is used, since any view in the window provides the
        // token the keyboard is hidden for.
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
