/*
 * Shows a confirmation popup and, on OK, sends a delete request for the given dynamic by its id.
 * On a ret 0 response it shows a success toast and raises Ta2Activity's static refresh flag when
 * the detail screen's flag is set. It also sends DYNAMIC_MY_REFRESH to the My screen's handler if
 * one is present, and finishes the host activity when asked to. Cancel only closes the popup.
 */
package cn.elnebex.lebronjiang.mivavex.activity.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.DynamicDetailActivity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.My2Activity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.Ta2Activity;
import cn.elnebex.lebronjiang.mivavex.bean.DynamicItemBean;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

public class DeleteDynamicPopupWindow extends PopupWindow{

    View view;
    LinearLayout btnOK, btnCancel;
    Activity activity;

    DynamicItemBean item;
    /**
     * When true, the host activity is finished after a successful delete.
     */
    boolean back;

    public DeleteDynamicPopupWindow(Activity _activity, DynamicItemBean _item, boolean _back) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        activity = _activity;
        item = _item;
        back = _back;
        // This popup uses the shared delete layout without setting the message text, so whatever
        // text the layout defines is shown.
        view = activity.getLayoutInflater().inflate(R.layout.popup_dynamic_delete, null);
        initViews();
        this.setContentView(view);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // An empty ColorDrawable background is needed for outside-touch and back-key dismissal to
        // work on older Android versions.
        this.setBackgroundDrawable(new ColorDrawable());
    }

    private void initViews() {
        btnOK = (LinearLayout) view.findViewById(R.id.btn_ok);
        btnCancel = (LinearLayout) view.findViewById(R.id.btn_cancel);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the request is sent. The outcome is then reported only
                // by the toast and the messages below.
                dismiss();
                NetworkInteraction interaction = new NetworkInteraction();
                interaction.setURl("msget.message.deletedynamic");
                LogUtils.e("iiiiiiiiiiiiii............." + item.getDynamicid());
                // The id is concatenated onto an empty string so it is passed as a string
                // parameter.
                interaction.setrequstData("dynamicid", "" + item.getDynamicid());
                interaction.sendGetRequest(new NetworkCallback<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject jObj = JSON.parseObject(responseInfo.result);
                        // Only ret 0 counts as success; other values are ignored without any
                        // feedback.
                        if(jObj.getIntValue("ret") == 0){
                            LogUtils.e("iiiii4535253525i............." + item.getDynamicid());
                            Toast.makeText(activity, "删除动态成功！", Toast.LENGTH_SHORT).show();
                            // Both flags are static fields shared across activities. DYNAMIC_FRESH
                            // on Ta2Activity is raised only while
                            // DynamicDetailActivity.TAB_HMOE_DYNAMIC_CHANGE is true.
                            if (DynamicDetailActivity.TAB_HMOE_DYNAMIC_CHANGE) {
                                Ta2Activity.DYNAMIC_FRESH = true;
                            }
                            // The application may hold no My handler, so the message is sent only
                            // if one is present.
                            My2Activity.MyHandler myHandler = ((MainApplication) (activity.getApplication())).getMyHandler();
                            if (myHandler != null) {
                                // notify the "my" page that a dynamic was deleted
                                myHandler.sendEmptyMessage(MainApplication.DYNAMIC_MY_REFRESH);
                            }
                            // Finishing comes after the notifications, so the handler message is
                            // already queued.
                            if (back) {
                                activity.finish();
                            }
                        }
                    }
                });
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
