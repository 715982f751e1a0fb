/*
 * Runs one chat screen, for a single user or a group, on top of JMessageClient. onCreate reads the
 * chat mode, registers this activity for JMessage events, builds the input bar and emoticon pager,
 * and then starts an asynchronous lookup of the target user or group. Only when that lookup
 * succeeds does createConversation attach the conversation and create the list adapter. Sends,
 * incoming events and resumes all post UPDATE to uiHandler. notifyChange then reloads every
 * message of the conversation into the adapter on the main thread, and it skips the reload until
 * both the conversation and the adapter exist.
 */
package cn.elnebex.lebronjiang.mivavex.activity.msg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.activity.msg.adapter.ChatMsgAdapter;
import cn.elnebex.lebronjiang.mivavex.activity.msg.adapter.EmoticonViewPagerAdapter;
import cn.elnebex.lebronjiang.mivavex.activity.msg.adapter.ExpressionAdapter;
import cn.elnebex.lebronjiang.mivavex.hailong.view.EnlargedGridView;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.base.DebugLog;
import cn.elnebex.lebronjiang.mivavex.bean.UserInfoBean;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.hailong.groupchat.GroupChatDetailView;
import cn.elnebex.lebronjiang.mivavex.hailong.imagebrowser.ImageBrowserActivity;
import cn.elnebex.lebronjiang.mivavex.utils.EmoticonUtils;
import cn.elnebex.lebronjiang.mivavex.utils.UIUtil;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.Mivavex.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @desc 用于聊天窗口的Activity
 */
public class ChatActivity extends Activity implements Handler.Callback{


	/**
	 * The window's decor view, set in initViews. WidgetUtils.setText uses it to find the title
	 * text view from the lookup callbacks and from refreshTitle.
	 */
	private View view;
	private InputMethodManager mImm;

	/** 顶部部分 */
	// 上面的部分容器
	private RelativeLayout  topPanel;
	/** 底部部分 */
	// 下面的部分容器
	private LinearLayout    bottomPanelDown;
	private ListView        mListView;
	private TableLayout 	mLayoutMessageMenu; //下面的spinner,1/2
	private ImageView mBtnKeyboard;
	private EditText  mEdtMsg;
	private ImageView mBtnSetModeEmoticon;
	private LinearLayout mLayoutImg;
	private LinearLayout mLayoutSend;
	private LinearLayout mLayoutFace;
	private LinearLayout mLayoutCard;
	private ImageView    mBtnAdd;
	// 底部表情栏的容器
	private LinearLayout    mLayoutEmoticonContainer;
	// 底部表情栏pageview
	private ViewPager       mEmoticonViewpager;
	private View            mEmoticonPage1;
	private View            mEmoticonPage2;
	private Context         mContext;
	/**
	 * Filled by EmoticonUtils.getExpressionRes(16). The first emoticon page takes exactly its
	 * first 16 entries, so it must hold at least 16.
	 */
	private List<String>    reslist; //计算有多少个表情
	/**
	 * Replaced as a whole by getAllMessage in notifyChange. The adapter is first built around this
	 * initially empty list.
	 */
	private List<cn.jpush.im.android.api.model.Message> mListMsg = new ArrayList<cn.jpush.im.android.api.model.Message>();

	// 保存这个 群的信息
	private GroupInfo  groupInfo;
	// 如果是群聊的话, 要更新头部就需要刷新这个view
	private GroupChatDetailView group_detail_view;

	/* 对话管理器 */
	private Conversation   mConversation;
	/* 聊天的适配器 */
	private ChatMsgAdapter mChatAdapter;

	/**
	 * Set only in the getUserInfo callback of a single chat, and then read for the title nickname.
	 */
	private UserInfo targetIMUserInfo;

	/** 目标账号和是否是群组 */
	private String  targetId = "";
	/**
	 * Comes from the "isgroup" extra and is forced to true by "isgroupremote" in initData. It
	 * picks the group or single path in the header, the lookup, conversation creation, title
	 * refresh and message reload.
	 */
	private boolean isGroup      = false;
	/**
	 * Comes from the "groupid" extra, which is -1 when absent. For a group card it is replaced by
	 * the parsed targetId extra.
	 */
	private long    groupId       = 0;
	/**
	 * Passed unchanged to the ChatMsgAdapter constructor in createConversation.
	 */
	private UserInfoBean targetUserInfo;

