/*
 * Shows the details of one group conversation as a vertical panel: a title bar whose back control
 * hides the panel, a grid of group members with a count, and actions to clear the chat history or
 * delete the conversation. onFinishInflate builds the title bar. The member views, listeners and
 * data are only bound once setGroupId supplies the host ChatActivity and group id. Adding and
 * removing members go through a dialog first, then asynchronous JMessageClient calls whose
 * callbacks dismiss a loading dialog and reload the list through refreshMemberList. mDialog and
 * mLoadingDialog are shared by every flow and hold whichever dialog was opened last.
 */
package cn.elnebex.lebronjiang.mivavex.hailong.groupchat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnebex.lebronjiang.mivavex.activity.msg.ChatActivity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.Ta2Activity;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.hailong.HandleResponseCode;
import cn.elnebex.lebronjiang.mivavex.utils.ListUtils;
import cn.elnebex.lebronjiang.mivavex.utils.ToastUtils;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.Mivavex.R;

import java.util.ArrayList;
import java.util.List;

public class GroupChatDetailView extends LinearLayout{
	private View topPanel;
	private TextView title;
	private ChatActivity activity;
	/**
	 * Stays -1 until setGroupId runs. Every JMessageClient call in this class uses this value to
	 * find or change the group.
	 */
	private long groupId = -1;
	private GridView group_memberlist;
	private GroupChatAdapter groupChatAdapter;
	private List<UserInfo> mMemberInfoList;
	private TextView group_memberlist_count;
	private View group_chat_del_ll;
	private View chat_detail_del_group;
	private Dialog mDialog;
	private Dialog mLoadingDialog;
	/**
	 * Set to true only after the clear-history dialog actually deleted messages from an existing
	 * conversation.
	 */
	private boolean mDeleteMsg;
	public GroupChatDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}
	
	/**
	 * findViews must run before initData, because initData writes to the member grid and count
	 * label that findViews looks up.
	 */
	public void setGroupId(ChatActivity activity, long groupId){
		this.activity = activity;
		this.groupId = groupId;
		findViews();
		initData();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the child views have been inflated, so top_panel can be found here even
		// before setGroupId is called.
		initActionBar();
	}
	/**
	 * 初始化界面
	 */
	private void initActionBar() {
		topPanel = findViewById(R.id.top_panel);
		LayoutInflater inflater = LayoutInflater.from(this.getContext());
		LinearLayout layoutLeft = (LinearLayout) inflater.inflate(
				R.layout.top_left_back, null);
		LinearLayout layoutMedium = (LinearLayout) inflater.inflate(
				R.layout.top_medium_title, null);

		LinearLayout topLeft = (LinearLayout) topPanel
				.findViewById(R.id.top_panel_left);
		LinearLayout topMedium = (LinearLayout) topPanel
				.findViewById(R.id.top_panel_medium);

		topLeft.addView(layoutLeft);
		topMedium.addView(layoutMedium);

		title = (TextView) layoutMedium.findViewById(R.id.txt_title);
		title.setText("聊天详情");
		// The listener is set on the whole left container, not just the inflated back layout. It
		// only hides this panel and leaves the activity open.
		View left = findViewById(R.id.top_panel_left);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setVisibility(View.GONE);
			}
		});
	}

	private void findViews() {
		group_memberlist = (GridView) findViewById(R.id.group_memberlist);
		group_chat_del_ll = findViewById(R.id.group_chat_del_ll);
		chat_detail_del_group = findViewById(R.id.chat_detail_del_group);
		chat_detail_del_group.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("groupchat111", "deleteGroupConversation groupId "+groupId);
				// Deletes the group conversation and then finishes the host activity, because the
				// chat being shown no longer exists.
				JMessageClient.deleteGroupConversation(groupId);
				activity.finish();
			}
		});
		group_chat_del_ll.setOnClickListener(new OnClickListener() {
			// Created once with the outer listener and reused each time the clear-history dialog
			// is rebuilt. It handles both the commit and cancel buttons by view id.
			OnClickListener listener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.commit_btn:
						Conversation conv = JMessageClient
								.getGroupConversation(groupId);
						if (conv != null) {
							conv.deleteAllMessage();
							activity.requestData();
							mDeleteMsg = true;
						}
						// The dialog is closed even when no conversation exists; in that case
						// nothing is cleared and mDeleteMsg stays unchanged.
						mDialog.cancel();
						break;

					case R.id.cancel_btn:
						mDialog.cancel();
						break;
					}
				}
			};

			@Override
			public void onClick(View v) {
				mDialog = DialogCreator.createDeleteMessageDialog(getContext(),
						listener);
				mDialog.show();

			}
		});
		group_memberlist_count = (TextView) findViewById(R.id.group_memberlist_count);
	}
	private void initData(){
		Conversation conv = JMessageClient.getGroupConversation(groupId);
		// If the group conversation is missing, no adapter or member listeners are set up, so the
		// grid stays empty.
		if (conv != null) {
			// 获取会话中的所有群成员UserInfo List
			GroupInfo groupInfo = (GroupInfo) conv.getTargetInfo();
			mMemberInfoList = groupInfo.getGroupMembers();
			// The count label is only updated for a non-empty list; otherwise it keeps its layout
			// text.
			if (!ListUtils.isEmpty(mMemberInfoList)) {
				group_memberlist_count.setText("全部群成员(" + mMemberInfoList.size()
						+ ")");
			}
			groupChatAdapter = new GroupChatAdapter(getContext(),
					mMemberInfoList);
			group_memberlist.setAdapter(groupChatAdapter);
			groupChatAdapter
					.setEditMemberListener(new GroupChatAdapter.EditMemberListener() {

						@Override
						public void addMember() {
							addMemberToGroup();
							Log.d("groupchat111", "AA addMember ");
						}

						@Override
						public void deleteMember(final UserInfo userInfo) {
							// Removing members requires a logged-in user. The user's rpid is
							// compared with the IM username so that the user cannot remove
							// themselves from the group.
							if (GlobalParams.me == null) {
								CommonMethods
										.promptLogin(GroupChatDetailView.this.activity);
								return;
							} else {
								if(GlobalParams.me.getRpid() != null && GlobalParams.me.getRpid().equals(userInfo.getUserName())){
									ToastUtils.show(activity, "不能删除自己");
									return;
								}
							}
							OnClickListener listener = new OnClickListener() {

								@Override
								public void onClick(View v) {
									switch (v.getId()) {
									case R.id.commit_btn:
										mLoadingDialog = DialogCreator
												.createLoadingDialog(
														GroupChatDetailView.this.activity,
														"正在删除");
										mLoadingDialog.show();
										// removeGroupMembers takes a list, so the single user is
										// wrapped in a one-element list.
										List<String> memberList = new ArrayList<String>();
										memberList
												.add(userInfo.getUserName());
										JMessageClient
												.removeGroupMembers(
														groupId,
														memberList,
														new BasicCallback() {

															@Override
															public void gotResult(
																	int status,
																	String desc) {
																mLoadingDialog
																		.dismiss();
																// A status of 0 means success and triggers a reload
																// from the local conversation; any other code goes
																// to HandleResponseCode.
																if (status == 0) {
																	refreshMemberList();
																} else {
																	HandleResponseCode
																			.onHandle(
																					GroupChatDetailView.this.activity,
																					status,
																					false);
																}
															}
														});
										// The confirmation dialog closes immediately without
										// waiting for the callback. The loading dialog stays on
										// screen until gotResult dismisses it.
										mDialog.cancel();
										break;

									case R.id.cancel_btn:
										mDialog.cancel();
										break;
									}
								}
							};
							mDialog = DialogCreator.createDeleteMemberDialog(
									GroupChatDetailView.this.activity, userInfo.getNickname(),
									listener);
							mDialog.show();
						}

						@Override
						public void gotoTaPage(String targetId) {
							// The tapped member's id is passed to Ta2Activity under the key
							// "rpid".
							Bundle bundle = new Bundle();
							bundle.putString("rpid", targetId);
							Intent intent = new Intent(activity, Ta2Activity.class);
							intent.putExtras(bundle);
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.right_in,
									R.anim.left_out);
						}
					});
		}

	}
    /**
     * Rereads the members from the local conversation's GroupInfo rather than from the server
     * response. It then pushes the list to the adapter, the count label and the activity title.
     * For example, 5 members gives "(5)".
     */
    private void refreshMemberList() {
        Conversation conv = JMessageClient.getGroupConversation(groupId);
        if (conv != null) {
            GroupInfo groupInfo = (GroupInfo) conv.getTargetInfo();
            mMemberInfoList = groupInfo.getGroupMembers();
            groupChatAdapter.setMemberList(mMemberInfoList);
            if (!ListUtils.isEmpty(mMemberInfoList)) {
            	group_memberlist_count.setText("全部群成员("+ mMemberInfoList.size()+")");
            }
            activity.refreshTitle("("+ mMemberInfoList.size()+")");
        }
    }
    private void addMemberToGroup(){
		final Dialog dialog = new Dialog(activity,
				R.style.default_dialog_style);
        final View view = LayoutInflater
				.from(activity)
				.inflate(R.layout.dialog_add_friend_to_conv_list,
						null);
		dialog.setContentView(view);
		DisplayMetrics dm = this.getResources()
				.getDisplayMetrics(); // 获取屏幕宽、高用
		// The dialog is sized to 80% of the screen width, so a 1080-pixel-wide screen gives 864
		// pixels, with height wrapping the content.
		dialog.getWindow()
				.setLayout((int) (0.8 * dm.widthPixels), WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
		TextView title = (TextView) view
				.findViewById(R.id.dialog_name);
		title.setText(activity.getString(R.string.add_friend_to_group_title));
		final EditText userNameEt = (EditText) view
				.findViewById(R.id.user_name_et);
		Button cancel = (Button) view
				.findViewById(R.id.cancel_btn);
		Button commit = (Button) view
				.findViewById(R.id.commit_btn);

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.commit_btn:
					String targetId = userNameEt.getText().toString().trim();
					// Empty or whitespace-only input shows a toast but keeps the dialog open so
					// the user can type again.
					if (TextUtils.isEmpty(targetId)) {
						Toast.makeText(activity, activity.getString(R.string.username_not_null_toast),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// A name already in the list closes the dialog with a toast. Otherwise the
					// username is first looked up, and it is only added once that lookup succeeds.
					if (checkIfNotContainUser(targetId)) {
						mLoadingDialog = DialogCreator.createLoadingDialog(activity, 
								activity.getString(R.string.searching_user));
						mLoadingDialog.show();
						getUserInfo(targetId,dialog);
					} else {
						dialog.cancel();
						Toast.makeText(activity, activity.getString(R.string.user_already_exist_toast),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.cancel_btn:
					dialog.cancel();
					break;
				}
			}
		};
		cancel.setOnClickListener(listener);
		commit.setOnClickListener(listener);

    }
    /**
	 * 判断群成员列表是否包含将要添加的群成员
	 *
	 * @param targetId
	 * @return true 不包含，false包含
	 */
	private boolean checkIfNotContainUser(String targetId) {
		// A null member list counts as containing nobody. Matching is an exact, case-sensitive
		// comparison against each username.
		if (mMemberInfoList != null) {
			for (UserInfo userInfo : mMemberInfoList) {
				if (userInfo.getUserName().equals(targetId)) {
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * The input dialog is only cancelled when the lookup succeeds. On failure it stays open for
	 * another attempt after the error is shown.
	 */
	private void getUserInfo(String targetId,final Dialog dialog){
		JMessageClient.getUserInfo(targetId, new GetUserInfoCallback() {

			@Override
			public void gotResult(int status, String desc, UserInfo userInfo) {
				// Dismisses the "searching" loading dialog before addAMember replaces
				// mLoadingDialog with an "adding" one.
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				if (status == 0) {
					addAMember(userInfo);
					dialog.cancel();
				}else{
					HandleResponseCode.onHandle(activity, status, true);
				}
			}
		});
	}
	/**
	 * 添加一个用户到群
	 *
	 * @param userInfo
	 */
	private void addAMember(UserInfo userInfo) {
		mLoadingDialog = DialogCreator.createLoadingDialog(activity, 
				activity.getString(R.string.adding_hint));
		mLoadingDialog.show();
		List<String> usernames = new ArrayList<String>();
		usernames.add(userInfo.getUserName());
		// As with removal, the list is reloaded only on status 0. Note that HandleResponseCode is
		// called with true here, while the removal flow passes false.
		JMessageClient.addGroupMembers(groupId, usernames, new BasicCallback() {

			@Override
			public void gotResult(int status, String desc) {
				mLoadingDialog.dismiss();
				if (status == 0) {
					refreshMemberList();
				} else {
					HandleResponseCode.onHandle(activity, status, true);
				}
			}
		});
	}
}
