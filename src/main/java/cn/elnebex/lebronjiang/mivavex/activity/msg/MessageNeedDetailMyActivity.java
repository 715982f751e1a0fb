/*
 * Shows the details of one need the user posted, taken from the parcelable "need" extra, and lets
 * the user delete it, share it to picked relations, or join its group chat. onCreate builds the
 * title bar, then initViews reads the extra and wires the buttons, then initData fills the text
 * views. initData depends on initViews having set need and view first. Deleting asks for
 * confirmation, calls the deletewanted service and, on ret 0, returns RESULT_OK with the needid so
 * the list screen can drop that row. Joining calls the joingroup service and, on ret 0, opens
 * ChatActivity for the group and closes this screen.
 */
package cn.elnebex.lebronjiang.mivavex.activity.msg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnebex.lebronjiang.mivavex.activity.popup.SelectRelationsPopupWindow;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.bean.RelationListBean;
import cn.elnebex.lebronjiang.mivavex.bean.WantedItemBean;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.hailong.StringUtils;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageNeedDetailMyActivity extends Activity {

    TextView  txtName;
    TextView txtCity;
    TextView txtDate;
    TextView txtTime;
    TextView txtContent;

    LinearLayout btnShare;
    LinearLayout btnDelete;
    TextView group_switcher;

    /**
     * The need being shown, read from the intent in initViews; the click handlers and initData all
     * read its needid, groupchatid and text fields from here.
     */
    WantedItemBean need;
    /**
     * The window's decor view, used as the root that WidgetUtils.setText searches and as the
     * anchor the share popup is shown over.
     */
    View view;
    RelativeLayout topPanel;
    /**
     * Relations picked in the share popup; created in initData and cleared before each popup
     * opens, so it holds only the latest confirmed pick.
     */
    ArrayList<RelationListBean> selected_relations;
    SelectRelationsPopupWindow popupSelect;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_need_detail_my);
        initTop();

        // Order matters: initViews sets need and view, which initData reads right after.
        initViews();
        initData();
    }

    private void initTop() {
        topPanel = (RelativeLayout) findViewById(R.id.top_panel);
        LayoutInflater inflater = getLayoutInflater();
        // The back arrow and title layouts are inflated without a parent, then added to the left
        // and middle slots of the top panel.
        LinearLayout leftView = (LinearLayout) inflater.inflate(R.layout.top_left_back, null);
        LinearLayout mediumView = (LinearLayout) inflater.inflate(R.layout.top_medium_title, null);
        ((LinearLayout) topPanel.findViewById(R.id.top_panel_left)).addView(leftView);
        ((LinearLayout) topPanel.findViewById(R.id.top_panel_medium)).addView(mediumView);
        // The back listener is set on the whole left slot, so a tap anywhere in it goes back.
        findViewById(R.id.top_panel_left).setOnClickListener(SecondaryListeners.getBackListener(this));
    }


    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initViews() {
        // Parcelable put under the key "need" by the screen that opened this one.
        need = getIntent().getParcelableExtra("need");
        view = getWindow().getDecorView();
        group_switcher = (TextView) findViewById(R.id.group_switcher);
        // The join-group entry is shown only for a need with a group chat the user is not already in
        boolean showSwitcher = true;

        if (need == null || StringUtils.isEmpty(need.getGroupchatid()))
        {
            showSwitcher = false;
        }

        // Scans the chat client's local conversations: a group whose ID, as a decimal string,
        // equals the need's groupchatid means the user is already in it. Example: groupchatid
        // "10086" matches group ID 10086 and hides the entry.
        List<Conversation> conversations = JMessageClient.getConversationList();
        for (Conversation conversation : conversations) {
            // Other conversation types are skipped, since only a group's target info is cast to
            // GroupInfo.
            if (!conversation.getType().equals(ConversationType.group))
                continue;
            GroupInfo groupInfo = (GroupInfo) conversation.getTargetInfo();
            if (!StringUtils.isEmpty(need.getGroupchatid()) && need.getGroupchatid().equals(String.valueOf(groupInfo.getGroupID())))
            {
                showSwitcher = false;
                // One match is enough, so the loop stops there.
                break;
            }
        }

        // The item is hidden both when there is no group to join and when the user is already in
        // that group.
        if (!showSwitcher || need == null || StringUtils.isEmpty(need.getGroupchatid()))
            findViewById(R.id.group_switcher_item).setVisibility(View.GONE);
        else
            findViewById(R.id.group_switcher_item).setVisibility(View.VISIBLE) ;

        group_switcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a signed-in user there is no rpid to send, so the user is asked to log
                // in instead.
                if (GlobalParams.me == null)
                    CommonMethods.promptLogin(MessageNeedDetailMyActivity.this);
                else{
                    // Disabled before the request so further taps while it runs send no second
                    // join request.
                    group_switcher.setEnabled(false);
                    NetworkInteraction networkInteraction = new NetworkInteraction();
                    networkInteraction.setURl("msget.chat.joingroup");
                    networkInteraction.setrequstData("rpid", GlobalParams.me.getRpid());
                    networkInteraction.setrequstData("groupchatid", need.getGroupchatid());
                    networkInteraction.sendGetRequest(new NetworkCallback<String>(){
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // A refused join (ret other than 0) opens no chat and keeps this screen.
                            if (JSON.parseObject(responseInfo.result).getIntValue("ret") != 0)
                                return;
                            // groupchatid is a decimal string parsed to the long ID the chat
                            // client uses, e.g. "10086" becomes 10086L.
                            long groupId = Long.parseLong(need.getGroupchatid());
                            // The local conversation is created before it is fetched, so
                            // getGroupConversation finds one for the group just joined.
                            Conversation.createGroupConversation(groupId);
                            Conversation conv = JMessageClient.getGroupConversation(groupId);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("cn.elnebex.lebronjiang.mivavex.activity.msg.Conversation", conv);
                            Intent intent = new Intent(MessageNeedDetailMyActivity.this, ChatActivity.class);
                            // ChatActivity gets the group flag and the numeric group ID as extras.
                            intent.putExtra("isgroup", true);
                            intent.putExtra("groupid", groupId);
                            startActivity(intent);
                            // finish removes this screen, so going back from the chat skips it.
                            finish();
                        }
                    });
                }


            }
        });

        txtName = (TextView) findViewById(R.id.txt_name);
        txtCity = (TextView) findViewById(R.id.txt_city);
        txtDate = (TextView) findViewById(R.id.txt_date);
        txtTime = (TextView) findViewById(R.id.txt_time);
        txtContent = (TextView) findViewById(R.id.txt_content);

        btnShare = (LinearLayout) findViewById(R.id.btn_share);
        btnDelete = (LinearLayout) findViewById(R.id.btn_delete);

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupSelect();
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete();
            }
        });
    }

    /**
     * Shows a confirm dialog; only the positive button sends the delete request, and the screen
     * closes only when the server answers ret 0, staying open on any other ret.
     */
    private void delete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getWindow().getContext());
        builder.setTitle("提示");
        builder.setMessage("确定删除这条需求吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, int i) {
                NetworkInteraction networkInteraction = new NetworkInteraction();
                networkInteraction.setURl("msget.message.deletewanted");
                // needid is sent as its decimal string form.
                networkInteraction.setrequstData("needid", "" + need.getNeedid());
                networkInteraction.sendGetRequest(new NetworkCallback<String>(){
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject jObj = JSON.parseObject(responseInfo.result);
                        if (jObj.getIntValue("ret") == 0){
                            dialogInterface.dismiss();
                            Toast.makeText(MessageNeedDetailMyActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            // The same needid goes back as the result;
                            // MessagePostedNeedsActivity.onActivityResult uses it to find and
                            // remove the row.
                            intent.putExtra("needid", need.getNeedid());
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            // Slides out with left_in/right_out, the reverse of the
                            // right_in/left_out used when the list opened this screen.
                            overridePendingTransition(R.anim.left_in, R.anim.right_out);
                        }

                    }
                });
            }

        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Fills the title and the five text views from need, so it must run after initViews.
     */
    private void initData() {
        selected_relations = new ArrayList<RelationListBean>();
        WidgetUtils.setText(view, R.id.txt_title, "详情");
        WidgetUtils.setText(view, R.id.txt_name, need.getTitle());
        WidgetUtils.setText(view, R.id.txt_city, need.getCity());
        WidgetUtils.setText(view, R.id.txt_date, need.getDate());
        WidgetUtils.setText(view, R.id.txt_time, need.getTime());
        WidgetUtils.setText(view, R.id.txt_content, need.getContent());
    }

    private void showPopupSelect() {
        // Cleared first, and the same list is handed to the popup, so each popup starts from an
        // empty pick.
        selected_relations.clear();
        popupSelect = new SelectRelationsPopupWindow(this, selected_relations){
            // On confirm, the popup's selection is copied into selected_relations and a success
            // toast is shown.
            public void onOK(){
                MessageNeedDetailMyActivity.this.selected_relations.addAll(popupSelect.getSelected());
                Toast.makeText(MessageNeedDetailMyActivity.this.getWindow().getContext(), "分享成功", Toast.LENGTH_SHORT).show();
            }
        };
        // Centered over the decor view with no offset.
        popupSelect.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
}
