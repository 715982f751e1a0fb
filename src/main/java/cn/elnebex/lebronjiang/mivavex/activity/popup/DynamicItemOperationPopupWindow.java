/*
 * Shows a small popup for one reply under a dynamic, offering reply and delete. The caller fills
 * in the reply ids, the target user, the row position and the relationship flags through the
 * setters before the user taps, because both click handlers read those fields only at tap time.
 * Reply opens a ReplyDetailDialog seeded with that state. Delete checks that the reply belongs to
 * the signed-in user, sends a deletereply request and, on success, broadcasts the row position.
 * Both actions dismiss the popup first and show the login prompt instead when GlobalParams.me is
 * null.
 */
package cn.elnebex.lebronjiang.mivavex.activity.popup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.DynamicDetailActivity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.Ta2Activity;
import cn.elnebex.lebronjiang.mivavex.bean.DynamicItemBean;
import cn.elnebex.lebronjiang.mivavex.custom.ReplyDetailDialog;
import cn.elnebex.lebronjiang.mivavex.custom.ReplyDialog;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.ToastUtils;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

public class DynamicItemOperationPopupWindow extends PopupWindow {
    ReplyDialog replyDialog;
    LinearLayout replyView, deleteView;
    /**
     * Rpid of the reply's author; deletion goes ahead only when it equals the signed-in user's
     * rpid.
     */
    String replyRpid;
    String replyid;
    String targetId;
    String targetName;
    /**
     * Row position sent as the "pos" extra of the delete broadcast; it stays 0 unless setPos is
     * called.
     */
    int pos;
    public void setReplyRpid(String mReplyRpid) {
        replyRpid = mReplyRpid;
    }
    public void setPos(int inputPos) {
        pos = inputPos;
    }
    boolean isMy;
    public void setIsMy(boolean mIsMy) {
        isMy = mIsMy;
    }
    public void setReplyid(String input) {
        this.replyid = input;
        Log.d("hailong111", " current replyid " + input);
    }
    public void setTargetId(String input) {
        this.targetId = input;
    }
    public void setTargetName(String input) {
        this.targetName = input;
    }
    boolean relation, follow;
    public void setRelation(boolean input) {
        this.relation = input;
    }
    public void setFollow(boolean input) {
        this.follow = input;
    }

    Activity activity;
    View view;
    DynamicItemBean item;

    public DynamicItemOperationPopupWindow(Activity activity, DynamicItemBean item) {
        super(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        this.item = item;
        // Inflated with a null parent, so the wrap-content size passed to super decides the
        // popup's size.
        view = activity.getLayoutInflater().inflate(R.layout.popup_dynamic_item_operation, null);
        initViews();
        super.setContentView(view);
    }

    private void initViews() {
        super.setFocusable(true);
        super.setOutsideTouchable(true);
        // A non-null background is needed so that outside touches and the back key dismiss the
        // popup.
        super.setBackgroundDrawable(new ColorDrawable());
        replyView = (LinearLayout) view.findViewById(R.id.operation_reply);
        deleteView = (LinearLayout) view.findViewById(R.id.operation_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (GlobalParams.me == null)
                    CommonMethods.promptLoginAtMain(activity);
                else
                    deleteDynamicItem();
            }
        });
        replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (GlobalParams.me == null)
                    CommonMethods.promptLoginAtMain(activity);
                else
                    reply(activity, item, targetId, targetName);
            }
        });
    }

    private void reply(Activity activity, DynamicItemBean item, String targetId, String targetName) {
        ReplyDetailDialog replyDetailDialog = new ReplyDetailDialog(activity, R.style.ReplyDialog, item, targetId, targetName);
        replyDetailDialog.setIsOperate(true);
        // String.valueOf turns a null replyid into the text "null" rather than throwing.
        replyDetailDialog.setReplyId(String.valueOf(replyid));
        replyDetailDialog.setRelation(relation);
        replyDetailDialog.setFollow(follow);
        replyDetailDialog.show();
    }
    /**
     * 删除回复
     */
    private void deleteDynamicItem() {
        if(GlobalParams.me == null)
            CommonMethods.promptLogin(activity);
        else {
            // A mismatch between the stored author rpid and the current user only shows a toast
            // and sends nothing.
            if (!replyRpid.equals(GlobalParams.me.getRpid())) {
                ToastUtils.show(activity, " 不能删除他人的回复 ");
            }else {
                NetworkInteraction interaction = new NetworkInteraction();
                interaction.setURl("msget.message.deletereply");
                LogUtils.e("rpidtype......................."+replyid+"....t");
                // The request carries the caller's own rpid, which equals the author's once the
                // check above has passed.
                interaction.setrequstData("rpid", GlobalParams.me.getRpid());
                interaction.setrequstData("replyid", replyid);
                interaction.setrequstData("type", "1");
                Log.d("hailong111", " replyId " + replyid);
                interaction.sendGetRequest(new NetworkCallback<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject json = JSON.parseObject(responseInfo.result);
                        // Any ret other than 0 leaves the UI untouched and shows no message.
                        int ret = json.getIntValue("ret");
                        if (ret == 0) {
                            Toast.makeText(activity, "删除回复成功！", Toast.LENGTH_SHORT).show();
                            // Listeners for the "com.dynamic.delete" action learn which row was
                            // deleted from the "pos" extra, e.g. 4 for the fifth row.
                            Intent intent = new Intent("com.dynamic.delete");
                            intent.putExtra("pos", pos);
                            activity.sendBroadcast(intent);
                            // When DynamicDetailActivity's change flag is set,
                            // Ta2Activity.DYNAMIC_FRESH is raised as well; nothing here clears
                            // either flag.
                            if (DynamicDetailActivity.TAB_HMOE_DYNAMIC_CHANGE) {
                                Ta2Activity.DYNAMIC_FRESH = true;
                            }
                        }
                    }
                });
            }
        }
    }
}
