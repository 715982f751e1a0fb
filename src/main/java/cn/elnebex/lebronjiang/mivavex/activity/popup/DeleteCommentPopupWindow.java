/*
 * Shows a confirmation popup for deleting one reply on a comment, and on OK checks that the
 * logged-in user wrote it before asking the server to remove it. The OK handler closes the popup,
 * prompts for login when no user is stored, and otherwise sends a delete request with the reply id
 * and type 2. A ret 0 response shows a toast, posts COMMENT_REPLY_DELETE to the handler that
 * MainApplication keeps for the hosting Ta2 or My2 screen, and finishes the activity when asked
 * to.
 */
package cn.elnebex.lebronjiang.mivavex.activity.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.My2Activity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.Ta2Activity;
import cn.elnebex.lebronjiang.mivavex.bean.CommentItemBean;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.ToastUtils;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;

public class DeleteCommentPopupWindow extends PopupWindow{

    View view;
    LinearLayout btnOK, btnCancel;
    Activity activity;

    CommentItemBean.CommentReplyInfo item;
    /**
     * When true, the host activity is finished after a successful delete.
     */
    boolean back;

    public DeleteCommentPopupWindow(Activity _activity, CommentItemBean.CommentReplyInfo _item, boolean _back) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        activity = _activity;
        item = _item;
        back = _back;
        // The layout is shared with the dynamic delete popup, so only the message text is replaced
        // in initViews.
        view = activity.getLayoutInflater().inflate(R.layout.popup_dynamic_delete, null);
        initViews();
        this.setContentView(view);
        this.setFocusable(true);
        // Being focusable and outside-touchable lets a tap outside the popup or the back key
        // dismiss it. The empty ColorDrawable background is what lets PopupWindow react to those
        // touches on older Android versions.
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable());
    }

    private void initViews() {
        btnOK = (LinearLayout) view.findViewById(R.id.btn_ok);
        btnCancel = (LinearLayout) view.findViewById(R.id.btn_cancel);
        TextView msgTxt = (TextView) view.findViewById(R.id.popup_msg);
        msgTxt.setText("确认删除这条评论？");
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before any check, so it closes whether the delete goes
                // ahead, is refused or needs a login.
                dismiss();
                Log.d("debug108", " 删除评论 rpid " + item.getReplyrpid());
                if (GlobalParams.me == null) {
                    CommonMethods.promptLogin(activity);
                } else {
                    // Only the reply's author may delete it. The reply's rpid must equal the
                    // logged-in user's rpid; otherwise a toast refuses the delete and no request
                    // is sent.
                    if(item.getReplyrpid().equals(GlobalParams.me.getRpid())){
                        NetworkInteraction interaction = new NetworkInteraction();
                        interaction.setURl("msget.base.deletereply");
                        interaction.setrequstData("replyid", item.getReplyid());
                        interaction.setrequstData("type", "2");
                        interaction.sendGetRequest(new NetworkCallback<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                JSONObject jObj = JSON.parseObject(responseInfo.result);
                                // Only ret 0 counts as success. Any other ret value is ignored
                                // without a message.
                                if(jObj.getIntValue("ret")==0){
                                    Log.d("debug108", " BBJLJ ");
                                    ToastUtils.show(activity, "删除评论成功");
                                    // A plain Handler is the fallback when the host is neither
                                    // Ta2Activity nor My2Activity. For those two screens the
                                    // application-wide handler replaces it, and that getter may
                                    // return null, hence the check below.
                                    Handler handler = new Handler();
                                    Log.d("debug108", "activity COMMENT COMMENT_REPLY_DELETE handler " + activity);
                                    if(activity instanceof Ta2Activity){
                                        handler = ((MainApplication) (activity.getApplication())).getTaHandler();
                                    }else if (activity instanceof My2Activity){
                                        handler = ((MainApplication) (activity.getApplication())).getMyHandler();
                                    }
                                    Message msg = new Message();
                                    // Only the what code is sent; no reply id or other data is
                                    // attached to the message.
                                    msg.what = MainApplication.COMMENT_REPLY_DELETE;
                                    if(handler != null){
                                        handler.sendMessage(msg);
                                    }
                                    // Finishing comes after the message is queued, so the
                                    // notification is sent even when the screen closes.
                                    if(back){
                                        activity.finish();
                                    }
                                }
                            }
                        });

                    }else{
                        ToastUtils.show(activity, "不是本人发表或者回复的评论不可删除");
                    }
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
}
