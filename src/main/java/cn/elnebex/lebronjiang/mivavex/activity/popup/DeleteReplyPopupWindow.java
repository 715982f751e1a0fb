/*
 * Shows a confirmation popup for deleting either a whole comment or a single reply, chosen by the
 * subReply flag that callers set through setSubReply before the user presses OK. Both paths need a
 * logged-in user, send the user's rpid with the item id, and close the popup right after queueing
 * the request. On ret 0 they post a message whose what code comes from type. Whole-comment deletes
 * notify the Ta2 screen's handler and sub-reply deletes notify the My2 screen's handler; on
 * failure a toast names the kind of item.
 */
package cn.elnebex.lebronjiang.mivavex.activity.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.My2Activity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.Ta2Activity;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.ToastUtils;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;

public class DeleteReplyPopupWindow extends PopupWindow {

    View view;
    LinearLayout btnOK, btnCancel;
    Activity activity;
    /**
     * Defaults to false, so OK deletes the whole comment unless setSubReply(true) was called
     * first.
     */
    boolean subReply;
    /**
     * Holds a comment id for the whole-comment path and a reply id for the sub-reply path. In both
     * cases it is sent as a string.
     */
    int itemId;
    /**
     * Selects both the what code of the success message and the failure toast. In the sub-reply
     * path it is also sent to the server.
     */
    int type;

    /**
     * _type is expected to be 1 or 2; any other value sends msg.what 0 and
     * shows no failure toast.
     */
    public DeleteReplyPopupWindow(Activity _activity, int _itemId, int _type) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        activity = _activity;
        itemId = _itemId;
        type = _type;
        view = activity.getLayoutInflater().inflate(R.layout.popup_dynamic_delete, null);
        initViews();
        this.setContentView(view);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable());
    }

    /**
     * The flag is read in the OK click handler, so it must be set before the user presses OK.
     */
    public void setSubReply(boolean subReply) {
        this.subReply = subReply;
    }

    private void initViews() {
        btnOK = (LinearLayout) view.findViewById(R.id.btn_ok);
        btnCancel = (LinearLayout) view.findViewById(R.id.btn_cancel);
        // Unlike Cancel, OK does not dismiss here. Each delete method dismisses only after
        // queueing its request, and it leaves the popup open when it prompts for login.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("debug111", " subReply " + subReply);
                if (subReply) {
                    deleteSubComment();
                } else {
                    deleteAllComment();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void deleteAllComment() {
        // Without a stored user, the login prompt is shown and the popup stays open.
        if (GlobalParams.me == null) {
            CommonMethods.promptLogin(activity);
        } else {
            NetworkInteraction interaction = new NetworkInteraction();
            interaction.setURl("msget.base.deletecomment");
            interaction.setrequstData("rpid", GlobalParams.me.getRpid());
            // For example, itemId 42 is sent as commentid "42" together with the user's rpid.
            interaction.setrequstData("commentid", "" + itemId);
            Log.d("debug111", "Comment DELETE ALL Item AAA " + itemId + " type " + type);
            interaction.sendGetRequest(new NetworkCallback<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    JSONObject jObj = JSON.parseObject(responseInfo.result);
                    // A null parse result is skipped without any message.
                    if (jObj != null) {
                        if (jObj.getIntValue("ret") == 0) {
                            // The result goes to the Ta2 screen's handler held by MainApplication.
                            // No data besides the what code is attached.
                            Ta2Activity.TaHandler handler = ((MainApplication) (activity.getApplication())).getTaHandler();
                            Message msg = new Message();
                            // type 2 maps to COMMENT_DELETE and type 1 maps to DYNAMIC_REPLY_DELETE.
                            if (type == 2)
                                msg.what = MainApplication.COMMENT_DELETE;
                            else if (type == 1)
                                msg.what = MainApplication.DYNAMIC_REPLY_DELETE;
                            Log.d("debug111", "COMMENT COMMENT_DELETE ");
                            handler.sendMessage(msg);
                        } else {
                            if (type == 2)
                                ToastUtils.show(activity, "删除评价失败");
                            else if (type == 1)
                                ToastUtils.show(activity, "删除回复失败");
                        }
                    }
                }
            });
            // This runs right after the request is queued, so the popup is gone before the
            // response arrives. The callback then acts only through the activity and the handler.
            dismiss();
        }
    }

    private void deleteSubComment() {
        if (GlobalParams.me == null) {
            CommonMethods.promptLogin(activity);
        } else {
            NetworkInteraction interaction = new NetworkInteraction();
            // Sub-replies use the reply endpoint, which also receives type. For example, itemId 7
            // with type 1 sends replyid "7" and type "1".
            interaction.setURl("msget.base.deletereply");
            interaction.setrequstData("rpid", GlobalParams.me.getRpid());
            interaction.setrequstData("replyid", "" + itemId);
            interaction.setrequstData("type", "" + type);
            Log.d("debug111", "Comment DELETE AAA " + itemId + " type " + type);
            interaction.sendGetRequest(new NetworkCallback<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    JSONObject jObj = JSON.parseObject(responseInfo.result);
                    if (jObj.getIntValue("ret") == 0) {
                        // Sub-reply results go to the My2 screen's handler rather than the Ta2
                        // one.
                        My2Activity.MyHandler handler = ((MainApplication) (activity.getApplication())).getMyHandler();
                        Message msg = new Message();
                        if (type == 2)
                            msg.what = MainApplication.COMMENT_DELETE;
                        else if (type == 1)
                            msg.what = MainApplication.DYNAMIC_REPLY_DELETE;
                        Log.d("debug111", "COMMENT COMMENT_DELETE ");
                        // The application holds no My page handler before that page opens or after a logout.
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                    } else {
                        if (type == 2)
                            ToastUtils.show(activity, "删除评价失败");
                        else if (type == 1)
                            ToastUtils.show(activity, "删除回复失败");
                    }
                }
            });
            // As in deleteAllComment, the popup closes before the server answers.
            dismiss();
        }
    }

}
