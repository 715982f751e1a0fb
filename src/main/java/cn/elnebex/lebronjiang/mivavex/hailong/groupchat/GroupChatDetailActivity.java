/*
 * Shows the details of one group chat whose id arrives in the "groupid" intent extra: a grid of
 * members with a count, an entry that clears the chat history, and an add-member flow. onCreate
 * builds the title bar, wires the views, then loads the group's conversation and hands its member
 * list to GroupChatAdapter. Adding a member goes through an input dialog, a duplicate check
 * against the cached member list, a user lookup, and then the group add call, with a loading
 * dialog shown during the lookup and the add. On success the list is read again from the group and
 * pushed to the adapter. mMemberInfoList is the shared state that the count, the grid and the
 * duplicate check all read.
 */
package cn.elnebex.lebronjiang.mivavex.hailong.groupchat;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.hailong.HandleResponseCode;
import cn.elnebex.lebronjiang.mivavex.utils.ListUtils;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.Mivavex.R;

import java.util.ArrayList;
import java.util.List;

public class GroupChatDetailActivity extends Activity {

    private View topPanel;
    private TextView title;
    private GridView group_memberlist;
    private View group_chat_del_ll;
    private TextView group_memberlist_count;
    private GroupChatAdapter groupChatAdapter;
    private Dialog mLoadingDialog;
    private Dialog mDialog;