	// 更新聊天数据 
	private static final int UPDATE = 10000;

	// 更新用户UI
	public void refreshTitle(String append){
		// This has an effect only in group mode and needs groupInfo from the getGroupInfo
		// callback. createConversation passes the member count, so a group of 5 shows its name
		// followed by "(5)".
		if(isGroup)
			WidgetUtils.setText(view, R.id.txt_title, groupInfo.getGroupName()+append);
	}
	
	// 发送一个HandlerMessage
	protected final void postMessage(int what, Object obj){
		// sendToTarget queues the message on uiHandler. The refresh therefore runs on the main
		// thread even when posted from a JMessage send-completion callback.
		Message.obtain(uiHandler, what, obj).sendToTarget();
	}

	// uiHandler
	private Handler uiHandler = new Handler(this){

		// The handler is built with this activity as its Callback. That handleMessage returns
		// false, so every message reaches this override, and only UPDATE is acted on.
		@Override 
		public void handleMessage(Message msg) {
			switch(msg.what){
			// 刷新用户UI用户数据
			case UPDATE:
				notifyChange();
				break;
			}
		}
	};
	
	/** 刷新用户UI用户数据 */
	public void requestData(){
		// 进入群id
		JMessageClient.enterGroupConversation(groupId);
		// Re-enters the group conversation before queuing a reload, so the reload reads the
		// group's messages.
		postMessage(UPDATE, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_chat);
		// 注册Jpush事件
		JMessageClient.registerEventReceiver(this);
		// The stored context is used for the input method service and nothing else here.
		mContext = this;  
		mImm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

		Intent intent = getIntent();
		if(intent!=null){
			// Only the mode and group id are read here. initData reads the remaining extras and
			// may still switch the chat to group mode.
			isGroup = intent.getBooleanExtra("isgroup", false);
			groupId = intent.getLongExtra("groupid", -1);
		} else {
			finish();
		}

		// initViews must run first, because initData's callbacks and initTop use the views it
		// looks up, such as the list, the decor view and the detail overlay.
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		// 判断是从图片进入
		// 是否需要重置
		if(!ImageBrowserActivity.NOCHANGE){
			// ImageBrowserActivity.NOCHANGE is a static flag. When it is set, coming back from the
			// image browser skips re-entering the conversation and reloading, and the flag is
			// cleared so the next resume reloads as usual.
			if(isGroup)
				JMessageClient.enterGroupConversation(groupId);
			else {
				// A single chat is entered only once a target id is known. It is set synchronously
				// in initData from the extra, so it is normally present by the first resume.
				if(!TextUtils.isEmpty(targetId))
					JMessageClient.enterSingleConversaion(targetId);
			}
			// On the first resume this UPDATE usually arrives before the lookup callback, so
			// notifyChange skips it.
			postMessage(UPDATE, null);
		} else {
			// 避免下一次正常进入也不刷新数据
			ImageBrowserActivity.NOCHANGE = false;
		}
		super.onResume(); 
	}

	/**
	 * Unregisters from events first and then leaves the current conversation, so no event reaches
	 * a destroyed activity.
	 */
	@Override
	protected void onDestroy() { 
		// 注销Jpush事件
		JMessageClient.unRegisterEventReceiver(this);
		// 退出指定的对话
		JMessageClient.exitConversaion();

		super.onDestroy();
	}

