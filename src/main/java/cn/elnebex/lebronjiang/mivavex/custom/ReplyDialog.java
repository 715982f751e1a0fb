/*
 * Shows a full-width input bar at the bottom of the screen, sends the typed text to the server as
 * a reply, and on success tells an application-wide handler so the host screen can update. The
 * constructor fixes the target and the mode. For comment replies, setCommentId must be called
 * before the user sends, because the request reads that field when it is built. onCreate inflates
 * the layout, wires the send button, the keyboard send action and the extension-panel toggle, and
 * then raises the soft keyboard. send picks the request from type, and each request path checks
 * GlobalParams.me first and opens the login prompt when no user is logged in.
 */
package cn.elnebex.lebronjiang.mivavex.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elnebex.lebronjiang.mivavex.activity.home.Home2Activity;
import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.My2Activity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.Ta2Activity;
import cn.elnebex.lebronjiang.mivavex.bean.DynamicItemBean;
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

public class ReplyDialog extends Dialog{
	ImageView btnAdd;
	EditText edtMsg;
	LinearLayout btnSend, btnPic, btnFace, btnCard, extentPanel;

	/**
	 * btnAdd flips this flag and the panel visibility together, so the two stay in step.
	 */
	boolean extent;
	View view;
	Activity activity;
	/**
	 * Passed back unchanged so the receiver can find the item that was replied to.
	 */
	int pos;
	int type;   // 动态回复，评论回复
	int commentId;
	String tarpid;
	int itemid;
	String targetusername;
	DynamicItemBean dynamicItemBean;
	String rplyid;
	// 匿名类型 0 true 1 false
	int annymostype=1;
	
	public ReplyDialog(Context context, int theme, String tarpid, int itemid, 
			String targetusername, int pos, int type, int annymostype) {
		super(context, theme);
		// The cast means the dialog must be built with an Activity context; any other Context
		// throws ClassCastException at construction.
		activity = (Activity) context;
		this.tarpid = tarpid;
		this.itemid = itemid;
		this.pos = pos;
		this.targetusername = targetusername;
		this.type = type;
		this.annymostype = annymostype;
	}
	
	public void setRplyid(String rplyid) {
		this.rplyid = rplyid;
	}
	
	public void setCommentId(int commentId) {
		this.commentId = commentId;
		Log.d("hailong112", " 评论 ID " + commentId);
	}
	
	public void setDynamicItemBean(DynamicItemBean dynamicItemBean) {
		this.dynamicItemBean = dynamicItemBean;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run first because initViews looks up the views in the decor view, and those
		// exist only after setContentView has inflated chat_bottom.
		init();
		initViews();
	}
	
	private void init() {
		setContentView(R.layout.chat_bottom);
		Window win = this.getWindow();
		win.setGravity(Gravity.BOTTOM);
		// Bottom gravity plus a MATCH_PARENT width makes the dialog span the screen like an input
		// bar. The changed attributes only take effect once they are written back with
		// setAttributes.
		WindowManager.LayoutParams wl = win.getAttributes();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		win.setAttributes(wl);
	}