    /**
     * Stays -1 when the intent lacks the extra; every later lookup then uses -1 as the group id.
     */
    private long groupId = -1;
    private List<UserInfo> mMemberInfoList;
    /**
     * Set to true after the clear-history confirmation deletes the conversation's messages.
     */
    private boolean mDeleteMsg ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_chat_detail);

        if (null != getIntent()) {
            groupId = getIntent().getLongExtra("groupid", groupId);
        }

        initActionBar();
        findViews();
        // Order matters, because initData writes to group_memberlist and group_memberlist_count,
        // which findViews looks up first.
        initData();
    }

    private void initActionBar(){
        topPanel = findViewById(R.id.top_panel);
        LayoutInflater inflater = getLayoutInflater();

        LinearLayout leftView = (LinearLayout) inflater.inflate(R.layout.top_left_back, null);
        LinearLayout mediumView = (LinearLayout) inflater.inflate(R.layout.top_medium_title, null);
        ((LinearLayout) topPanel.findViewById(R.id.top_panel_left)).addView(leftView);
        ((LinearLayout) topPanel.findViewById(R.id.top_panel_medium)).addView(mediumView);

        title = (TextView) mediumView.findViewById(R.id.txt_title);
        title.setText("聊天详情");
        // The whole left container takes the back listener, not only the inflated back view.
        findViewById(R.id.top_panel_left).setOnClickListener(SecondaryListeners.getBackListener(this));

    }

    private void findViews() {
        group_memberlist = (GridView) findViewById(R.id.group_memberlist);
        group_chat_del_ll = findViewById(R.id.group_chat_del_ll);
        // A new confirmation dialog is built on each tap, and both of its buttons share one
        // listener that switches on the view id.
        group_chat_del_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.cancel_btn:
                                mDialog.cancel();
                                break;
                            case R.id.commit_btn:
                                // Messages are deleted only when a conversation exists for the
                                // group, but mDialog is cancelled in either case.
                                Conversation groupConv = JMessageClient.getGroupConversation(groupId);
                                if(groupConv!=null){
                                    groupConv.deleteAllMessage();
                                    mDeleteMsg = true;
                                }
                                mDialog.cancel();
                                break;
                        }
                    }
                };
                mDialog = DialogCreator.createDeleteMessageDialog(GroupChatDetailActivity.this,listener);
                mDialog.show();

            }

        });
        group_memberlist_count = (TextView) findViewById(R.id.group_memberlist_count);
    }

    private void initData() {
        Conversation groupConv = JMessageClient.getGroupConversation(groupId);
        // Without a local conversation the grid gets no adapter and the count keeps whatever text
        // the layout gives it.
        if(groupConv!= null){
            GroupInfo groupInfo = (GroupInfo) groupConv.getTargetInfo();
            mMemberInfoList = groupInfo.getGroupMembers();

            // The count text is written only for a non-empty list.
            if (!ListUtils.isEmpty(mMemberInfoList)) {
                group_memberlist_count.setText("全部群成员(" + mMemberInfoList.size() +")");
            }

            groupChatAdapter = new GroupChatAdapter(this, mMemberInfoList);
            group_memberlist.setAdapter(groupChatAdapter);
            // The add cell opens the add flow; this screen has no delete or profile flow.
            groupChatAdapter.setEditMemberListener(new GroupChatAdapter.EditMemberListener() {
                @Override
                public void deleteMember(UserInfo userInfo) {
                }

                @Override
                public void gotoTaPage(String username) {
                }

                @Override
                public void addMember() {
                    addMemberToGroup();
                }
            });
        }
    }

    private void addMemberToGroup() {
        final Dialog dialog = new Dialog(this, R.style.default_dialog_style);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_friend_to_conv_list, null);
        dialog.setContentView(view);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Sized to 80% of the screen width, so a 1080 px wide display gives 864 px; the height
        // wraps the content.
        dialog.getWindow().setLayout((int) (0.8 * dm.widthPixels), WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        TextView title = (TextView) view.findViewById(R.id.dialog_name);
        title.setText(getString(R.string.add_friend_to_group_title));
        final EditText userNameEt = (EditText) view.findViewById(R.id.user_name_et);

        Button cancel = (Button) view.findViewById(R.id.cancel_btn);
        Button commit = (Button) view.findViewById(R.id.commit_btn);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.cancel_btn:
                        dialog.cancel();
                        break;
                    case R.id.commit_btn:
                        // Trimmed so that surrounding spaces neither pass the empty check nor
                        // break the duplicate check.
                        final String targetId = userNameEt.getText().toString().trim();
                        if (TextUtils.isEmpty(targetId)) {
                            Toast.makeText(GroupChatDetailActivity.this, getString(R.string.username_not_null_toast), Toast.LENGTH_SHORT).show();
                        } else {
                            // Existing members are rejected locally before any lookup reaches the
                            // server.
                            boolean add = checkIfNotContainUser(targetId);
                            if (add) {
                                // Stored in the field so the lookup callback can dismiss it;
                                // addAMember later replaces it with a second loading dialog.
                                mLoadingDialog = DialogCreator.createLoadingDialog(GroupChatDetailActivity.this, getString(R.string.searching_user));
                                mLoadingDialog.show();
                                getUserInfo(targetId, dialog);
                            } else {
                                dialog.cancel();
                                Toast.makeText(GroupChatDetailActivity.this, getString(R.string.user_already_exist_toast), Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                }
            }
        };
        cancel.setOnClickListener(listener);
        commit.setOnClickListener(listener);
    }

    /**
     * Returns true when no cached member's user name equals this one exactly (case-sensitive), and
     * also when the member list is null.
     */
    private boolean checkIfNotContainUser(String username) {
        boolean notContain = true;
        if (null != mMemberInfoList) {
            for (UserInfo userInfo : mMemberInfoList) {
                if (userInfo.getUserName().equals(username)) {
                    notContain = false;
                    break;
                }
            }
        }
        return notContain;
    }

    private void getUserInfo(final String username, final Dialog dialog) {
        JMessageClient.getUserInfo(username, new GetUserInfoCallback() {
            @Override
            public void gotResult(int status, String desc, UserInfo userInfo) {
                // Dismissed before the status is checked, so the loading dialog closes on both
                // success and failure.
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                // The input dialog closes only on success; on failure the status goes to
                // HandleResponseCode and the dialog stays open, so the user can try again.
                if (status == 0) {
                    addAMember(userInfo);
                    dialog.cancel();
                } else {
                    HandleResponseCode.onHandle(GroupChatDetailActivity.this, status, true);
                }
            }
        });
    }

    /**
     * Sends the looked-up user to addGroupMembers by user name alone, as a one-element list.
     */
    private void addAMember(UserInfo userInfo) {
        mLoadingDialog = DialogCreator.createLoadingDialog(this, getString(R.string.adding_hint));
        mLoadingDialog.show();
        ArrayList<String> usernameList = new ArrayList<String>();
        usernameList.add(userInfo.getUserName());
        JMessageClient.addGroupMembers(groupId, usernameList, new BasicCallback() {
            @Override
            public void gotResult(int status, String desc) {
                mLoadingDialog.dismiss();
                if (status == 0) {
                    // The member list is read again from the group, so grid, count and the
                    // duplicate check include the new member.
                    mMemberInfoList = ((GroupInfo) JMessageClient.getGroupConversation(groupId).getTargetInfo()).getGroupMembers();
                    group_memberlist_count.setText("全部群成员(" + mMemberInfoList.size() +")");
                    groupChatAdapter.setMemberList(mMemberInfoList);
                } else {
                    HandleResponseCode.onHandle(GroupChatDetailActivity.this, status, true);
                }
            }
        });


    }
}
