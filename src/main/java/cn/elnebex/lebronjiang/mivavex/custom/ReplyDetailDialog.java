/*
 * Shows an input bar pinned to the bottom of the screen for replying to a dynamic item, and opens
 * the soft keyboard shortly after creation. Callers build it with the item and an optional target,
 * then set relation, isOperate and the reply id before it is shown, because send and addReply read
 * those fields. A send needs a logged-in user who either has relation set or owns the item. A
 * successful request appends a Reply to the item's array, adds a matching row to the host
 * activity's replies layout, then dismisses the dialog.
 */
package cn.elnebex.lebronjiang.mivavex.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.elnebex.lebronjiang.mivavex.activity.home.HomeDynamicItem;
import cn.elnebex.lebronjiang.mivavex.activity.popup.DynamicItemOperationPopupWindow;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.DynamicDetailActivity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.Ta2Activity;
import cn.elnebex.lebronjiang.mivavex.bean.DynamicItemBean;
import cn.elnebex.lebronjiang.mivavex.bean.DynamicItemBean.Reply;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.hailong.StringUtils;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.ToastUtils;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;

public class ReplyDetailDialog extends Dialog {

	
	//展开更多选择面板的按钮
	ImageView btnAdd;
	//编辑框
	EditText edtMsg;	
	//发送按钮
	LinearLayout btnSend;
	//图片按钮
	LinearLayout btnPic;
	//笑脸按钮
	LinearLayout btnFace;
	//名片按钮
	LinearLayout btnCard;
	//更多选择面板
	LinearLayout extentPanel;
	/**
	 * Tracks whether the extra panel is open; btnAdd flips it together with the panel's
	 * visibility.
	 */
	boolean extent = false;
	
	/**
	 * Overwritten with the server's replyid after a successful send, then stored on the new Reply.
	 */
	String replyId;
	
	//新回复是否可点击弹出操作菜单
	boolean isOperate;
	
	/**
	 * Set by the caller. send refuses to post while it is false unless the current user owns the
	 * item, and the value is passed on to the operation popup.
	 */
	boolean relation;
	
	boolean follow;
	
	//对话框根视图
	View view;
	
	Activity activity;
	
	DynamicItemBean item;
	
	/**
	 * tarpid is sent as the reply target when it is non-empty. targetusername sets the input hint
	 * and the target display on the new row.
	 */
	String tarpid;
	String targetusername;
	
	public ReplyDetailDialog(Context context, int theme,DynamicItemBean item) {
		super(context, theme);
		// The context must be an Activity, or the cast throws ClassCastException; send and
		// addReply use the activity for toasts and to find the replies layout.
		this.activity = (Activity)context;
		this.item = item;
		// With no explicit target, the reply targets the item's own rpid and no target name is
		// set.
		tarpid = item.getRpid();
	}
	public ReplyDetailDialog(Context context, int theme,DynamicItemBean item,String tarpid,String targetusername){
		super(context, theme);
		this.activity = (Activity)context;
		this.item = item;
		this.tarpid= tarpid;
		this.targetusername =targetusername;
		
	}
	
	public void setIsOperate(boolean isOperate){
		this.isOperate = isOperate;
	}
	
	public void setReplyId(String replyId) {
		this.replyId = replyId;		
	}
	
public void setRelation(boolean relation) {
	this.relation = relation;
		Log.d("devlog108", " relation "+relation);
	}
	
	public void setFollow(boolean follow) {
		this.follow = follow;		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run first, because initViews looks up widgets in the layout that
		// setContentView installs.
		init();
		initViews();
	}
	
	/**
	 * 初始化布局以及一些设置属性
	 */
	private void init(){
		setContentView(R.layout.chat_bottom);
		Window win = getWindow();  //得到对话框的Window
		win.setGravity(Gravity.BOTTOM);  //设置Dialog的外观显示为底部
		WindowManager.LayoutParams params = win.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;  //设置Dialog的宽为父控件的宽
		win.setAttributes(params);	
	}
	
