/*
 * Shows a system-message chat screen backed by the JMessageClient single-conversation API.
 * onCreate builds the views and then calls initData, which asks the server for the system-message
 * payload, shows its banner image and, when "ret" is 0, takes the conversation id from it and
 * opens that conversation. Incoming IM events, send completions and conversation setup all post
 * UPDATE to uiHandler, whose notifyChange reloads every message into ChatMsgAdapter on the main
 * thread. The bottom bar switches between a shortcut panel and an input panel that can send text,
 * emoticons, a gallery or camera image, or the user's own card as a custom message.
 */
package cn.elnebex.lebronjiang.mivavex.activity.msg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.activity.msg.adapter.ChatMsgAdapter;
import cn.elnebex.lebronjiang.mivavex.activity.msg.adapter.EmoticonViewPagerAdapter;
import cn.elnebex.lebronjiang.mivavex.activity.msg.adapter.ExpressionAdapter;
import cn.elnebex.lebronjiang.mivavex.hailong.view.EnlargedGridView;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.LinkContentActivity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.base.DebugLog;
import cn.elnebex.lebronjiang.mivavex.bean.UserInfoBean;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.hailong.EnlargedListView;
import cn.elnebex.lebronjiang.mivavex.hailong.SystemMessageBean;
import cn.elnebex.lebronjiang.mivavex.hailong.SystemMessageSubBean;
import cn.elnebex.lebronjiang.mivavex.hailong.SystemRecentEventsActivity;
import cn.elnebex.lebronjiang.mivavex.net.ImageDownloaderNew;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.EmoticonUtils;
import cn.elnebex.lebronjiang.mivavex.utils.ReadUtils;
import cn.elnebex.lebronjiang.mivavex.utils.ToastUtils;
import cn.elnebex.lebronjiang.mivavex.utils.UIUtil;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageSystemActivity extends Activity implements Handler.Callback {

	/**
	 * Message code that uiHandler turns into a notifyChange refresh; postMessage is the only
	 * sender in this class.
	 */
	private static final int UPDATE = 10000;

	private ChatMsgAdapter mChatAdapter;
	/**
	 * Starts as an empty list so an adapter can be built before the conversation loads;
	 * notifyChange later replaces it with the conversation's own list.
	 */
	private List<cn.jpush.im.android.api.model.Message> mListMsg = new ArrayList<cn.jpush.im.android.api.model.Message>();
	private Conversation mConversation;

	LinearLayout bottomPanelUp;
	LinearLayout bottomPanelDown;
	private ImageView btnKeyboardDown;
	RelativeLayout topPanel;
	TextView txtAboutus;

	private EditText mEdtMsg;
	private LinearLayout mLayoutEmoticonContainer;
	private LinearLayout mLayoutImg;
	private LinearLayout mLayoutFace;
	private LinearLayout mLayoutCard;
	private LinearLayout mLayoutSend;
	private TableLayout mLayoutMessageMenu;
	private ImageView mBtnAdd;
	private ViewPager mEmoticonViewpager;
	private View mEmoticonPage1;
	private View mEmoticonPage2;
	private List<String> reslist;

	private InputMethodManager mImm;
	private UserInfo targetIMUserInfo;// im库的用户信息
	private UserInfoBean targetUserInfo;

	EnlargedListView system_chat_list;
	TextView txtMsg1;
	TextView txtMsg2;
	ScrollView scrollView;

	/**
	 * Empty until the server response in initData supplies the message id; onResume uses the empty
	 * check to avoid entering a conversation too early.
	 */
	private String targetId = "";
	/**
	 * Image path returned by the gallery or camera screen and read by sendImgMessage.
	 */
	private String portrait_path = "";
	/**
	 * Window decor view, set in initViews; WidgetUtils.setText finds the title through it, and the
	 * popup anchors to it.
	 */
	View view;

	private ImageView system_message_ad;
	/**
	 * Stays null until the network response arrives, so the recent-activities button does nothing
	 * before then.
	 */
	private SystemMessageBean systemMessageBean;
	PopupWindow popupAboutus;

	private Context mContext;

	/**
	 * Bound to the looper of the thread that constructs the activity, so callbacks from the IM
	 * library can route list refreshes here. Android passes each message to the Callback (this
	 * activity) first, and because that callback returns false, the override below also runs.
	 */
	private Handler uiHandler = new Handler(this) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:
				notifyChange();
				break;
			}
		}
	};

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false leaves every message to the anonymous Handler's handleMessage.
		return false;
	}

	/**
	 * Safe to call from any thread, because the message is queued and handled on uiHandler's
	 * looper.
	 */
	protected final void postMessage(int what, Object object) {
		Message.obtain(uiHandler, what, object).sendToTarget();
	}

	/**
	 * Rebuilds the list from the conversation's full message history rather than appending single
	 * messages. If getAllMessage returns null, the local conversation is deleted and recreated
	 * under the same targetId, and then reloaded.
	 */
	private void notifyChange() {
		if (mConversation != null) {
			mListMsg = mConversation.getAllMessage();
			if (null != mListMsg) {
				mChatAdapter.setItems(mListMsg);
			} else {
				JMessageClient.deleteSingleConversation(targetId);
				mConversation = Conversation.createSingleConversation(targetId);
				mListMsg = mConversation.getAllMessage();
				mChatAdapter.setItems(mListMsg);
			}
		} else {
			DebugLog.v("mConversation is null");
		}
		// Posted to the list so the scroll runs after the adapter change has been queued for
		// layout.
		system_chat_list.post(new Runnable() {
			@Override
			public void run() {
				system_chat_list.setSelection(system_chat_list.getBottom());
			}
		});

	}

	/**
	 * The title is first set to a fixed placeholder and later replaced with the target's IM
	 * nickname when getUserInfo succeeds.
	 */
	private void initData() {
		Log.d("msgsys", " initData");
		WidgetUtils.setText(view, R.id.txt_title, "品将");
		NetworkInteraction networkInteraction = new NetworkInteraction();
		networkInteraction.setURl("msget.message.systemmsg");
		networkInteraction.sendGetRequest(new NetworkCallback<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The body is parsed twice: once as a raw JSONObject so that "ret" can be read,
				// and once into SystemMessageBean for the fields.
				JSONObject jObj = JSON.parseObject(responseInfo.result);
				systemMessageBean = JSON.parseObject(responseInfo.result, SystemMessageBean.class);
				
				// The banner is downloaded whatever "ret" is. Its click handler is attached only
				// after the bitmap arrives, so tapping it earlier does nothing.
				ImageDownloaderNew.downloadImage(systemMessageBean.getImage(), new ImageDownloaderNew.onImageLoaderListener(){

					@Override
					public void onImageLoader(Bitmap bitmap) {
						system_message_ad.setImageBitmap(bitmap);
						
						system_message_ad.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(MessageSystemActivity.this, SystemRecentEventsActivity.class);
								intent.putExtra("url", systemMessageBean.getLink());
								startActivity(intent);
							}
							
						});
					}
					
				}, false);
				if(jObj.getIntValue("ret") == 0){
					
					
					targetId = systemMessageBean.getMsgid();
					// Tells the IM library this conversation is open. onResume repeats the call
					// once targetId is known.
					JMessageClient.enterSingleConversaion(targetId);
					JMessageClient.getUserInfo(targetId, new GetUserInfoCallback() {

						@Override
						public void gotResult(int status, String desc, UserInfo userInfo) {
							Log.d("msgsys", " status " + status);
							// createConversation runs even when the lookup fails, so the chat list
							// is set up regardless of status. On success it runs a second time;
							// mConversation is then already set, so only a new adapter is built
							// and another refresh is posted.
							createConversation(targetId);
							if (status == 0) {
								targetIMUserInfo = userInfo;
								if (null != targetIMUserInfo) {
									WidgetUtils.setText(view, R.id.txt_title, targetIMUserInfo.getNickname());
									createConversation(targetId);
								}
							}
						}
					});
					
				}
				Log.d("msgsys", " targetId " + targetId);
			}
			
		});
		
	}

	/**
	 * Reuses an existing conversation and creates one only when the library has none for targetId.
	 * A new ChatMsgAdapter is attached on every call, so callers must not rely on keeping an older
	 * adapter instance.
	 */
	private void createConversation(String targetId) {
		if (mConversation == null) {
			mConversation = JMessageClient.getSingleConversation(targetId);
			if (mConversation == null) {
				mConversation = Conversation.createSingleConversation(targetId);
			}
		}

		mChatAdapter = new ChatMsgAdapter(MessageSystemActivity.this, mListMsg, targetUserInfo);
		system_chat_list.setAdapter(mChatAdapter);

		postMessage(UPDATE, null);
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with GALLERY_CAMERA_REQUEST is acted on. The "path" extra goes straight
		// to sendImgMessage, which ignores an empty path.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case MainApplication.GALLERY_CAMERA_REQUEST://图片返回
				portrait_path = data.getStringExtra("path");
				DebugLog.v("portrait_path:" + portrait_path);
				sendImgMessage();
			}
			break;
		}

	}

	/**
	 * Must run before the emoticon button or sendMsgSuccess touches mLayoutEmoticonContainer.
	 */
	private void initFace() {

		mEmoticonViewpager = (ViewPager) findViewById(R.id.vp_emoticon);
		mEmoticonPage1 = findViewById(R.id.emoticon_viewpager_page1);
		mEmoticonPage2 = findViewById(R.id.emoticon_viewpager_page2);
		mLayoutEmoticonContainer = (LinearLayout) findViewById(R.id.layout_emoticon);
		initEmotIconData();
	}

	/** 设置表情数据 **/
	private void initEmotIconData() {
		// getGridChildView later takes entries 0 to 15 of this list, so it must hold at least 16
		// entries or subList throws.
		reslist = EmoticonUtils.getExpressionRes(16);
		List<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		mEmoticonViewpager.setAdapter(new EmoticonViewPagerAdapter(views));
		// 监听viewpager
		mEmoticonViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Keeps the two page-indicator dots in step with the visible page. Positions other
				// than 0 and 1 are ignored, because only two pages are added.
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
		// The page listener fires only on a change, so the initial page 0 state is set by hand.
		mEmoticonPage1.setSelected(true);
		mEmoticonPage2.setSelected(false);
	}

	/**
	 * Page 1 gets the first 16 expression names plus a trailing delete key. Any other page gets
	 * only the delete key.
	 */
	private View getGridChildView(int page) {
		View view = View.inflate(this, R.layout.chat_emoticon_gradview, null);
		EnlargedGridView gv = (EnlargedGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (page == 1) {
			List<String> list1 = reslist.subList(0, 16);
			list.addAll(list1);
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					if (filename != "delete_expression") { // 不是删除键，显示表情

						// Each grid item is the name of a public static field on EmoticonUtils.
						// Its value is read by reflection, turned into emoticon text and inserted
						// at the cursor. A name with no matching field throws, and the catch below
						// swallows it.
						Class clz = Class.forName("cn.elnebex.lebronjiang.mivavex.utils.EmoticonUtils");
						Field field = clz.getField(filename);
						int selectionStart = mEdtMsg.getSelectionStart();
						mEdtMsg.getEditableText().insert(selectionStart,
								EmoticonUtils.getEmoticonText(MessageSystemActivity.this, (String) field.get(null), -1));

					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(mEdtMsg.getText())) {

							int selectionStart = mEdtMsg.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								// Deletion looks only at the text before the cursor. For "ab[xy]"
								// with the cursor at 6, lastIndex is 2: if "[xy]" is a known
								// emoticon key, characters 2 to 6 are removed; otherwise only the
								// "]" is removed.
								String body = mEdtMsg.getText().toString().substring(0, selectionStart);

								int lastIndex = body.lastIndexOf("[");// 获取最后一个表情的位置
								if (lastIndex != -1) {
									CharSequence cs = body.substring(lastIndex, selectionStart);
									if (EmoticonUtils.containsKey(cs.toString()))
										mEdtMsg.getEditableText().delete(lastIndex, selectionStart);
									else
										mEdtMsg.getEditableText().delete(selectionStart - 1, selectionStart);
								} else {
									// With no "[" before the cursor, one character is removed. The
									// selectionStart > 0 check keeps this from deleting at index
									// -1.
									mEdtMsg.getEditableText().delete(selectionStart - 1, selectionStart);
								}

							}
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		return view;
	}

	protected void onResume() {
		// The first entry happens in initData after the network reply, so here the conversation is
		// re-entered only once targetId is known.
		if (!TextUtils.isEmpty(targetId)) {
			JMessageClient.enterSingleConversaion(targetId);
		}
		super.onResume();
	}

	protected void onDestroy() {
		// Pairs with registerEventReceiver in onCreate, so onEvent stops arriving after the
		// activity is gone.
		JMessageClient.unRegisterEventReceiver(this);// 注销聊天界面的eventbus
		JMessageClient.exitConversaion();
		super.onDestroy();
	}

	/**
	 * Called by the IM library for each incoming message event, possibly off the main thread,
	 * which is why refreshes go through postMessage. Text, image and custom messages trigger a
	 * full list reload; voice and event-notification messages are only unpacked and do not post
	 * UPDATE.
	 */
	public void onEvent(MessageEvent event) {
		DebugLog.v("Jpush onEvent");
		cn.jpush.im.android.api.model.Message msg = event.getMessage();
		DebugLog.v("type:" + msg.getContentType());
		switch (msg.getContentType()) {
		case text:
			// 处理文字消息
			TextContent textContent = (TextContent) msg.getContent();
			String content = textContent.getText();
			DebugLog.v("textContent:" + textContent.getText());
			postMessage(UPDATE, null);
			break;
		case image:
			// 处理图片消息
			DebugLog.v("img message");
			ImageContent imageContent = (ImageContent) msg.getContent();
			String imgLocalPath = imageContent.getLocalPath();
			String imgThumbPath = imageContent.getLocalThumbnailPath();
			postMessage(UPDATE, null);
			break;
		case voice:
			// 处理语音消息
			VoiceContent voiceContent = (VoiceContent) msg.getContent();
			String voiceLocalPath = voiceContent.getLocalPath();
			int duration = voiceContent.getDuration();

			break;
		case custom:
			// 处理自定义消息
			DebugLog.v("CustomContent");
			CustomContent customContent = (CustomContent) msg.getContent();
			// These keys match the map built in sendCardMessage, plus "custom_string".
			String username = customContent.getStringValue("username");
			String rpid = customContent.getStringValue("rpid");
			String customString = customContent.getStringValue("custom_string");
			postMessage(UPDATE, null);
			break;
		case eventNotification:
			// 处理事件提醒消息
			EventNotificationContent eventNotificationContent = (EventNotificationContent) msg.getContent();
			switch (eventNotificationContent.getEventNotificationType()) {
			default:
				break;
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_system);
		// Registers this activity as an IM event receiver, so onEvent starts receiving message
		// events.
		JMessageClient.registerEventReceiver(this);
		// Order matters: initBottomDown must run before initViews, which reads bottomPanelDown.
		// initFace must run before anything shows the emoticon container, and initViews must run
		// before initData, which uses view, system_message_ad and system_chat_list.
		initTop();
		initBottomUp();
		initBottomDown();
		initFace();
		initViews();

		initData();
	}

	private void initTop() {
		topPanel = (RelativeLayout) findViewById(R.id.top_panel);

		LayoutInflater layoutInflater = getLayoutInflater();
		LinearLayout back = (LinearLayout) layoutInflater.inflate(R.layout.top_left_back, null);
		LinearLayout title = (LinearLayout) layoutInflater.inflate(R.layout.top_medium_title, null);
		LinearLayout setting = (LinearLayout) layoutInflater.inflate(R.layout.top_right_setting, null);

		((LinearLayout) topPanel.findViewById(R.id.top_panel_left)).addView(back);
		((LinearLayout) topPanel.findViewById(R.id.top_panel_medium)).addView(title);
		((LinearLayout) topPanel.findViewById(R.id.top_panel_right)).addView(setting);

		// Only the back slot gets a working listener; the right-hand settings slot is given a null
		// listener.
		findViewById(R.id.top_panel_left).setOnClickListener(SecondaryListeners.getBackListener(this));
		findViewById(R.id.top_panel_right).setOnClickListener(null);
	}

	private void initBottomUp() {
		// The shortcut panel starts visible and the input panel starts invisible. The two keyboard
		// buttons swap these states, so exactly one panel is visible at a time.
		bottomPanelUp = (LinearLayout) findViewById(R.id.bottom_panel_up);
		bottomPanelUp.setVisibility(View.VISIBLE);
		ImageView btnKeyboard = (ImageView) bottomPanelUp.findViewById(R.id.btn_keyboard_up);
		TextView txtRecent = (TextView) bottomPanelUp.findViewById(R.id.txt_recent_activities);

		btnKeyboard.setOnClickListener(new View.OnClickListener() { // 按键盘按钮
					public void onClick(View view) {
						bottomPanelUp.setVisibility(View.INVISIBLE);
						bottomPanelDown.setVisibility(View.VISIBLE);
					}
				});

		txtRecent.setOnClickListener(new View.OnClickListener() { // 按最近活动按钮

					@Override
					public void onClick(View v) {
						// Opens the first sub-message link. With an empty or missing submsg list a
						// toast is shown instead, and before the server reply nothing happens.
						if(systemMessageBean != null ){
							Intent intent = new Intent(MessageSystemActivity.this, SystemRecentEventsActivity.class);
							if(systemMessageBean.getSubmsg() != null && systemMessageBean.getSubmsg().size() > 0){
								intent.putExtra("url", systemMessageBean.getSubmsg().get(0).getSublink());
								
								MessageSystemActivity.this.startActivity(intent);
							}else{
								ToastUtils.show(MessageSystemActivity.this, "近期没有活动");
							}
							
						}
					}
		});
		
	}

	private void initBottomDown() {
		bottomPanelDown = (LinearLayout) findViewById(R.id.bottom_panel_down);
		// INVISIBLE rather than GONE keeps the input panel's space in the layout while it is
		// hidden.
		bottomPanelDown.setVisibility(View.INVISIBLE);
		btnKeyboardDown = (ImageView) bottomPanelDown.findViewById(R.id.btn_keyboard_down);
		btnKeyboardDown.setVisibility(View.VISIBLE);

		// 点击键盘回到默认状态
		btnKeyboardDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				bottomPanelDown.setVisibility(View.INVISIBLE);
				bottomPanelUp.setVisibility(View.VISIBLE);
			}
		});
	}

	private void initViews() {
		view = getWindow().getDecorView();
		system_message_ad = (ImageView) findViewById(R.id.system_message_ad);
		scrollView = (ScrollView) findViewById(R.id.scroll);
		
		system_chat_list = (EnlargedListView) findViewById(R.id.system_chat_list);

		// The input and send views live in the lower panel, so bottomPanelDown must already be
		// assigned.
		mEdtMsg = (EditText) bottomPanelDown.findViewById(R.id.input_msg);
		mLayoutSend = (LinearLayout) bottomPanelDown.findViewById(R.id.btn_send);
		mLayoutSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendTextMessage();
			}
		});

		// 底部菜单监听
		mLayoutMessageMenu = (TableLayout) findViewById(R.id.more_menu_tl);
		mBtnAdd = (ImageView) findViewById(R.id.btn_add);
		mBtnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the extra menu between VISIBLE and GONE on each tap.
				if (mLayoutMessageMenu.getVisibility() == View.VISIBLE) {
					mLayoutMessageMenu.setVisibility(View.GONE);
				} else {
					mLayoutMessageMenu.setVisibility(View.VISIBLE);
				}
			}
		});
		
		mLayoutImg = (LinearLayout) findViewById(R.id.ll_img);
		mLayoutFace = (LinearLayout) findViewById(R.id.ll_face);
		mLayoutCard = (LinearLayout) findViewById(R.id.ll_card);
		// The gallery and camera listener returns its result through onActivityResult with
		// GALLERY_CAMERA_REQUEST.
		mLayoutImg.setOnClickListener(SecondaryListeners.getGalleryAndCameraListener(this,true));

		mLayoutFace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The soft keyboard is hidden before toggling, so the keyboard and emoticon grid
				// are not both shown.
				UIUtil.hideSoftInput(MessageSystemActivity.this);
				if (mLayoutEmoticonContainer.getVisibility() == View.VISIBLE)
					mLayoutEmoticonContainer.setVisibility(View.GONE);
				else
					mLayoutEmoticonContainer.setVisibility(View.VISIBLE);
			}
		});

		mLayoutCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendCardMessage();

			}
		});

		
		txtMsg1 = (TextView)findViewById(R.id.txt_msg_1);
		txtMsg2 = (TextView)findViewById(R.id.txt_msg_2);
		txtAboutus = (TextView)findViewById(R.id.txt_about_us);
		
		txtMsg1.setOnClickListener(SecondaryListeners.getSecondaryListener(this, LinkContentActivity.class));
		txtMsg2.setOnClickListener(SecondaryListeners.getSecondaryListener(this, LinkContentActivity.class));
		txtAboutus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MessageSystemActivity.this.aboutUs();
			}
		});
	}

	/**
	 * 发文字消息
	 * */
	private void sendTextMessage() {
		try {
			DebugLog.v("mBtnSend click");
			String msgContent = mEdtMsg.getText().toString();
			DebugLog.v("msgContent:" + msgContent);
			// Empty input only shows a toast. Whitespace-only text is not empty for
			// TextUtils.isEmpty, so it is still sent.
			if (TextUtils.isEmpty(msgContent)) {
				Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				Log.d("msgsys", " mConversation " + mConversation);
				// Before initData has created the conversation, a tap here silently does nothing.
				if (mConversation != null) {
					TextContent textContent = new TextContent(msgContent);
					final cn.jpush.im.android.api.model.Message msg = mConversation.createSendMessage(textContent);
					DebugLog.v("createSendMessage");
					msg.setOnSendCompleteCallback(new BasicCallback() {
						@Override
						public void gotResult(int responseCode, String responseMessage) {
						}
					});

					JMessageClient.sendMessage(msg);
					// Called right after sendMessage, before the send completes, so the list
					// refresh and input clearing do not wait for the server.
					sendMsgSuccess();
				}
			}
		} catch (Exception e) {
			DebugLog.v(e.toString());
		}
	}

	/**
	 * 发图片消息
	 * */
	private void sendImgMessage() {
		DebugLog.v("mBtnSend click");

		// Requires both a conversation and a non-empty path. A missing file surfaces as
		// FileNotFoundException from createSendImageMessage and is only printed.
		if (mConversation != null && !TextUtils.isEmpty(portrait_path)) {
			final File file = new File(portrait_path);
			try {
				final cn.jpush.im.android.api.model.Message msg = mConversation.createSendImageMessage(file);

				msg.setOnSendCompleteCallback(new BasicCallback() {
					@Override
					public void gotResult(int responseCode, String responseMessage) {
						// Image sends refresh twice: once immediately through sendMsgSuccess and
						// again on completion, so the final send state shows up.
						postMessage(UPDATE, null);
					}
				});

				JMessageClient.sendMessage(msg);
				sendMsgSuccess();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据targetId发送自己的名片
	 * */
	private void sendCardMessage() {
		// A logged-out user is sent to the login prompt and no card is built.
		if (GlobalParams.me == null) {
			CommonMethods.promptLogin(this);
		} else {
			if (mConversation != null) {
				try {
					// The card carries only the username and rpid of GlobalParams.me, under the
					// same keys onEvent reads from custom messages.
					Map<String, String> customMessage = new HashMap<String, String>();
					String username = GlobalParams.me.getUsername();
					String rpid = GlobalParams.me.getRpid();
					DebugLog.v("rpid:" + rpid);
					customMessage.put("username", username);
					customMessage.put("rpid", rpid);
					final cn.jpush.im.android.api.model.Message msg = mConversation.createSendCustomMessage(customMessage);
					msg.setOnSendCompleteCallback(new BasicCallback() {
						@Override
						public void gotResult(int responseCode, String responseMessage) {
						}
					});
					JMessageClient.sendMessage(msg);
					sendMsgSuccess();
				} catch (Exception e) {
					DebugLog.v(e.toString());
				}
			}
		}

	}

	/**
	 * Shared cleanup after any send: queues a refresh, clears the input, hides the keyboard and
	 * collapses the emoticon grid.
	 */
	private void sendMsgSuccess() {
		postMessage(UPDATE, null);
		mEdtMsg.setText("");
		UIUtil.hideSoftInput(this);
		if (mLayoutEmoticonContainer.getVisibility() == View.VISIBLE)
			mLayoutEmoticonContainer.setVisibility(View.GONE);
	}

	private void aboutUs() {
		// Opens the same web-content activity used for the banner and recent activities, with a
		// fixed "url" extra.
		Intent intent = new Intent(MessageSystemActivity.this, SystemRecentEventsActivity.class);

		intent.putExtra("url", "https://company.example/about");
		
		
		startActivity(intent);
	}

	private void showPopupAboutus() {
		// The popup and its HTML text from the raw resource are built only on first use and reused
		// afterwards.
		if (null == popupAboutus) {
			LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.popup_aboutus, null);
			InputStream in = getResources().openRawResource(R.raw.txt_aboutus);
			String content = ReadUtils.getStringFromInputStream(in);
			TextView txtContent = (TextView) layout.findViewById(R.id.txt_content);
			txtContent.setText(Html.fromHtml(content));
			popupAboutus = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		}
		popupAboutus.setFocusable(true);
		popupAboutus.setOutsideTouchable(true);
		popupAboutus.setBackgroundDrawable(new ColorDrawable());
		// Dims the window to 0.6 alpha while the popup is open; the dismiss listener restores it
		// to 1.
		WidgetUtils.setWindowBgAlpha(MessageSystemActivity.this, 0.6f);// 设置屏幕透明度

		popupAboutus.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WidgetUtils.setWindowBgAlpha(MessageSystemActivity.this, 1f);// 设置屏幕透明度
			}
		});
		popupAboutus.showAtLocation(view,Gravity.CENTER,0, 0);
	}

}