	/**
	 * 初始化顶部
	 */
	private void initTop(){
		// Fills the three header slots with inflated layouts. The right slot shows the group
		// layout or the settings layout depending on isGroup, so initData calls this only after
		// isGroup is final.
		topPanel = (RelativeLayout) findViewById(R.id.top_panel);
		// 需要添加的三个控件对象
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout leftView   = (LinearLayout) inflater.inflate(R.layout.top_left_back, null);
		LinearLayout mediumView = (LinearLayout) inflater.inflate(R.layout.top_medium_title, null);

		// 判断, 当前是单聊还是群聊, 填充那一个界面...
		LinearLayout rightView;
		if(isGroup){
			rightView = (LinearLayout) inflater.inflate(R.layout.top_right_chatgroup, null);
		} else {
			rightView = (LinearLayout) inflater.inflate(R.layout.top_right_setting, null);
		}

		// 添加三个控件
		((LinearLayout)topPanel.findViewById(R.id.top_panel_left))
		.addView(leftView);
		((LinearLayout)topPanel.findViewById(R.id.top_panel_medium))
		.addView(mediumView);
		((LinearLayout)topPanel.findViewById(R.id.top_panel_right))
		.addView(rightView);   

		// 后退按钮监听器
		findViewById(R.id.top_panel_left)
		.setOnClickListener(SecondaryListeners.getBackListener(this));

		// The listener sits on the whole right slot. In a group it loads the group id into the
		// detail overlay and shows it; in a single chat it opens MessageSettingActivity.
		findViewById(R.id.top_panel_right)
		.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				DebugLog.v();
				if(isGroup){
					group_detail_view.setGroupId(ChatActivity.this,groupId);
					group_detail_view.setVisibility(View.VISIBLE);
				}else {
					startActivity(new Intent(ChatActivity.this, MessageSettingActivity.class));
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back first closes the group detail overlay if it is showing, and only leaves the screen
		// when the overlay is hidden.
		if (group_detail_view.getVisibility() == View.VISIBLE){
			group_detail_view.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	} 

	private void initBottomDown(){
		// Looks up the input bar views inside the bottom panel. The send area calls
		// sendTextMessage.
		bottomPanelDown = (LinearLayout) findViewById(R.id.bottom_panel_down);
		mBtnKeyboard = (ImageView) bottomPanelDown.findViewById(R.id.btn_keyboard_down);
		mEdtMsg = (EditText) bottomPanelDown.findViewById(R.id.input_msg);
		mLayoutSend = (LinearLayout) bottomPanelDown.findViewById(R.id.btn_send);
		mLayoutSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendTextMessage();
			}
		});
	}

	// 发送文本信息
	private void sendTextMessage() {
		// An empty input only shows a toast. If the conversation is not attached yet, because the
		// lookup callback has not returned, the tap only logs. Any exception is logged and
		// swallowed.
		try {
			DebugLog.v("mBtnSend click");
			String msgContent = mEdtMsg.getText().toString();
			DebugLog.v("msgContent:" + msgContent);

			if (TextUtils.isEmpty(msgContent)) {
				Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				Log.d("devlog108"," mConversation "+mConversation);
				if (null != mConversation){  
					TextContent content = new TextContent(msgContent);
					// The message is built from the current conversation, so it goes to whichever
					// user or group that conversation targets.
					final cn.jpush.im.android.api.model.Message msg = mConversation.createSendMessage(content);
					DebugLog.v("createSendMessage");
					msg.setOnSendCompleteCallback(new BasicCallback() {
						public void gotResult(int status, String desc) {
						}
					});
					// The completion callback does nothing. The list is refreshed right away by
					// sendMsgSuccess rather than when the send finishes.
					JMessageClient.sendMessage(msg);
					// 显示数据
					sendMsgSuccess();
				}
			} 
		} catch (Exception e){
			DebugLog.v(e.toString());
		}
	}
 
	// 发布用于发送文件图片
	private String portrait_path = "";
	/**
	 * Sends the file at portrait_path, which onActivityResult sets. It does nothing while the path
	 * is empty or no conversation is attached.
	 */
	private void sendImgMessage() {
		DebugLog.v("mBtnSend click");

		if (null != mConversation && !TextUtils.isEmpty(portrait_path)) {
			File file = new File(portrait_path);
			try {
				final cn.jpush.im.android.api.model.Message msg = mConversation.createSendImageMessage(file);
				msg.setOnSendCompleteCallback(new BasicCallback() {
					public void gotResult(int status, String desc) {
						// Reloads again once the send completes, in addition to the immediate
						// reload in sendMsgSuccess.
						postMessage(UPDATE, null);
					}
				});
				JMessageClient.sendMessage(msg);
				// 显示数据
				sendMsgSuccess();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	//发送名片消息
	private void sendCardMessage(){
		// A card can be sent only by a logged-in user; otherwise the login prompt is shown and
		// nothing is sent.
		if(GlobalParams.me == null){ 
			CommonMethods.promptLogin(this);
			return;
		}

		if (null != mConversation){
			try {  
				Map<String, String> customMessage = new HashMap<String, String>();
				String username = GlobalParams.me.getUsername();
				String rpid = GlobalParams.me.getRpid(); 
				DebugLog.v("rpid:"+rpid);
				// The map keys "username" and "rpid" are the same keys onEvent reads back from
				// custom content.
				customMessage.put("username", username);
				customMessage.put("rpid",rpid);

				final cn.jpush.im.android.api.model.Message msg = mConversation.createSendCustomMessage(customMessage);
				msg.setOnSendCompleteCallback(new BasicCallback(){

					@Override
					public void gotResult(int status, String desc) {

					}
				});
				JMessageClient.sendMessage(msg);
				sendMsgSuccess();
			} catch (Exception e) {
				DebugLog.v(e.toString());
			}
		}
	}

	// 文本、图片和名片发送后都调用这个方法
	private void sendMsgSuccess() {
		// Shared after each send: it queues a reload, clears the input, hides the keyboard and
		// closes the emoticon panel if it is open.
		postMessage(UPDATE, null);
		// 清空输入框
		mEdtMsg.setText("");
		// 隐藏键盘
		UIUtil.hideSoftInput(this);
		if (mLayoutEmoticonContainer.getVisibility() == View.VISIBLE) {
			mLayoutEmoticonContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the bottom bar and the emoticon pager first, then the list and the attachment menu.
	 * It also stores the group detail overlay that onBackPressed and the header rely on.
	 */
	private void initViews(){
		initBottomDown();
		initFace();
		// 获取需要用到的对象
		group_detail_view = (GroupChatDetailView) findViewById(R.id.group_detail_view);
		view = getWindow().getDecorView();

		mListView    = (ListView)   findViewById(R.id.chat_list);
		mLayoutMessageMenu =  (TableLayout)  findViewById(R.id.more_menu_tl);//发送图片的spinner
		mBtnAdd         =  (ImageView)    findViewById(R.id.btn_add);
		// Toggles the attachment menu between visible and gone.
		mBtnAdd.setOnClickListener(new View.OnClickListener() {//弹出/隐藏发送图片的spinner
			@Override
			public void onClick(View v) {
				if (mLayoutMessageMenu.getVisibility() == View.VISIBLE) {
					mLayoutMessageMenu.setVisibility(View.GONE);
				} else {
					mLayoutMessageMenu.setVisibility(View.VISIBLE);
				}
			}
		});

		mLayoutImg = (LinearLayout) findViewById(R.id.ll_img);//发送图片，相机、手机
		mLayoutFace = (LinearLayout) findViewById(R.id.ll_face);
		mLayoutCard = (LinearLayout) findViewById(R.id.ll_card);  //发送名片
		// The picker's result comes back to onActivityResult as GALLERY_CAMERA_REQUEST and is sent
		// as an image.
		mLayoutImg.setOnClickListener(SecondaryListeners.getGalleryAndCameraListener(this,true));
		mLayoutFace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden before the emoticon panel is toggled, so the two do not
				// show at the same time.
				UIUtil.hideSoftInput(ChatActivity.this);
				if (mLayoutEmoticonContainer.getVisibility() == View.VISIBLE) {
					mLayoutEmoticonContainer.setVisibility(View.GONE);
				} else {
					mLayoutEmoticonContainer.setVisibility(View.VISIBLE);
				}

			}
		});
		mLayoutCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendCardMessage();
			}
		});

	}

	private void initFace(){
		mEmoticonViewpager          = (ViewPager) findViewById(R.id.vp_emoticon);
		mEmoticonPage1 = findViewById(R.id.emoticon_viewpager_page1);
		mEmoticonPage2 = findViewById(R.id.emoticon_viewpager_page2);
		mLayoutEmoticonContainer = (LinearLayout) findViewById(R.id.layout_emoticon);
		initEmotIconData();
	}

	private void initEmotIconData() {
		// Loads 16 emoticon resource names for the first page.
		reslist = EmoticonUtils.getExpressionRes(16);
		List<View> views = new ArrayList<View>();
		// Builds two pages. getGridChildView adds emoticons only for page 1, so page 2 holds just
		// the delete cell.
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		mEmoticonViewpager.setAdapter(new EmoticonViewPagerAdapter(views));
		mEmoticonViewpager
		.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the two page indicators in step with the current page, with exactly one of
				// them selected.
				switch (position) {
				case 0:
					mEmoticonPage1.setSelected(true);
					mEmoticonPage2.setSelected(false);
					break;
				case 1:
					mEmoticonPage2.setSelected(true);
					mEmoticonPage1.setSelected(false);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Matches the indicators to the pager's starting page, which is 0.
		mEmoticonPage1.setSelected(true);
		mEmoticonPage2.setSelected(false);
	}

	/**
	 * 得到表情图标
	 */
	private View getGridChildView(int page) {
		// Page 1 shows reslist items 0 to 15 plus the delete cell, 17 cells in all. Any other page
		// shows only the delete cell.
		View view = View.inflate(this,
				R.layout.chat_emoticon_gradview, null);
		EnlargedGridView gv = (EnlargedGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (page == 1) {
			List<String> list1 = reslist.subList(0, 16);
			list.addAll(list1);
		}
		list.add("delete_expression");// 添加一个删除图标
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1,
				list);
		gv.setAdapter(expressionAdapter);

		// 表情点击事件
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cell's resource name decides the action. Emoticon names are inserted, and
				// the delete cell removes text before the cursor.
				String filename = expressionAdapter.getItem(position);
				try {

					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆EmoticonUtils这个类
						Class<?> clz = Class.forName("cn.elnebex.lebronjiang.mivavex.utils.EmoticonUtils");
						// Reads the public static field named after the resource from
						// EmoticonUtils. Its String value is turned into display text by
						// getEmoticonText and inserted at the cursor.
						Field field = clz.getField(filename);
						int start = mEdtMsg.getSelectionStart();
						mEdtMsg.getEditableText().insert(start, EmoticonUtils.getEmoticonText(ChatActivity.this,(String) field.get(null),-1));
					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(mEdtMsg.getText())) {

							// Deletion looks back from the cursor to the last "[". Example: with
							// text "ab[xy]" and the cursor at 6, lastIndex is 2. If "[xy]" is a
							// known key, positions 2 to 6 are removed, leaving "ab"; otherwise
							// only the last character is removed, leaving "ab[xy".
							int selectedStart = mEdtMsg.getSelectionStart();
							// At cursor position 0 there is nothing before the cursor, so nothing
							// is removed.
							if (selectedStart > 0) {
								String body = mEdtMsg.getText().toString()
										.substring(0, selectedStart);
								int lastIndex = body.lastIndexOf("[");// 获取最后一个表情的位置
								if (lastIndex != -1) {
									CharSequence cs = body.substring(lastIndex,
											selectedStart);
									if (EmoticonUtils.containsKey(cs.toString()))
										mEdtMsg.getEditableText().delete(lastIndex,
												selectedStart);
									else
										mEdtMsg.getEditableText().delete(
												selectedStart - 1, selectedStart);
								} else {
									mEdtMsg.getEditableText().delete(
											selectedStart - 1, selectedStart);
								}
							}
						}
					}
				} catch (Exception e) {
					// Any reflection or edit exception is printed, and the input is left
					// unchanged.
					e.printStackTrace();
				}

			}
		});
		return view;
	}
  
	private void initData(){
		Intent intent = getIntent();
		// A group card turns the chat into group mode whatever "isgroup" said.
		boolean groupRemote = intent.getBooleanExtra("isgroupremote", false);
		Log.d("devlog109", " aaa " + groupRemote);
		// 如果是群组名片消息, 则设置为群
		if(groupRemote) isGroup = true;
		// 判断当前是不是群聊
		if(isGroup){
			// 获取这个对话的数据
			Bundle bundle = intent.getExtras();
			if(bundle!=null){
				// In group mode the conversation from the extras is only logged and is not
				// attached.
				Conversation conversationTmp = (Conversation) 
						bundle.getSerializable("cn.elnebex.lebronjiang.mivavex.activity.msg.Conversation");
				Log.d("devlog108"," conversationTmp "+conversationTmp);
			}
			if(groupRemote){//群名片，此时targetID为群的ID
				String targetIdTmp = intent.getStringExtra("cn.elnebex.lebronjiang.mivavex.activity.msg.targetId");
				// For a group card the target id extra holds the group id as text and is parsed as
				// a long.
				groupId = Long.parseLong(targetIdTmp);
				Log.d("devlog109"," groupId "+groupId);
			}
			// Asynchronous. The title and conversation are set only when the status is 0 and the
			// info is non-null. createConversation's group path ignores the targetId argument.
			JMessageClient.getGroupInfo(groupId, new GetGroupInfoCallback() {
				@Override
				public void gotResult(int status, String desc, GroupInfo groupInfo) {
					if (status == 0 ){
						ChatActivity.this.groupInfo =  groupInfo;
						if(groupInfo !=null){
							WidgetUtils.setText(view, R.id.txt_title, groupInfo.getGroupName());
							createConversation(targetId);
						}
					}
				}
			});
		} else {
			// 获取需要的数据
			String targetIdTmp = intent.getStringExtra("cn.elnebex.lebronjiang.mivavex.activity.msg.targetId");
			// In a single chat a conversation passed in the extras is attached directly, and
			// createConversation then reuses it.
			Conversation conversationTmp = (Conversation) 
					intent.getExtras().getSerializable("cn.elnebex.lebronjiang.mivavex.activity.msg.Conversation");
			Log.d("devlog108","AAA  conversationTmp "+conversationTmp);
			if(conversationTmp!=null)
				mConversation = conversationTmp;
			// 设置目标账号
			if(TextUtils.isEmpty(targetId))
				targetId = targetIdTmp;
			// 获取用户信息, 创建一个新的会话
			JMessageClient.getUserInfo(targetId, new GetUserInfoCallback() {
				@Override
				public void gotResult(int status, String desc, UserInfo userInfo) {
					if (status == 0 ){
						ChatActivity.this.targetIMUserInfo = userInfo;
						if(targetIMUserInfo !=null){
							WidgetUtils.setText(view, R.id.txt_title, targetIMUserInfo.getNickname());
							createConversation(targetId);
						}
					}
				}
			});
		}
		// The header is built last, after isGroup has been settled for a group card.
		initTop(); 
	}

	// 得到会话
	private void createConversation(String targetId) {
		// Single chat order: the conversation already attached, then the stored conversation for
		// the target, then a newly created one.
		if (!isGroup) { //单聊
			if (mConversation == null){
				mConversation = JMessageClient.getSingleConversation(targetId);
			}
			if(mConversation==null){
				mConversation = Conversation.createSingleConversation(targetId);
			}
		}else {
			Log.d("devlog108"," groupId "+groupId);
			//群组
			if (mConversation == null) {
				// A group uses its stored conversation if there is one, and otherwise a new one.
				mConversation = JMessageClient.getGroupConversation(groupId);
				if(mConversation ==null)
				  mConversation = Conversation.createGroupConversation(groupId);
			}
			// The member count comes from the conversation's target info and is appended to the
			// title by refreshTitle.
			GroupInfo groupInfo = (GroupInfo) mConversation.getTargetInfo();
			List<UserInfo> memberInfoList = groupInfo.getGroupMembers();
			refreshTitle("("+memberInfoList.size()+")");
		}

		// 设置ui
		mChatAdapter = new ChatMsgAdapter(this, mListMsg,targetUserInfo);
		mListView.setAdapter(mChatAdapter);
		postMessage(UPDATE, null);
	}

	// 刷新用户数据
	private void notifyChange(){
		// A conversation from the intent is set before createConversation makes the adapter and
		// posts its own UPDATE, so an UPDATE from before that (onResume) is skipped.
		if(mConversation!=null && mChatAdapter!=null){
			// Each reload replaces the whole list with every message of the conversation, so
			// repeated UPDATEs do not duplicate items.
			mListMsg = mConversation.getAllMessage();
			if(mListMsg != null){
				mChatAdapter.setItems(mListMsg); //覆盖式，而非叠加式
			}else {
				// When there is no message list, the stored conversation is deleted and a fresh
				// one is created, then loaded, so the adapter gets that conversation's list.
				if(isGroup){// 群
					JMessageClient.deleteGroupConversation(groupId);//清除对话记录
					mConversation = Conversation.createGroupConversation(groupId);
				}else {
					JMessageClient.deleteSingleConversation(targetId);//清除对话记录
					mConversation = Conversation.createSingleConversation(targetId);//重新创建对话窗口
				}
				mListMsg = mConversation.getAllMessage();
				mChatAdapter.setItems(mListMsg);
			}
		} else {
			DebugLog.v("mConversation is null");
		}
		// Posted so that it runs after the list has handled the new items. It runs even when the
		// reload was skipped.
		mListView.post(new Runnable() {
			@Override 
			public void run() {
				mListView.setSelection(mListView.getBottom());
			}
		});
	}

	// 会接收到所有JPUSH发过来的消息,需要通过判断来过滤出在本聊天窗口需要显示的消息
	public void onEvent(MessageEvent event) {
		// Called for each incoming message event after registration in onCreate. It does not check
		// which conversation the message belongs to.
		DebugLog.v("Jpush onEvent");
		cn.jpush.im.android.api.model.Message msg = event.getMessage();
		DebugLog.v("type:" + msg.getContentType());
		Log.d("devlog108"," msg ContetntType "+msg.getContentType());
		// Text, image and custom messages queue a reload. Voice messages and event notifications
		// only read their content and queue nothing.
		switch(msg.getContentType()){
		// 针对文本消息
		case text:
			TextContent textContent = (TextContent) msg.getContent();
			textContent.getText();
			DebugLog.v("textContent:" + textContent.getText());
			postMessage(UPDATE, null);
			break;
			// 针对图片消息
		case image:
			DebugLog.v("img message");
			ImageContent imageContent = (ImageContent) msg.getContent();
			// 获取图片本地文件
			imageContent.getLocalPath();
			imageContent.getLocalThumbnailPath();
			postMessage(UPDATE, null);
			break;
			// 针对语音消息
		case voice:
			VoiceContent voiceContent = (VoiceContent) msg.getContent();
			// 获取语音本地文件
			voiceContent.getLocalPath();
			voiceContent.getDuration();
			break;

		case custom:

			DebugLog.v("CustomContent");
			CustomContent customContent = (CustomContent) msg.getContent();
			customContent.getStringValue("username");
			customContent.getStringValue("rpid");
			customContent.getStringValue("custom_string");

			postMessage(UPDATE, null);

			break;

			// 针对事件消息
		case eventNotification:
			EventNotificationContent eventNotificationContent = (EventNotificationContent) msg.getContent();
			switch(eventNotificationContent.getEventNotificationType()){ 
			case group_member_added: 
				//群成员加群事件
				break;
			case group_member_removed:
				//群成员被踢事件
				break;
			case group_member_exit:
				//群成员退群事件
				break;
			case group_info_updated:
				//群信息变更事件
				break;
				default:
					break;
			}
			break; 
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {


		// Only a successful result for GALLERY_CAMERA_REQUEST is handled. Its "path" extra becomes
		// portrait_path and is sent at once.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

			case MainApplication.GALLERY_CAMERA_REQUEST://获取的图片
				portrait_path = data.getStringExtra("path"); //缩略图
				DebugLog.v("portrait_path:" + portrait_path);
				// 可以执行某些图片操作
				sendImgMessage();
				break;  
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false lets the Handler pass each message on to the uiHandler override of
		// handleMessage.
		return false;
	}
}