	private void initViews() {
		view = getWindow().getDecorView();
		btnAdd = (ImageView) view.findViewById(R.id.btn_add);
		edtMsg = (EditText) view.findViewById(R.id.input_msg);
		btnSend = (LinearLayout) view.findViewById(R.id.btn_send);
		btnPic = (LinearLayout) view.findViewById(R.id.btn_pic);
		btnFace = (LinearLayout) view.findViewById(R.id.btn_face);
		btnCard = (LinearLayout) view.findViewById(R.id.btn_card);
		extentPanel = (LinearLayout) view.findViewById(R.id.extent_panel);
		
		// The hint names the target only when a name was given; with a null or empty name the
		// layout's own hint stays.
		if(!StringUtils.isEmpty(targetusername)) {
			edtMsg.setHint("回复" + targetusername + ":");
		}

		btnSend.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				send();
				// The button is disabled after send so a second tap can't start another request
				// before the window closes.
				btnSend.setEnabled(false);
				dismiss();
			}
		});
		
		edtMsg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override 
			public boolean onEditorAction(TextView v, int actionId,
					 KeyEvent event) {
				  // Only IME_ACTION_SEND sends a reply. Returning false in every case lets the
				  // editor run its default handling as well. This path neither disables nor
				  // dismisses anything itself: replyDynamic closes the dialog on success, and
				  // replyComment closes it right after queuing the request.
				  switch (actionId) {  
		           case EditorInfo.IME_ACTION_SEARCH:  
		               break;  
		           case EditorInfo.IME_ACTION_GO:  
		        	   break;  
		           case EditorInfo.IME_ACTION_SEND: 
		        	   send();
		        	   break;
		           }  
				return false;
			}
		});
		
		btnAdd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if(!extent) {
					extentPanel.setVisibility(View.VISIBLE);
					extent = true;
				} else {
					extentPanel.setVisibility(View.GONE);
					extent = false;
				}
			}
		});
		
		// The three extension buttons get no click handling; passing null clears any listener they
		// had.
		btnPic.setOnClickListener(null);
		btnFace.setOnClickListener(null);
		btnCard.setOnClickListener(null);
		
		edtMsg.setFocusable(true);
		edtMsg.setFocusableInTouchMode(true);
		// Focus is requested first and the keyboard is shown 200 ms later, because showSoftInput
		// acts on the focused view and the dialog window needs time to attach.
		edtMsg.requestFocus();
		new Handler().postDelayed(new Runnable() {

		    public void run() {
		        InputMethodManager inputManager = 
		              (InputMethodManager) edtMsg.getContext().
		              				getSystemService(Context.INPUT_METHOD_SERVICE);
		        inputManager.showSoftInput(edtMsg, 0);
		    }

		}, 200);
	}
	
	private void send(){
		// Type 0 replies to a dynamic and 1 to a comment. Any other value sends nothing, though
		// the send button still dismisses the dialog.
		switch(type) {
		case 0:
			replyDynamic();
			break;
		case 1:
			replyComment();
			break;
		default:
			break;
	    }
	}
	
	// 回复动态
	private void replyDynamic() {
		// Without a logged-in user no request is made and the login prompt opens over the host
		// activity.
		if(GlobalParams.me == null){
			CommonMethods.promptLogin(activity);
		}else {
			NetworkInteraction interaction = new NetworkInteraction();
			interaction.setURl("msget.message.replydynamic");
			interaction.setrequstData("rpid", GlobalParams.me.getRpid());
			interaction.setrequstData("tarpid", tarpid);
			interaction.setrequstData("dynamicid", itemid+"");
			// Turns the int flag into the text "true" or "false": only 0 gives "true", and 1 or
			// any other value gives "false".
			interaction.setrequstData("isAnonymous", (annymostype==0) + "");
			interaction.setrequstData("content", edtMsg.getText().toString());
			interaction.setrequstData("isAND", "Y");
			Log.d("hailong111", " AAA " + itemid);
			// Only onSuccess is overridden. When ret is nonzero, nothing is posted and nothing is
			// shown to the user.
			interaction.sendGetRequest(new NetworkCallback<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					JSONObject jObj = JSON.parseObject(responseInfo.result);
					if(jObj.getIntValue("ret") == 0) {
						Home2Activity.HomeHandler handler = 
								((MainApplication)activity.getApplication()).getHomeHandler();
						Message msg = new Message();
						ReplyInfo replyInf = new ReplyInfo();
						replyInf.editMsg = edtMsg.getText().toString();
						replyInf.targetId = tarpid;
						// replyid comes from the server response, so the receiver can show the new
						// reply under its server id.
						replyInf.replyId = jObj.getString("replyid");
						replyInf.targetusername = targetusername;
						// The home handler matches on DYNAMIC_REPLY. arg1 carries the list position and arg2
						// the anonymity flag.
						msg.what = MainApplication.DYNAMIC_REPLY;
						msg.obj = replyInf;
						msg.arg1 = pos;
						msg.arg2 = annymostype;
						Log.d("hailong111", " possss " + pos + " targetId " + tarpid + 
								" targetusername " + targetusername + " replyInf.editMsg "
								+ replyInf.editMsg);
						handler.sendMessage(msg);
						// Closing here also covers the keyboard-send path, where nothing else
						// dismisses the dialog.
						ReplyDialog.this.dismiss();
					}
				}	
			});
		}
	}
	
	private void replyComment() {
		if(GlobalParams.me == null){
			CommonMethods.promptLogin(activity);
		}else {
			NetworkInteraction interaction = new NetworkInteraction();
			interaction.setURl("msget.message.replycomment");
			interaction.setrequstData("rpid", GlobalParams.me.getRpid());
			// If setCommentId was never called, commentId is still 0 and the request sends "0".
			interaction.setrequstData("commentid", commentId+"");
			interaction.setrequstData("tarpid", tarpid);
			interaction.setrequstData("content", edtMsg.getText().toString());
			Log.d("hailong112", "Comment AAA commentId " + commentId + " tarpid " + tarpid);
			interaction.sendGetRequest(new NetworkCallback<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					JSONObject jObj = JSON.parseObject(responseInfo.result);
					if(jObj.getIntValue("ret") == 0) {
						// This fallback Handler has no handleMessage override, so outside
						// Ta2Activity and My2Activity the COMMENT_REPLY message does nothing.
						Handler handler = new Handler();
						Log.d("hailong111", "activity COMMENT DYNAMIC_REPLY handler " + activity);
						// The receiver is chosen by the host activity's class, and Ta2Activity is
						// checked before My2Activity.
						if(activity instanceof Ta2Activity) {
							handler = 
									((MainApplication)activity.getApplication()).getTaHandler();
						} else if(activity instanceof My2Activity) {
							handler = 
									((MainApplication)activity.getApplication()).getMyHandler();
						}
						Message msg = new Message();
						msg.what = MainApplication.COMMENT_REPLY;
						// If the chosen getter yields null, no message is sent.
						if(handler!=null) {
							handler.sendMessage(msg);
						}
					} else {
						ToastUtils.show(activity, "回复评价失败");
					}
				}
			});
			// Unlike replyDynamic, the dialog closes as soon as the request is queued, before any
			// response arrives.
			ReplyDialog.this.dismiss();
		}
	}
	
	private void replyCommentItem() {
		if(GlobalParams.me == null){
			CommonMethods.promptLogin(activity);
		}else {
			NetworkInteraction interaction = new NetworkInteraction();
			interaction.setURl("msget.message.replycomment");
			interaction.setrequstData("rpid", GlobalParams.me.getRpid());
			interaction.setrequstData("rplyid", rplyid);
			interaction.setrequstData("tarpid", tarpid);
			interaction.setrequstData("isAND", "Y");
			interaction.setrequstData("content", edtMsg.getText().toString());
			Log.d("hailong112", "Comment AAA rplyid " + rplyid + " tarpid " + tarpid);
			interaction.sendGetRequest(new NetworkCallback<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					JSONObject jObj = JSON.parseObject(responseInfo.result);
					if(jObj.getIntValue("ret") == 0) {
						Handler handler = new Handler();
						Log.d("hailong111", "activity COMMENT DYNAMIC_REPLY handler " + activity);
						if(activity instanceof Ta2Activity) {
							handler = 
									((MainApplication)activity.getApplication()).getTaHandler();
						} else if(activity instanceof My2Activity) {
							handler = 
									((MainApplication)activity.getApplication()).getMyHandler();
						}
						Message msg = new Message();
						msg.what = MainApplication.COMMENT_REPLY;
						if(handler!=null) {
							handler.sendMessage(msg);
						}
					} else {
						ToastUtils.show(activity, "回复评价失败");
					}
				}
			});
			ReplyDialog.this.dismiss();
		}
	}
}
