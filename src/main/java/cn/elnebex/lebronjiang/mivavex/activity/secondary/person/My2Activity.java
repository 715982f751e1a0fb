package cn.elnebex.lebronjiang.mivavex.activity.secondary.person;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.activity.popup.ShowMorePopupWindow;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.DynamicDetailActivity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.setting.SettingActivity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.setting.SettingConsultantActivity;
import cn.elnebex.lebronjiang.mivavex.bean.CommentItemBean;
import cn.elnebex.lebronjiang.mivavex.bean.DynamicItemBean;
import cn.elnebex.lebronjiang.mivavex.bean.MyInfoBean;
import cn.elnebex.lebronjiang.mivavex.bean.UserBean;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.net.ImageDownloaderNew;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.ImageUtils;
import cn.elnebex.lebronjiang.mivavex.utils.ListUtils;
import cn.elnebex.lebronjiang.mivavex.utils.ToastUtils;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Relies on GlobalParams.me being set before onCreate, since preInit, setInfo, supplementInfo and
 * every request read the current user from it.
 */
public class My2Activity extends Activity {

	/*===================================================*/
	// 消息处理器
	MyHandler handler;

	// 页面中View及Panel
	View view;

	/*===================================================*/
	// 悬浮条或标题栏
	LinearLayout suspBecome; // 成为顾问
	/**
	 * The tab views inside the floating bar carry the same ids as the in-list tabs, so the shared
	 * tab listener handles a click on either copy the same way.
	 */
	RelativeLayout suspComment; // 评论
	RelativeLayout suspDynamic; // 动态
	LinearLayout suspTab; // 评论、动态
	// 顶部标题栏
	RelativeLayout topPanel;

	/*===================================================*/
	// UI组件
	// 刷新ListView
	PullToRefreshListView refreshListView;
	ListView listView;

	/**
	 * Visible from initViews until setConsultants has filled the consultant slots; if the
	 * consultant request never returns ret 0 it stays visible.
	 */
	ImageView imgMask; // 过度使用

	// 顶部标题栏下半部分
	LinearLayout innerBecome; // 成为顾问
	LinearLayout innerTab; // 评论、动态

	// 各栏内View
	LinearLayout consultantsView; // 顾问
	LinearLayout consultants;
	ImageView btnMore;

	RelativeLayout tabComment; // 评论、动态
	RelativeLayout tabDynamic;
	TextView txt_comment_num;
	TextView txt_comment_num_sus;

	// 分享

	LinearLayout btnShare;

	/*===================================================*/
	boolean isConsultant; // 是否是顾问
	static int totalCommentPage;
	static int totalDynamicPage;
	static int currentCommentPage;
	static int currentDynamicPage;

