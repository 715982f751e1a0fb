/*
 * Shows one-button alert dialogs on an activity, either only closing themselves or also finishing
 * the activity when tapped.
 */
package cn.elnebex.lebronjiang.mivavex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogUtils {

    /** A message dialog with one button that closes it. */
    public static void showSingleBtnDialog(Activity activity, String title, String msg, String btnText) {
        // A finishing activity can no longer host a dialog window, so the call shows nothing then;
        // the same guard opens the second method.
        if (activity.isFinishing()) {
            return;
        }
        // A null button listener means the button only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(btnText, null)
                .show();
    }

    /** As showSingleBtnDialog, but the button also finishes the activity (goes back). */
    public static void showSingleBtnDialogAndBack(final Activity activity, String title, String msg, String btnText) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(btnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .show();
    }
}