	private void initViews(){
		view = getWindow().getDecorView();
		btnAdd = (ImageView)view.findViewById(R.id.btn_add); 
		edtMsg = (EditText)view.findViewById(R.id.input_msg);
		btnSend = (LinearLayout)view.findViewById(R.id.btn_send);
		btnPic = (LinearLayout)view.findViewById(R.id.btn_pic);
		btnFace = (LinearLayout)view.findViewById(R.id.btn_face);
		btnCard = (LinearLayout)view.findViewById(R.id.btn_card);
		extentPanel = (LinearLayout)view.findViewById(R.id.extent_panel);
		if (!StringUtils.isEmpty(targetusername)) {
			edtMsg.setHint("回复"+targetusername+":");
		}
		
		//发送
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					send();
			}
		});
		
		//发送按钮（键盘上）
		edtMsg.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// send runs only when actionId equals the value of KeyEvent.KEYCODE_BACK.
				// Returning false leaves the action to default handling.
				if (actionId == KeyEvent.KEYCODE_BACK) {
					send();
				} 
				return false;
			}
		});
		
		btnAdd.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (!extent) {
					extentPanel.setVisibility(View.VISIBLE);
					extent = true;
				} else {
					extentPanel.setVisibility(View.GONE);
					extent = false;
				}
			}
		});
		
		btnPic.setOnClickListener(null);
		btnFace.setOnClickListener(null);
		btnCard.setOnClickListener(null);
		
		//获取焦点弹出键盘
		edtMsg.setFocusable(true);
		edtMsg.setFocusableInTouchMode(true);
		edtMsg.requestFocus();
		// The keyboard request runs 200ms later on this thread's Handler, after requestFocus, so
		// the EditText already holds focus when showSoftInput is called.
		new Handler().postDelayed(new Runnable() {
			
			public void run() {
		
				//打开键盘
				InputMethodManager inputManager =(InputMethodManager) edtMsg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edtMsg, 0);
			}
		}, 200);
	}
	
	private void send() {
		
		//判断登录状态
		if (GlobalParams.me == null) {
			CommonMethods.promptLogin(activity);
			return;
		} else {
			 Log.d("devlog108", " tarPid "+item.getRpid()+" relation "+relation);
			 // Shows a toast and stops when no relation is set and the item's rpid differs from
			 // the user's; otherwise it builds and sends the request.
			 if (!relation&&!GlobalParams.me.getRpid().equals(item.getRpid())) {
				 ToastUtils.show(activity, "你和TA还没有加关系，不能回复");
			 }else{
			NetworkInteraction interaction = new NetworkInteraction();
			interaction.setURl("msget.message.replydynamic");
			interaction.setrequstData("rpid", GlobalParams.me.getRpid());
			// An empty tarpid leaves the field out of the request.
			if (!StringUtils.isEmpty(tarpid)) {
			  interaction.setrequstData("tarpid", tarpid);
			}
			interaction.setrequstData("isAND", "Y");
			interaction.setrequstData("dynamicid", item.getDynamicid() + "");
			interaction.setrequstData("content", edtMsg.getText().toString());
			
			Log.d("devlog111", " dynamicid " + item.getDynamicid()+ " content " +  edtMsg.getText().toString());

			// Send stays disabled while the request is out; a failed reply enables it again.
			btnSend.setEnabled(false);
			interaction.sendGetRequest(new NetworkCallback<String>() {
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jObj = JSON.parseObject(responseInfo.result);
						// A ret of 0 means success; any other ret shows the no-relation toast and
						// enables send again.
						if (jObj.getIntValue("ret") == 0) {
							replyId = String.valueOf(jObj.getIntValue("replyid"));
							if (DynamicDetailActivity.TAB_HMOE_DYNAMIC_CHANGE) {
								// With the flag set, the Ta2Activity refresh flag is raised when
								// the item has no replies or at most five before this one is
								// added.
								if (item.getReplies() == null || item.getReplies().length-1<5) {
								Ta2Activity.DYNAMIC_FRESH = true;	
								}
							}
							// addReply reads replyId and the EditText text, so it runs before
							// dismiss.
							addReply();	
							Log.d("devlog111", " addReply ");
							dismiss();
						} else {
							ToastUtils.show(activity, "你和TA还没有加关系，不能回复");
							btnSend.setEnabled(true);
						}
					}
				});
			}
		}
	}
	
	
	/**
	 * 添加一条新回复
	 */
	private void addReply(){
		
		Reply[] replies = item.getReplies();
		Reply[] newReplies;
		
		// The replies are copied into an array one longer, so the new reply lands at the last
		// index: 3 existing replies give length 4 and pos 3.
		if (replies == null) {
			newReplies = new Reply[1];
		} else {
			newReplies = new Reply[replies.length+1];
			System.arraycopy(replies, 0, newReplies, 0, replies.length);
		}
		
		//创建新的回复对象
		Reply thisReply = new Reply();
		thisReply.setReplycontent(edtMsg.getText().toString());
		thisReply.setReplyrpid(GlobalParams.me.getRpid());
		thisReply.setReplyid(replyId);
		thisReply.setReplyusername(GlobalParams.me.getUsername());
		
		
		//添加到列表中
		newReplies[newReplies.length-1] = thisReply ;
		item.setReplies(newReplies);
		// The click listener captures pos as the new reply's index in the item's replies.
		int pos = newReplies.length - 1;
		
		
		//创建并将评论动态添加到界面中
		LinearLayout layout_replies =(LinearLayout) activity.getWindow().getDecorView().findViewById(R.id.replies);
		//已有回复时显示最后一条回复的分割线
		if (layout_replies.getChildCount() > 0) {
			// The previous last row is no longer last, so its divider is shown.
			layout_replies.getChildAt(layout_replies.getChildCount()-1).findViewById(R.id.sp_reply).setVisibility(View.VISIBLE);
		}
		LinearLayout newReply = HomeDynamicItem.getOneReply(activity,  null, item, 0, thisReply);
		
		// Only with isOperate set does the row open the operation popup on click, and it checks
		// login again at click time.
		if (isOperate) {
			newReply.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {

				//判断登录状态
				if (GlobalParams.me == null) {
					CommonMethods.promptLogin(activity);
					return;
				} else {					DynamicItemOperationPopupWindow dynamicItemOperationPopupWindow = new DynamicItemOperationPopupWindow(activity, item);
				//是否是自己的动态
				dynamicItemOperationPopupWindow.setIsMy(item.getRpid().equals(GlobalParams.me.getRpid()));
				dynamicItemOperationPopupWindow.setReplyRpid(thisReply.getReplyrpid());
				dynamicItemOperationPopupWindow.setPos(pos);
				dynamicItemOperationPopupWindow.setReplyid(thisReply.getReplyid());//“回复id”

				dynamicItemOperationPopupWindow.setTargetId(thisReply.getReplyrpid());
				dynamicItemOperationPopupWindow.setRelation(relation);
				
				
				dynamicItemOperationPopupWindow.setTargetName(thisReply.getReplyusername());
				dynamicItemOperationPopupWindow.showAsDropDown(v, view.getWidth()/3, -view.getHeight()*3/2);
				dynamicItemOperationPopupWindow.showAtLocation((activity).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				
			}
		}
		});
		}
		
		// A target name marks this as a reply to someone, so the target name and the txt_at
		// view are shown.
		if(!StringUtils.isEmpty(targetusername)){
			TextView txtTarget = (TextView)newReply.findViewById(R.id.txt_target_username);
			txtTarget.setText(targetusername);
			newReply.findViewById(R.id.txt_at).setVisibility(View.VISIBLE);
		}

		// The new row is last, so its own divider stays hidden until another row follows it.
		newReply.findViewById(R.id.sp_reply).setVisibility(View.GONE);
		layout_replies.addView(newReply);

	}
}