	/**
	 * Also decides which *_MORE message a pull sends and whether an updateAdapter call may touch
	 * list_data; refreshCommentReply and refreshDynamicReply set it to the opposite tab on purpose
	 * so the tab listener's guard lets their performClick through.
	 */
	int current_index; // 0-评论， 1-动态
	ShowMorePopupWindow popupMore; // popupwindow
	List<UserBean> list_consultants = new ArrayList<>(); // 顾问列表
	/**
	 * The adapter's only source; it is overwritten with a copy of the shown tab's list, so it
	 * holds only comments or only dynamics at any one time.
	 */
	List<Object> list_data;
	/**
	 * Comments accumulated across pages, whose last commentid is the paging cursor; comment_data
	 * holds only the page from the latest response.
	 */
	List<CommentItemBean> comment_list_data;
	List<CommentItemBean> comment_data;
	/**
	 * Dynamics accumulated across pages, whose last dynamicid is the paging cursor; dynamic_data
	 * holds only the latest page.
	 */
	List<DynamicItemBean> dynamic_list_data;
	List<DynamicItemBean> dynamic_data;
	BaseAdapter listAdapter; // listView的adapter
	/**
	 * Set true in onResume after DynamicDetailActivity reports a dynamic change; nothing in this
	 * class sets it back to false.
	 */
	public static boolean DYNAMIC_CHANGED = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my2);
		// 预初始化
		preInit();
		// 初始化页面组件
		initTop();
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// current_index is forced to 0 so that the tab listener's "current_index == 0" guard
		// accepts the simulated dynamic-tab click, and the list is cleared so the listener posts
		// DYNAMIC_LOAD instead of redisplaying stale rows. Resetting TAB_DYNAMIC_CHANGE afterwards
		// makes this run once per change.
		if (DynamicDetailActivity.TAB_DYNAMIC_CHANGE) {
			current_index = 0;
			dynamic_list_data.clear();
			tabDynamic.performClick();
			DYNAMIC_CHANGED = true;
			Ta2Activity.DYNAMIC_FRESH = false;
			DynamicDetailActivity.TAB_DYNAMIC_CHANGE = false;
		}
	}

	/*
	 * 预初始化，需在initViews方法前
	 */
	private void preInit() {
		// 初始化view
		view = this.getWindow().getDecorView();
		// 初始化handler
		handler = new MyHandler(My2Activity.this);
		// 给MainApplication设置消息句柄
		((MainApplication) this.getApplication()).setMyHandler(handler);

		// isConsultant is true only when getConsultant() returns 2; it decides whether the become
		// bar is added and which scroll listener and scroll thresholds are used.
		isConsultant = GlobalParams.me.getConsultant() == 2;
		// 悬浮组件，隐藏
		suspBecome = (LinearLayout) view.findViewById(R.id.susp_become);
		// Both floating bars start hidden; only the scroll listener shows them.
		suspBecome.setVisibility(View.GONE);
		suspTab = (LinearLayout) view.findViewById(R.id.susp_tab);
		suspTab.setVisibility(View.GONE);
	}

	/*
	 * 初始化顶部标题栏
	 */
	private void initTop() {
		topPanel = (RelativeLayout) findViewById(R.id.top_panel);
		LayoutInflater inflater = this.getLayoutInflater();
		LinearLayout leftView = (LinearLayout) inflater.inflate(
				R.layout.top_left_back, null);
		LinearLayout mediumView = (LinearLayout) inflater.inflate(
				R.layout.top_medium_title, null);
		LinearLayout rightView = (LinearLayout) inflater.inflate(
				R.layout.top_right_setting, null);
		((LinearLayout) topPanel.findViewById(R.id.top_panel_left))
				.addView(leftView);
		((LinearLayout) topPanel.findViewById(R.id.top_panel_medium))
				.addView(mediumView);
		((LinearLayout) topPanel.findViewById(R.id.top_panel_right))
				.addView(rightView);
		findViewById(R.id.top_panel_left).setOnClickListener(
				SecondaryListeners.getBackListener(this));
		findViewById(R.id.top_panel_right).setOnClickListener(
				SecondaryListeners.getSecondaryListener(this,
						SettingActivity.class));

	}

	/*
	 * 初始化视图
	 */
	private void initViews() {
		// 刷新ListView
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.list);
		// Headers, adapter and scroll positions all go to this inner ListView, while refresh
		// settings stay on the wrapper.
		listView = refreshListView.getRefreshableView();

		// ImageView
		imgMask = (ImageView) view.findViewById(R.id.img_mask);
		imgMask.setVisibility(View.VISIBLE);
		// listview设定
		listView.setSelector(android.R.color.transparent);
		listView.setHeaderDividersEnabled(false);
		refreshListView.setOnScrollListener(getOnScrollListener());
		// 刷新
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载更多...");
		refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载...");
		refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"放开以加载...");
		refreshListView.setOnRefreshListener(getOnRefreshListener());

		// listView中具体view
		// 基本信息
		initInfo();
		// 成为顾问
		if (!isConsultant) {
			initBecome();
		}
		// 顾问列表
		initConsultants();
		// 评论、动态
		initTabs();
	}

	/*
	 * 初始化个人信息
	 */
	private void initInfo() {
		// Inflated with a null parent, so list-specific LayoutParams are set by hand before adding
		// it as a header; the other header builders repeat this pattern.
		LinearLayout header = (LinearLayout) this.getLayoutInflater().inflate(
				R.layout.my_header, null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		header.setLayoutParams(params);
		listView.addHeaderView(header);

		// 分享部分
		btnShare = (LinearLayout) header.findViewById(R.id.btn_share);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With username U and signature S the shared text is "【品将-U】S".
				String share_text = String.format("【品将-%s】%s",
						GlobalParams.me.getUsername(),
						GlobalParams.me.getSignature());
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				intent.putExtra(Intent.EXTRA_TEXT, share_text);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The chooser lets the user pick the receiving app, titled with this activity's
				// title.
				startActivity(Intent.createChooser(intent, getTitle()));
			}
		});

	}

	/*
	 * 初始化"成为顾问"
	 */
	private void initBecome() {
		innerBecome = (LinearLayout) this.getLayoutInflater().inflate(
				R.layout.my_become_bar, null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		innerBecome.setLayoutParams(params);
		listView.addHeaderView(innerBecome);
		// The in-list and floating copies of the button both open SettingConsultantActivity, so
		// the action works whichever copy is on screen.
		innerBecome.findViewById(R.id.txt_become_consultant).setOnClickListener(
				SecondaryListeners.getSecondaryListener(this,
						SettingConsultantActivity.class));

		suspBecome.findViewById(R.id.txt_become_consultant).setOnClickListener(
				SecondaryListeners.getSecondaryListener(this,
						SettingConsultantActivity.class));

	}

	/*
	 * 初始化顾问列表
	 */
	private void initConsultants() {
		consultantsView = (LinearLayout) this.getLayoutInflater().inflate(
				R.layout.my_consultants, null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		consultantsView.setLayoutParams(params);
		listView.addHeaderView(consultantsView);
		// Its children are fixed portrait slots that setConsultants fills by index.
		consultants = (LinearLayout) consultantsView.findViewById(R.id.users);
		btnMore = (ImageView) consultantsView.findViewById(R.id.btn_more);
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupMore();
			}
		});
	}

	/*
	 * 初始化"评论、动态"栏
	 */
	private void initTabs() {
		innerTab = (LinearLayout) this.getLayoutInflater().inflate(
				R.layout.my_tab_bar, null);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		innerTab.setLayoutParams(params);
		listView.addHeaderView(innerTab);
		tabComment = (RelativeLayout) innerTab.findViewById(R.id.tab_comment);
		tabDynamic = (RelativeLayout) innerTab.findViewById(R.id.tab_dynamic);
		suspComment = (RelativeLayout) suspTab.findViewById(R.id.tab_comment);
		suspDynamic = (RelativeLayout) suspTab.findViewById(R.id.tab_dynamic);
		txt_comment_num = (TextView) tabComment
				.findViewById(R.id.txt_comment_num);
		txt_comment_num_sus = (TextView) suspComment
				.findViewById(R.id.txt_comment_num);

		// One listener type serves all four tab views and tells comment from dynamic only by view
		// id, which the floating copies share.
		tabComment.setOnClickListener(getTabOnClickListener());
		tabDynamic.setOnClickListener(getTabOnClickListener());
		suspComment.setOnClickListener(getTabOnClickListener());
		suspDynamic.setOnClickListener(getTabOnClickListener());
		// Starts on the comments tab; the COMMENT_LOAD posted by initData fills it.
		current_index = 0;
		tabComment.setSelected(true);
		suspComment.setSelected(true);
	}

	/*
	 * 初始化数据，包括个人信息settext、设定listadapter
	 */
	private void initData() {
		list_data = new ArrayList<Object>();
		// comment设置
		comment_list_data = new ArrayList<CommentItemBean>();
		// 动态数据
		dynamic_list_data = new ArrayList<DynamicItemBean>();

		// 设置个人信息
		setInfo();
		// 设置顾问列表
		getConsultants();
		// 初始化adapter
		listAdapter = getListAdapter();
		// The adapter is bound while list_data is still empty; rows appear once the first comment
		// response reaches updateAdapter(0).
		listView.setAdapter(listAdapter);

		// 获得数据
		handler.sendEmptyMessage(MainApplication.COMMENT_LOAD);

	}

	/*
	 * 设置个人信息
	 */
	private void setInfo() {
		MyInfoBean me = GlobalParams.me;
		ImageView img_portrait = (ImageView) findViewById(R.id.img_portrait);
		// The header portrait is built from me.getImage() together with the shape drawable through
		// ImageUtils.IntegrateTwoImages.
		img_portrait.setImageBitmap(ImageUtils.IntegrateTwoImages(
				BitmapFactory.decodeResource(getResources(),
						R.drawable.img_portrait_shape_my), me.getImage()));
		// Only non-consultants get the normal frame drawable; consultants keep the frame defined
		// in the layout.
		if (me.getConsultant() != 2)
			WidgetUtils.setImageResource(view, R.id.img_portrait_frame,
					R.drawable.img_portrait_frame_normal_my);

		WidgetUtils.setText(view, R.id.txt_name, me.getUsername());

		// icon_auth
		if (me.getAuthenticated() != 2)
			view.findViewById(R.id.icon_auth).setVisibility(View.GONE);

		WidgetUtils.setText(view, R.id.txt_job, "<" + me.getJob() + ">");
		WidgetUtils.setText(view, R.id.txt_id, "" + me.getRpid());
		WidgetUtils.setText(view, R.id.txt_city, me.getCity());
		WidgetUtils.setText(view, R.id.txt_industry, me.getIndustry());
		WidgetUtils.setText(view, R.id.txt_company, me.getCompany());
		WidgetUtils.setText(view, R.id.txt_rp_value, "" + me.getRpvalue());

		// 星级
		LinearLayout layout_stars = (LinearLayout) view
				.findViewById(R.id.layout_stars);
		// Star views from index starnum on are hidden but keep their space; e.g. starnum 3 with
		// five star views hides indices 3 and 4, and a starnum at or above the child count hides
		// none.
		for (int i = me.getStarnum(); i < layout_stars.getChildCount(); i++) {
			layout_stars.getChildAt(i).setVisibility(View.INVISIBLE);
		}
		// 标签，最多显示5个
		LinearLayout tagsView = (LinearLayout) view.findViewById(R.id.tags);
		String tags = me.getTags();
		String[] tag_array = {};
		if (tags != null && !tags.equals("")) {
			tag_array = tags.split(",");
		}
		// Exactly five tag slots are walked, so the layout must hold at least five children. With
		// tags "a,b" slots 0 and 1 get the icons named icon_tag_a and icon_tag_b and slots 2 to 4
		// are gone; a null or empty string hides all five.
		for (int i = 0; i < 5; i++) {
			if (i < tag_array.length) {
				WidgetUtils.setImageResource(this, tagsView.getChildAt(i),
						"icon_tag_" + tag_array[i]);
			} else // gone
				tagsView.getChildAt(i).setVisibility(View.GONE);
		}
		WidgetUtils.setText(view, R.id.txt_signature, me.getSignature());
	}

	/*
	 * 获得顾问列表
	 */
	private void getConsultants() {
		// Asks for the consultants of the current user by rpid; the result arrives asynchronously
		// and is handled only when ret is 0.
		NetworkInteraction interaction = new NetworkInteraction();
		interaction.setURl("msget.base.consultants");
		interaction.setrequstData("rpid", GlobalParams.me.getRpid());
		interaction.sendGetRequest(new NetworkCallback<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jObj = JSON.parseObject(responseInfo.result);
				LogUtils.e("ret=1---------------------------------------------------"
						+ jObj.toJSONString());
				if (jObj.getIntValue("ret") == 0) {
					// The result is appended, so calling this a second time would list the
					// consultants twice.
					list_consultants.addAll(JSON.parseArray(
							jObj.getString("consultants"), UserBean.class));
					setConsultants();
				}
			}
		});
	}

	/*
	 * 设置顾问
	 */
	private void setConsultants() {
		if (list_consultants == null) {
			ToastUtils.show(this, "顾问列表为空");
		} else {
			List<UserBean> list = list_consultants;
			int num = list.size();
			// At most five slots are filled, so the consultants layout needs at least five
			// children; e.g. eight consultants fill slots 0 to 4, the label shows "（8）", and the
			// rest are reachable through the popup.
			for (int i = 0; i < Math.min(5, num); i++) {
				LinearLayout userView = (LinearLayout) consultants
						.getChildAt(i);
				final ImageView imageView = (ImageView) userView
						.findViewById(R.id.img_portrait);
				final UserBean u = list.get(i);

				// The download finishes later; the callback writes into the captured final
				// imageView of this slot.
				ImageDownloaderNew.downloadImage(u.getPortrait(),
						new ImageDownloaderNew.onImageLoaderListener() {

							@Override
							public void onImageLoader(Bitmap bitmap) {
								imageView
										.setImageBitmap(ImageUtils
												.IntegrateTwoImages(
														BitmapFactory
																.decodeResource(
																		getResources(),
																		R.drawable.img_portrait_shape),
														bitmap));

							}
						});

				if (!u.isConsultant())
					WidgetUtils.setImageResource(userView,
							R.id.img_portrait_frame,
							R.drawable.img_portrait_frame_normal);
				((TextView) userView.findViewById(R.id.txt_name)).setText(u
						.getName());
				// Only filled slots are made visible, so slots beyond the consultant count keep
				// their layout visibility.
				userView.setVisibility(View.VISIBLE);
				// 他人主页
				Bundle bundle = new Bundle();
				bundle.putString("rpid", u.getRpid());
				userView.setOnClickListener(SecondaryListeners
						.getSecondaryListener(this, Ta2Activity.class, bundle));
			}

			WidgetUtils.setText(consultantsView, R.id.txt_consultant_number,
					String.format("（%d）", num));
			// The loading mask is removed only after the consultant header is populated.
			imgMask.setVisibility(View.GONE);
		}
	}

	/*
	 * 显示更多顾问列表 ShowMorePopupWindow
	 */
	private void showPopupMore() {
		// A new popup is built on every tap and gets the whole consultant list, not only the five
		// shown.
		popupMore = new ShowMorePopupWindow(this, "我的顾问", list_consultants);
		popupMore.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/*
	 * Methods for inner items to call
	 */
	private void refreshComment() {
		comment_list_data.clear();
		comment_data.clear();
		current_index = 1;
		getComment(MainApplication.COMMENT_LOAD);
	}

	/**
	 * Setting current_index to 1 first lets tabComment.performClick pass the listener's guard;
	 * clearing comment_list_data makes the listener post COMMENT_LOAD, so comments are reloaded
	 * from the first page and the comments tab is selected.
	 */
	private void refreshCommentReply() {
		current_index = 1;
		comment_list_data.clear();
		tabComment.performClick();
	}

	/**
	 * Mirrors refreshCommentReply for dynamics: index 0 lets the dynamic tab click through, and
	 * the empty list forces DYNAMIC_LOAD.
	 */
	private void refreshDynamicReply() {
		current_index = 0;
		dynamic_list_data.clear();
		tabDynamic.performClick();
	}

	/*
	 * 获取评论
	 */
	// msg: 1536 获取评论, 1537 加载更多评论
	private void getComment(final int msg) {
		// msg only decides what happens with the response: COMMENT_LOAD replaces the accumulated
		// list, COMMENT_MORE appends to it. The callers post COMMENT_LOAD only while
		// comment_list_data is empty, so a load sends no cursor and fetches the first page.
		NetworkInteraction interaction = new NetworkInteraction();
		interaction.setURl("msget.user.comments");
		interaction.setrequstData("tarpid", GlobalParams.me.getRpid());

		// 新刷新的comment的lastcommentid为当前所有评论中最后一个commentid
		if (!ListUtils.isEmpty(comment_list_data)) {
			interaction.setrequstData("lastcommentid",
					comment_list_data.get(comment_list_data.size() - 1)
							.getCommentid());
		}
		interaction.sendGetRequest(new NetworkCallback<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jObj = JSON.parseObject(responseInfo.result);
				LogUtils.e("....999999....00......."+jObj.toJSONString());
				if (jObj.getIntValue("ret") == 0) {
					// comment设置
					// 此为本页获取到的评论List，不为当前的评论列表
					comment_data = JSON.parseArray(
							jObj.getString("comments"), CommentItemBean.class);

					// 更新评论、动态
					txt_comment_num.setText("（"
							+ String.valueOf(jObj.getIntValue("commentnum"))
							+ "）");
					// The floating tab bar has its own count label, so both copies get the same
					// commentnum.
					txt_comment_num_sus.setText("（"
							+ String.valueOf(jObj.getIntValue("commentnum"))
							+ "）");

					// Both branches end in updateAdapter(0), which changes the screen only while
					// the comments tab is current.
					switch (msg) {
					// 获取时替换当前评论列表，
					// 加载更多时将结果附加到原评论列表之后
					case MainApplication.COMMENT_LOAD:
						CommonMethods.copyList(comment_data, comment_list_data);
						updateAdapter(0);
						break;
					case MainApplication.COMMENT_MORE:
						comment_list_data.addAll(comment_data);
						updateAdapter(0);
					}
				} else if (refreshListView.isRefreshing()) {
					refreshListView.onRefreshComplete();
				}
			}
		});
	}

	/*
	 * 获取动态
	 */
	private void getDynamic(final int msg) {
		// Sends the current user's rpid both as rpid and as tarpid, so the request is for the
		// user's own dynamics.
		NetworkInteraction interaction = new NetworkInteraction();
		interaction.setURl("msget.user.dynamic");
		interaction.setrequstData("rpid", GlobalParams.me.getRpid());
		interaction.setrequstData("tarpid", GlobalParams.me.getRpid());

		Log.d("tracer112",
				" dynamic_list_data size  " + dynamic_list_data.size());
		// 新刷新的dynamic的lastdynamicid为当前所有动态中最后一个dynamicid
		if (!ListUtils.isEmpty(dynamic_list_data)) {
			// The cursor is the last loaded dynamicid sent as a string; on DYNAMIC_LOAD the list
			// is empty, so no cursor is sent and the first page comes back.
			interaction.setrequstData("dynamicid", ""
					+ dynamic_list_data.get(dynamic_list_data.size() - 1)
							.getDynamicid());
		}
		interaction.sendGetRequest(new NetworkCallback<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jObj = JSON.parseObject(responseInfo.result);
				if (jObj.getIntValue("ret") == 0) {
					dynamic_data = JSON.parseArray(
							jObj.getString("dynamic"), DynamicItemBean.class);

					// The author fields are filled from the current profile before the page is
					// merged into the list.
					supplementInfo();

					switch (msg) {
					case MainApplication.DYNAMIC_LOAD:
						CommonMethods.copyList(dynamic_data, dynamic_list_data);
						updateAdapter(1);
						break;
					case MainApplication.DYNAMIC_MORE:
						dynamic_list_data.addAll(dynamic_data);
						updateAdapter(1);
						break;
					}
				} else if (refreshListView.isRefreshing()) {
					refreshListView.onRefreshComplete();
				}
			}
		});
	}

	/*
	 * 刷新adapter
	 */
	private void updateAdapter(int update_index) {
		// A response for the tab not shown stays in its own list and is only copied into list_data
		// when that tab is selected. A successful response ends the loading footer only here, when
		// the displayed tab's data arrives; a refused one ends it in getComment or getDynamic.
		if (update_index == current_index) {
			// Example: while comments are shown (index 0), a dynamic response calls
			// updateAdapter(1) and only dynamic_list_data changes; when the dynamic tab is clicked
			// later, the listener sets index 1 and calls updateAdapter(1), which then copies it
			// into list_data.
			switch (current_index) {
			case 0:
				CommonMethods.copyList(comment_list_data, list_data);
				break;
			case 1:
				CommonMethods.copyList(dynamic_list_data, list_data);
			}
			listAdapter.notifyDataSetChanged();
			if (refreshListView.isRefreshing()) {
				refreshListView.onRefreshComplete();
			}
		}
	}

	/*
	 * onScrollListener
	 */
	private AbsListView.OnScrollListener getOnScrollListener() {
		// for consultant
		return isConsultant ? new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For consultants the floating tab bar appears once the first visible position
				// reaches 3.
				if (firstVisibleItem >= 3) {
					suspTab.setVisibility(View.VISIBLE);
				} else {
					suspTab.setVisibility(View.GONE);
				}
			}
		}
		// for normal user
				: new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView absListView,
							int i) {
					}

					@Override
					public void onScroll(AbsListView absListView,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// For other users the floating become bar appears from position 2 on.
						if (firstVisibleItem >= 2) {
							suspBecome.setVisibility(View.VISIBLE);
						} else {
							suspBecome.setVisibility(View.GONE);
						}
						// The tab bar floats at position 3 once the top visible view's bottom has
						// moved above the floating become bar's height, and always from position
						// 4; e.g. at position 3 with bottom 40 and bar height 60 it is shown.
						if ((firstVisibleItem >= 3 && listView.getChildAt(0).getBottom() < suspBecome
								.getHeight()) || (firstVisibleItem >= 4)) {
							suspTab.setVisibility(View.VISIBLE);
						} else {
							suspTab.setVisibility(View.GONE);
						}
					}
				};

	}

	/*
	 * Callbacks
	 */
	// setOnRefreshListener 刷新动作
	/**
	 * 加载更多评论或动态
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> getOnRefreshListener() {
		return new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			// 延迟300ms后发送加载消息
			public void onRefresh(PullToRefreshBase refreshView) {
				// The 300 ms delay means current_index is read when the runnable runs, so a tab
				// switch during the delay decides which list gets more rows.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						switch (current_index) {
						case 0:
							handler.sendEmptyMessage(MainApplication.COMMENT_MORE);	
							break;
						case 1:
							handler.sendEmptyMessage(MainApplication.DYNAMIC_MORE);
							break;
						}
					}
				}, 300);
			}
		};
	}

	/*
	 * 评论-动态转换
	 */
	private View.OnClickListener getTabOnClickListener() {
		// Each branch also requires the other tab to be current, so a click on the tab already
		// selected does nothing.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击评论tab
				if (v.getId() == R.id.tab_comment && current_index == 1) {
					// 索引 评论
					current_index = 0;

					// 点击评论时 判断列表长度是否为0
					if (comment_list_data.size() == 0) {
						// 拿评论 请求并保存数据 适配器刷新页面
						handler.sendEmptyMessage(MainApplication.COMMENT_LOAD);
					} else { // 已经点击过 数据如故
						updateAdapter(0);
					}

					tabComment.setSelected(true);
					suspComment.setSelected(true);
					tabDynamic.setSelected(false);
					suspDynamic.setSelected(false);

					// listView相关
					listView.setDividerHeight(2);
					// A list scrolled past the tab bar area is jumped back to position 3 for
					// consultants or 4 for others, one higher for the extra become header, so the
					// new tab's rows are not opened mid-list.
					if ((isConsultant && listView.getFirstVisiblePosition() > 3)) {
						listView.setSelection(3);
					} else if (!isConsultant
							&& listView.getFirstVisiblePosition() > 4) {
						listView.setSelection(4);
					}

				} 
				else if (v.getId() == R.id.tab_dynamic && current_index == 0) {
					current_index = 1;
					if (dynamic_list_data.size() == 0) {
						handler.sendEmptyMessage(MainApplication.DYNAMIC_LOAD);
					} else {
						updateAdapter(1);
					}

					tabComment.setSelected(false);
					suspComment.setSelected(false);
					tabDynamic.setSelected(true);
					suspDynamic.setSelected(true);

					// Same position handling as for the comments tab, with dividers turned off for
					// dynamics.
					listView.setDividerHeight(0);
					if (isConsultant
							&& listView.getFirstVisiblePosition() > 3) {
						listView.setSelection(3);
					} else if (!isConsultant
							&& listView.getFirstVisiblePosition() > 4) {
						listView.setSelection(4);
					}
				}
			}
		};
	}

	/*
	 * 获取adapter
	 */
	private BaseAdapter getListAdapter() {
		// Reads list_data at call time, so every copy made by updateAdapter followed by
		// notifyDataSetChanged is picked up.
		return new BaseAdapter() {

			@Override
			public int getCount() {
				return list_data.size();
			}

			@Override
			public Object getItem(int i) {
				return list_data.get(i);
			}

			@Override
			public long getItemId(int i) {
				// The row id is just its position.
				return i;
			}

			@Override
			public View getView(int i, View convertView, ViewGroup viewGroup) {
				// 该list_data中可能只有评论或者只有动态
				Object oitem;
				CommentItem commentItem;
				DynamicItem dynamicItem;

				oitem = getItem(i);
				View ret = null;
				// 由于list中现在存在多种类型的数据，所以这里需要作一定的类型判断
				// 若为评论则返回CommentItem
				if (oitem.getClass() == CommentItemBean.class) {
					LogUtils.e("bean--commentid------------------------"
							+ ((CommentItemBean) oitem).toString());
					commentItem = new CommentItem(My2Activity.this,
							listView, (CommentItemBean) oitem, true, i,
							convertView, viewGroup);
					ret = commentItem.getCommentItem();
				} 
				// 若为动态则返回DynamicItem
				else if (oitem.getClass() == DynamicItemBean.class) {
					// The previous row is passed to DynamicItem; the cast holds because list_data
					// never mixes comments and dynamics, and the first row gets null.
					DynamicItemBean last_item = null;
					if (i > 0) {
						last_item = (DynamicItemBean) getItem(i - 1);
					}
					dynamicItem = new DynamicItem(My2Activity.this,
							(DynamicItemBean) oitem, last_item,
							"Y", i,
							convertView, viewGroup);
					dynamicItem.setRelation(true);
					dynamicItem.setFollow(true);
					ret = dynamicItem.getDynamicItem();
				}

				return ret;
			}
		};
	}

	/*
	 * 补充信息
	 */
	private void supplementInfo() {
		// Overwrites rpid, portrait, username and job on every bean of the latest page with the
		// current profile's values.
		MyInfoBean me = GlobalParams.me;
		for (DynamicItemBean bean : dynamic_data) {
			bean.setRpid(me.getRpid());
			bean.setPortrait(me.getPortrait());
			bean.setUsername(me.getUsername());
			bean.setJob(me.getJob());
		}
	}

	/*
	 * 处理获取数据后的逻辑
	 */
	public static class MyHandler extends Handler {
		/**
		 * Static class with a weak reference, so queued or delayed messages do not keep a finished
		 * activity alive; messages arriving after it is collected are dropped.
		 */
		WeakReference<My2Activity> activityRef;

		MyHandler(My2Activity activity) {
			activityRef = new WeakReference<My2Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			My2Activity activity = activityRef.get();
			if (activity == null)
				return;

			switch (msg.what) {
			// LOAD and MORE messages call the same fetch method and pass msg.what on, and that
			// value decides replace versus append.
			case MainApplication.COMMENT_LOAD:
				// 获取评论列表
				// 若listView中数据为空，则现在更新listView数据
				activity.getComment(msg.what);
				break;
			case MainApplication.DYNAMIC_LOAD:
				// 获取动态列表
				// 若listView中数据为空，则现在更新listView数据
				activity.getDynamic(msg.what);
				break;
			case MainApplication.COMMENT_MORE:
				// 刷新评论列表
				activity.getComment(msg.what);
				break;
			case MainApplication.DYNAMIC_MORE:
				// 刷新动态列表
				activity.getDynamic(msg.what);
				break;
			case MainApplication.DYNAMIC_MY_REFRESH:
				if (activity == null) {
					LogUtils.e("act---------------------------------------------null");
				} else {
					activity.refreshDynamicReply();
				}
				break;
			// Reply, delete and reply-delete messages all reload the comments tab from its first
			// page through refreshCommentReply.
			case MainApplication.COMMENT_REPLY:
				activity.refreshCommentReply();
				break;
			case MainApplication.COMMENT_DELETE:
				activity.refreshCommentReply();
				break;
			case MainApplication.COMMENT_REPLY_DELETE:
				Log.d("tracer108", " MY refresh refreshCommentReply");
				activity.refreshCommentReply();
				break;
			// 头像变化了
			case MainApplication.MAIN_UPDATE_ME:
				// Re-reads GlobalParams.me and redraws the profile header.
				activity.setInfo();
				break;
			}
		}
	}

}
