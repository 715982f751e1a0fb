/*
 * Builds the group chat's dialogs without showing them; callers call show and later dismiss. Both
 * confirm dialogs share one layout and differ only in their title text.
 */
package cn.elnebex.lebronjiang.mivavex.hailong.groupchat;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.Mivavex.R;

/**
 * Dialogs of the group chat screens. The confirm dialogs hand both buttons (commit_btn,
 * cancel_btn) to the caller's listener, which tells them apart by id and closes the dialog.
 */
public class DialogCreator {

    public static Dialog createLoadingDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        // Not cancelable, so back and outside touches leave it open until the caller dismisses it.
        dialog.setCancelable(false);
        return dialog;
    }

    public static Dialog createDeleteMessageDialog(Context context, View.OnClickListener listener) {
        return createConfirmDialog(context, context.getString(R.string.clear_history_confirm_title), listener);
    }

    public static Dialog createDeleteMemberDialog(Context context, String nickname, View.OnClickListener listener) {
        // The nickname is inserted as is, so null shows as the word null.
        return createConfirmDialog(context, "确定将 " + nickname + " 移出群聊？", listener);
    }

    private static Dialog createConfirmDialog(Context context, String title, View.OnClickListener listener) {
        Dialog dialog = new Dialog(context);
        // The no-title feature must be requested before setContentView; the platform requires this
        // order.
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_delete_confirm, null);
        ((TextView) view.findViewById(R.id.dialog_name)).setText(title);
        view.findViewById(R.id.commit_btn).setOnClickListener(listener);
        view.findViewById(R.id.cancel_btn).setOnClickListener(listener);
        dialog.setContentView(view);
        return dialog;
    }
}
