/*
 * Shows one dynamic post from the DynamicItemBean passed as the "info" extra: portrait, name, job,
 * text, illustration grid, date, like state and replies. It also fetches the poster's industry and
 * company over the network. onResume reruns initData and getInfo, so the screen is rebuilt on
 * every return to the foreground. A receiver registered in onCreate and unregistered in onDestroy
 * listens for "com.dynamic.delete", removes the reply at the broadcast "pos" from info, and then
 * rebuilds the view. The two public static flags are written here: TAB_DYNAMIC_CHANGE is set to
 * true on every create, and TAB_HMOE_DYNAMIC_CHANGE mirrors the fromHome extra.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.other;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elnebex.lebronjiang.mivavex.activity.home.HomeDynamicItem;
import cn.elnebex.lebronjiang.mivavex.activity.popup.DeleteDynamicPopupWindow;
import cn.elnebex.lebronjiang.mivavex.activity.popup.DynamicDetailOperationPopupWindow;
import cn.elnebex.lebronjiang.mivavex.activity.popup.DynamicItemOperationPopupWindow;
import cn.elnebex.lebronjiang.mivavex.bean.DynamicItemBean;
import cn.elnebex.lebronjiang.mivavex.bean.UserInfoBean;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.hailong.adapter.IllustrationsAdapter;
import cn.elnebex.lebronjiang.mivavex.hailong.view.EnlargedGridView;
import cn.elnebex.lebronjiang.mivavex.net.ImageDownloaderNew;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.ImageUtils;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;

public class DynamicDetailActivity extends Activity {
	/**
	 * Decor view, set in initViews. onCreate runs before onResume, so it is already non-null when
	 * initData passes it to WidgetUtils.
	 */
	View view;

	DynamicDetailOperationPopupWindow popupOperation;
	/**
	 * Read again from the intent on each initData call; the delete receiver swaps in a shorter
	 * reply array and then calls initData.
	 */
	DynamicItemBean info;

	DeleteDynamicPopupWindow popupDelete;

	/**
	 * These three flags come from intent extras in initData and are forwarded to the operation
	 * popups.
	 */
	boolean hasRelation;
	boolean follow;
	boolean fromHome;

	String targetId;
	String targetName;

	// 动态列表变化
	public static boolean TAB_DYNAMIC_CHANGE = false;
	// 首页动态变化
	public static boolean TAB_HMOE_DYNAMIC_CHANGE = false;
	RelativeLayout topPanel;

	UserInfoBean userInfoBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_detail);
		// Registration here is paired with unregisterReceiver in onDestroy; unregistering a
		// receiver that was never registered throws IllegalArgumentException, so the two calls
		// must stay matched.
		IntentFilter intentFilter = new IntentFilter(
				"com.dynamic.delete");
		registerReceiver(receiver, intentFilter);

		initTop();

		initViews();

		// Set on every create, whether or not anything is later changed.
		DynamicDetailActivity.TAB_DYNAMIC_CHANGE = true;
	}
	@Override  
	protected void onDestroy() {
	    super.onDestroy(); 
	    unregisterReceiver(receiver); 
	} 
	
	/**
	 * Looked up in initViews and filled by getInfo's callbacks, so initViews must run before the
	 * first resume.
	 */
	TextView txt_industry;
	TextView txt_company;

	private void getInfo() {
		NetworkInteraction interaction = new NetworkInteraction();

		// With nobody logged in, msget.user.info is queried with the poster's rpid; otherwise
		// msget.user.visit gets the poster as tarpid and the viewer as rpid. In both branches the
		// labels are updated only when ret is 0, and any other ret leaves them unchanged.
		if (GlobalParams.me == null) {
			interaction.setURl("msget.user.info");
			interaction.setrequstData("rpid", info.getRpid());

			interaction.sendGetRequest(new NetworkCallback<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> rsp) {

					JSONObject result = JSON.parseObject(rsp.result);
					int ret = result.getIntValue("ret");
					if (ret == 0) {
						userInfoBean = JSON.parseObject(rsp.result,
								UserInfoBean.class);

						txt_industry.setText(userInfoBean.getIndustry());
						txt_company.setText(userInfoBean.getCompany());
					}
				}
			});

		} else {
			interaction.setURl("msget.user.visit");
			interaction.setrequstData("tarpid", info.getRpid());
			interaction.setrequstData("rpid", GlobalParams.me.getRpid());

			interaction.sendGetRequest(new NetworkCallback<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> rsp) {

					JSONObject result = JSON.parseObject(rsp.result);
					int ret = result.getIntValue("ret");
					if (ret == 0) {
						userInfoBean = JSON.parseObject(rsp.result,
								UserInfoBean.class);
						txt_industry.setText(userInfoBean.getIndustry());
						txt_company.setText(userInfoBean.getCompany());
					}
				}
			});

		}
	}

	/**
	 * 标题栏
	 */
	private void initTop() {
		// Inflates the back button and title layouts into the top panel's left and middle slots;
		// the title text is set later in initData through txt_title.
		topPanel = (RelativeLayout) findViewById(R.id.top_panel);

		LayoutInflater mInflater = getLayoutInflater();
		LinearLayout leftView = (LinearLayout) mInflater.inflate(
				R.layout.top_left_back, null);
		LinearLayout mediumView = (LinearLayout) mInflater.inflate(
				R.layout.top_medium_title, null);

		LinearLayout panelLeft = (LinearLayout) topPanel
				.findViewById(R.id.top_panel_left);
		LinearLayout panelMedium = (LinearLayout) topPanel
				.findViewById(R.id.top_panel_medium);
		panelLeft.addView(leftView);
		panelMedium.addView(mediumView);

		// The whole left slot, not just the inflated back view, takes the back click.
		findViewById(R.id.top_panel_left).setOnClickListener(
				SecondaryListeners.getBackListener(this));
	}

	private void initViews() {
		view = getWindow().getDecorView();
		txt_industry = (TextView) view.findViewById(R.id.txt_industry);
		txt_company = (TextView) view.findViewById(R.id.txt_company);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because this runs on every resume, getInfo sends a fresh request each time the screen
		// returns.
		initData();

		getInfo();
	}

	private void initData() {
		WidgetUtils.setText(view, R.id.txt_title, "详情");

		info = getIntent()
				.getParcelableExtra("info");

		targetId = getIntent().getStringExtra("targetId");
		targetName = getIntent().getStringExtra("targetName");

		boolean isMy = getIntent().getBooleanExtra("ismy", false);

		hasRelation = getIntent().getBooleanExtra("hasRelation", false);
		follow = getIntent().getBooleanExtra("hasFollow", false);
		fromHome = getIntent().getBooleanExtra("fromHome", false);

		// Copied straight from the fromHome extra, so it resets to false whenever that extra is
		// absent.
		TAB_HMOE_DYNAMIC_CHANGE = fromHome;

		// Without an info extra the rest of the screen is left as the layout defines it.
		if (info == null) {
			return;
		}

		// The downloaded bitmap is merged with the img_portrait_shape_my drawable by ImageUtils
		// before it is shown.
		ImageDownloaderNew.downloadImage(info.getPortrait(),
				new ImageDownloaderNew.onImageLoaderListener() {
					@Override
					public void onImageLoader(Bitmap image) {
						ImageView img_portrait = (ImageView) findViewById(R.id.img_portrait);
						img_portrait.setImageBitmap(ImageUtils
								.IntegrateTwoImages(BitmapFactory
										.decodeResource(getResources(),
												R.drawable.img_portrait_shape_my),
										image));
					}
				});
		// A null consultant flag becomes "N" so the equals call below cannot throw; only "Y" keeps
		// the layout's frame, and any other value gets the normal frame.
		if (info.isConsultant() == null) {
			info.setConsultant("N");
		}
		if (!info.isConsultant().equals("Y")) {
			WidgetUtils.setImageResource(view, R.id.img_portrait_frame,
					R.drawable.img_portrait_frame_normal);
		}
		WidgetUtils.setText(view, R.id.txt_name, info.getUsername());
		WidgetUtils.setText(view, R.id.txt_job, "<" + info.getJob() + ">");

		TextView content = (TextView) findViewById(R.id.txt_content);
		// Content equal to "" hides the text view instead of showing an empty line.
		if (info.getContent().equals("")) {
			content.setVisibility(View.GONE);
		} else {
			content.setText(info.getContent());
		}

		EnlargedGridView layout_illustrations = (EnlargedGridView) findViewById(R.id.illustrations);
		String[] illustrations = info.getIllustrations();
		// A null array sets no adapter, so the grid keeps whatever adapter it already has.
		if (illustrations != null) {
			IllustrationsAdapter illustrationsAdapter = new IllustrationsAdapter(
					this, illustrations);
			layout_illustrations.setAdapter(illustrationsAdapter);
		}

		WidgetUtils.setText(view, R.id.txt_date, info.getDate());
		WidgetUtils.setText(view, R.id.txt_time, info.getTime());
		WidgetUtils.setText(view, R.id.txt_like_number, info.getLikenum() + "");
		// Only "Y" shows the liked icon; any other value shows the not-liked icon.
		if (info.isLikedynamic().equals("Y")) {
			WidgetUtils.setImageResource(view, R.id.icon_like_number,
					R.drawable.zan_yidian);
		} else {
			WidgetUtils.setImageResource(view, R.id.icon_like_number,
					R.drawable.zan_weidianjian);
		}

		Log.d("dbg108", " isMy " + isMy);

		ImageView btnDelete = (ImageView) findViewById(R.id.btn_delete);

		// The delete button is shown only when the "ismy" extra is true.
		if (!isMy) {
			btnDelete.setVisibility(View.GONE);
		} else {
			btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showPopupDelete();
				}
			});
		}

		DynamicItemBean.Reply[] replies = info.getReplies();
		LinearLayout layout_replies = (LinearLayout) findViewById(R.id.replies);
		// Clearing is needed because initData runs on every resume and after each deletion;
		// without it the replies would be appended again.
		layout_replies.removeAllViews();
		if (replies == null || replies.length == 0) {
			findViewById(R.id.icon_replies_triangle).setVisibility(View.GONE);
		} else {
			for (int i = 0; i < replies.length; i++) {

				// The reply's index in info.getReplies(), passed to the popup through setPos.
				final int position = i;

				final DynamicItemBean.Reply r = replies[i];
				// This local view shadows the field, so inside the listener view means this reply
				// row.
				final View view = HomeDynamicItem.getOneReply(this, null, info, 0, r);

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A logged-out tap prompts login. A logged-in tap opens a reply popup that
						// gets relation and follow state, whether the viewer owns the post, and
						// the reply's id and author as its target.
						if (GlobalParams.me == null) {
							CommonMethods
									.promptLogin(DynamicDetailActivity.this);
						} else {
							Log.d("dbg111", " getId " + r.getReplyid());

							DynamicItemOperationPopupWindow dynamicItemOperationPopupWindow = new DynamicItemOperationPopupWindow(
									DynamicDetailActivity.this, info);
							dynamicItemOperationPopupWindow
									.setRelation(hasRelation);
							dynamicItemOperationPopupWindow.setFollow(follow);
							dynamicItemOperationPopupWindow.setIsMy(info
									.getRpid().equals(
											GlobalParams.me.getRpid()));

							dynamicItemOperationPopupWindow.setReplyRpid(r
									.getReplyrpid());

							dynamicItemOperationPopupWindow.setPos(position);
							dynamicItemOperationPopupWindow.setReplyid(r
									.getReplyid());
							dynamicItemOperationPopupWindow.setTargetId(r
									.getReplyrpid());
							dynamicItemOperationPopupWindow.setTargetName(r
									.getReplyusername());
							// Offsets come from the row size; for a 300×80 row the popup sits 100
							// px right of and 120 px above the anchor's bottom-left.
							dynamicItemOperationPopupWindow.showAsDropDown(v,
									view.getWidth() / 3,
									-(view.getHeight() * 3 / 2));

							dynamicItemOperationPopupWindow
									.showAtLocation(getWindow().getDecorView(),
											Gravity.CENTER, 0, 0);
						}
					}
				});
				layout_replies.addView(view);
			}

			// After the loop the last reply row hides its separator; this else branch only runs
			// when there is at least one reply, so a last child always exists.
			View view = layout_replies.getChildAt(layout_replies.getChildCount() - 1);
			view.findViewById(R.id.sp_reply).setVisibility(View.GONE);
		}

		findViewById(R.id.btn_operation).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showPopupOperation(v);
					}
				});
	}


	private void showPopupOperation(View v) {
		// A new popup is built on each tap; an x offset of minus the operation bar's width shifts
		// it left by that bar's width.
		popupOperation = new DynamicDetailOperationPopupWindow(this, info);
		popupOperation.setRelation(hasRelation);
		popupOperation.setFollow(follow);

		View bar  = findViewById(R.id.operation_bar);
		popupOperation.showAsDropDown(v, -bar.getWidth(), -(v.getHeight() * 3 / 2));
	}

	private void showPopupDelete() {
		// The delete popup is created once and reused. The window is dimmed to 0.6 alpha while it
		// shows, and its dismiss listener restores alpha to 1.
		if (popupDelete == null) {
			popupDelete = new DeleteDynamicPopupWindow(this, info, true);
		}

		WidgetUtils.setWindowBgAlpha(DynamicDetailActivity.this, 0.6f);
		popupDelete.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WidgetUtils.setWindowBgAlpha(DynamicDetailActivity.this, 1f);
			}
		});

		popupDelete.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,
				0, 0);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.dynamic.delete".equals(intent.getAction())) {

				// Without a post or replies there is nothing to remove, so the broadcast is
				// ignored.
				if (info == null || info.getReplies() == null) {
					return;
				}

				DynamicItemBean.Reply[] replies = info.getReplies();

				// The array is copied into a list so one element can be removed by index.
				ArrayList<DynamicItemBean.Reply> replies_modified = new ArrayList<>();
				for (DynamicItemBean.Reply reply : replies) {
					replies_modified.add(reply);
				}

				int pos = intent.getIntExtra("pos", -1);

				// A missing pos, which defaults to -1, or one past the end, is ignored with no
				// rebuild.
				if (pos >= 0 && pos < replies_modified.size()) {
					replies_modified.remove(pos);
					replies = new DynamicItemBean.Reply[replies_modified.size()];
					for (DynamicItemBean.Reply reply : replies_modified) {
						replies[replies_modified.indexOf(reply)] = reply;
					}

					// The shortened array replaces the old one on info, and initData then redraws
					// every reply from it.
					info.setReplies(replies);

					Log.d("dbg111", " sisze " + replies.length);
					initData();
				}
			} else if ("com.dynamic.operate".equals(intent.getAction())) {

			}
		}
	};

}
