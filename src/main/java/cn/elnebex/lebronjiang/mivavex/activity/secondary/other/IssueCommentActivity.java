/*
 * Shows a form for commenting on another user, who arrives as the "info" extra, along with the
 * earlier comments between the current user and that user. onCreate builds the header, then wires
 * the views, then calls getData. Only when that request succeeds does initData fill the profile
 * panel, attach the comment list and hide the loading mask. Picked photos arrive in
 * onActivityResult and are kept in list_path and list_image. On submit, their paths go into
 * imagess and mcomplete uploads them with the text, rate_num and the anonymous flag, and the reply
 * goes to res.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.My2Activity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.Ta2Activity;
import cn.elnebex.lebronjiang.mivavex.adapter.CommonAdapter;
import cn.elnebex.lebronjiang.mivavex.adapter.ViewHolder;
import cn.elnebex.lebronjiang.mivavex.bean.CommentItemBean;
import cn.elnebex.lebronjiang.mivavex.bean.MyInfoBean;
import cn.elnebex.lebronjiang.mivavex.bean.UserInfoBean;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.hailong.adapter.IllustrationsAdapter;
import cn.elnebex.lebronjiang.mivavex.hailong.view.EnlargedGridView;
import cn.elnebex.lebronjiang.mivavex.net.ImageDownloaderNew;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.DialogUtils;
import cn.elnebex.lebronjiang.mivavex.utils.ImageUtils;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IssueCommentActivity extends Activity {

	RelativeLayout topPanel;
	EditText edtComment;
	LinearLayout userInfo, viewPhotos, ratePanel, rateStars, btnSubmit;
	ImageView btnTakePhoto, imgMask;
	ListView listComments;
	Switch anonymos_switch;
	View view;
	/**
	 * Stays null until the comments request returns ret 0; getListViewAdapter reads it, so the
	 * adapter is only built after that point.
	 */
	List<CommentItemBean> list_comments;
	UserInfoBean info;
	MyInfoBean me;
	TextView txtRole;

	/**
	 * Paths of the picked photos in the order they were picked; list_image holds the decoded
	 * bitmap for each path in the same order.
	 */
	List<String> list_path = new ArrayList<String>();
	List<Bitmap> list_image = new ArrayList<Bitmap>();
	
	/**
	 * Sent as the rate if no star is tapped. A star tap sets 1 to 5, and initData sets -1 when the
	 * rating panel is hidden.
	 */
	int rate_num = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_issue_comment);
		initTop();
		initViews();
		// Must run after initViews, because initData (reached from the callback) uses userInfo,
		// txtRole, ratePanel, listComments and imgMask.
		getData();
	}

	private void initTop() {
		topPanel = (RelativeLayout) findViewById(R.id.top_panel);
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout leftView = (LinearLayout) inflater.inflate(
				R.layout.top_left_back, null);
		LinearLayout mediumView = (LinearLayout) inflater.inflate(
				R.layout.top_medium_title, null);

		((LinearLayout) topPanel.findViewById(R.id.top_panel_left))
				.addView(leftView);
		((LinearLayout) topPanel.findViewById(R.id.top_panel_medium))
				.addView(mediumView);

		// The whole left container is the click target, not just the inflated back view inside it.
		findViewById(R.id.top_panel_left).setOnClickListener(
				SecondaryListeners.getBackListener(this));
	}

	private void initViews() {
		// The decor view is the root that later WidgetUtils lookups search, such as txt_title and
		// txt_least_words_num.
		view = getWindow().getDecorView();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Making the window root focusable and requesting focus moves focus off the EditText when
		// the screen opens.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();

		anonymos_switch = (Switch) findViewById(R.id.anonymos_switch);
		
		edtComment = (EditText) findViewById(R.id.input_comment);
		edtComment
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping the field shows the cursor again after the text watcher hid it
						// on Enter.
						edtComment.setCursorVisible(true);
					}
				});

		userInfo = (LinearLayout) findViewById(R.id.user_info);

		listComments = (ListView) findViewById(R.id.list_comments);

		btnTakePhoto = (ImageView) findViewById(R.id.btn_take_photo);
		viewPhotos = (LinearLayout) findViewById(R.id.photos);

		ratePanel = (LinearLayout) findViewById(R.id.rate_panel);
		rateStars = (LinearLayout) findViewById(R.id.rate_stars);

		btnSubmit = (LinearLayout) findViewById(R.id.btn_submit);

		txtRole = (TextView) findViewById(R.id.this_comment).findViewById(R.id.txt_role);

		imgMask = (ImageView) findViewById(R.id.img_mask);
		// The mask stays up until initData hides it, so a failed request or a nonzero ret leaves
		// it showing.
		imgMask.setVisibility(View.VISIBLE);

		edtComment.addTextChangedListener(getTextChangedListener());

		// The chosen photo comes back through onActivityResult as a "path" extra.
		btnTakePhoto.setOnClickListener(SecondaryListeners
				.getGalleryAndCameraListener(this, false));

		// Every star shares one listener, which tells them apart by view id.
		for (int i = 0; i < rateStars.getChildCount(); i++) {
			rateStars.getChildAt(i).setOnClickListener(getRateChangeListener());
		}

		// The toast is built once and reused on every empty submit.
		final Toast toast = Toast.makeText(this, "请输入评论内容",
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 300);
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an empty comment is refused here.
				if (edtComment.getText().toString().length() == 0) {
					toast.show();
				} else {
					// Keys are the list index as a string. For example, two photos are stored as
					// "0" and "1".
					for (int i = 0; i < list_path.size(); i++) {
						imagess.put("" + i, list_path.get(i));
					}
					mcomplete();
				}

			}
		});
	}

	/**
	 * 评论
	 * 
	 */
	private void mcomplete() {

		// Posts to msget.message.postcomment with imagess as the files and the rest as key=value
		// pairs. isAnonymous is 1 when the switch is on, else 0, and rate is -1 when initData hid
		// the rating panel.
		new NetworkInteraction()
				.uploadDataAndFileFromServer2(
						res,
						this,
						"msget.message.postcomment",
						imagess,
						"rpid=" + GlobalParams.me.getRpid(),
						"tarpid=" + info.getRpid(),
						"content=" + edtComment.getText().toString(),
						"rate=" + rate_num,
						"isAnonymous=" + (anonymos_switch.isChecked() ? 1 : 0));

	}

	private void getData() {
		// The starting intent must carry a UserInfoBean under "info", because it is used right
		// away to build tarpid.
		info = getIntent().getParcelableExtra("info");
		me = GlobalParams.me;
		NetworkInteraction interaction = new NetworkInteraction();
		interaction.setURl("msget.user.comments");
		// The request body is a JSON object pairing the current user's rpid with the target's rpid
		// as tarpid.
		com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
		jsonObject.put("rpid", GlobalParams.me.getRpid());
		jsonObject.put("tarpid", info.getRpid());
		interaction.setData(jsonObject.toString());
		interaction.sendGetRequest(new NetworkCallback<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				com.alibaba.fastjson.JSONObject jObj = com.alibaba.fastjson.JSON
						.parseObject(responseInfo.result);
				// Any ret other than 0 is ignored, so nothing on the screen is filled in.
				if (jObj.getIntValue("ret") == 0) {
					list_comments = com.alibaba.fastjson.JSON.parseArray(jObj
							.getString("comments"), CommentItemBean.class);
					initData();
				}
			}
		});
	 }

	private void initData() {
		WidgetUtils.setText(view, R.id.txt_title, "发表评价");

		WidgetUtils.setText(userInfo, R.id.txt_name, info.getUsername());
		
		// The portrait loads asynchronously and is combined with the img_portrait_shape drawable
		// through IntegrateTwoImages before it is shown.
		ImageDownloaderNew.downloadImage(info.getPortrait(), new ImageDownloaderNew.onImageLoaderListener() {
			
			@Override
			public void onImageLoader(Bitmap bitmap) {
				((ImageView) findViewById(R.id.img_portrait)).setImageBitmap(ImageUtils.IntegrateTwoImages(
						BitmapFactory.decodeResource(IssueCommentActivity.this.getResources(), R.drawable.img_portrait_shape), bitmap));
			}
		});
		
		// isConsultant returns a string here, and any value other than "0" gets the normal frame.
		if (!info.isConsultant().equals("0")) {
			WidgetUtils.setImageResource(userInfo, R.id.img_portrait_frame,
					R.drawable.img_portrait_frame_normal);
		}

		WidgetUtils.setText(userInfo, R.id.txt_rp_value, ""
				+ info.getRpvalue());

		// The auth icon stays visible only when isAuthenticated is "2".
		if (!info.isAuthenticated().equals("2")) {
			findViewById(R.id.icon_auth).setVisibility(View.GONE);
		}

		WidgetUtils.setText(userInfo, R.id.txt_job, "<" + info.getJob()
				+ ">");

		WidgetUtils.setText(userInfo, R.id.txt_city, info.getCity());

		WidgetUtils.setText(userInfo, R.id.txt_industry, info.getIndustry());

		LinearLayout tagsView = (LinearLayout) findViewById(R.id.tags);

		String[] tags;

		// Tags are a comma-separated list. For example, "3,7" shows icon_tag_3 and icon_tag_7 in
		// the first two slots and hides slots 2 to 4.
		if (TextUtils.isEmpty(info.getTags()))
			tags = new String[0];
		else
			tags = info.getTags().split(",");

		// The loop assumes tagsView has five children. Any tags past the fifth are not shown.
		for (int i = 0; i < 5; i++) {
			if (i < tags.length)
				WidgetUtils.setImageResource(this, tagsView.getChildAt(i),
						"icon_tag_" + tags[i]);
			else
				tagsView.getChildAt(i).setVisibility(View.GONE);
		}

		WidgetUtils.setText(userInfo, R.id.txt_signature, info.getSignature());

		String role = CommonMethods.groupId2Name(info.getMyrole());

		txtRole.setText(role);

		// 只有角色为1或2时才显示评分
		if (info.getMyrole() != 1 && info.getMyrole() != 2) {
			ratePanel.setVisibility(View.GONE);
			rate_num = -1;
		}

		// Created only now, after getData has assigned list_comments.
		listComments.setAdapter(getListViewAdapter());

		imgMask.setVisibility(View.GONE);
	}

	private CommonAdapter<CommentItemBean> getListViewAdapter() {

		// Each row shows the current user (me) for the name, job, frame and auth icon, but takes
		// the portrait, role, text and replies from the item.
		return new CommonAdapter<CommentItemBean>(this, list_comments,
				R.layout.comment_item) {
			@Override
			public void convert(final ViewHolder helper, CommentItemBean item) {
				helper.setText(R.id.txt_name, me.getUsername());

				ImageDownloaderNew.downloadImage(item.getPortrait(), new ImageDownloaderNew.onImageLoaderListener() {

					@Override
					public void onImageLoader(Bitmap bitmap) {
						((ImageView) helper.getView(R.id.img_portrait)).setImageBitmap(ImageUtils.IntegrateTwoImages(
								BitmapFactory.decodeResource(getResources(), R.drawable.img_portrait_shape_my), bitmap));
					}
				});
				
				// Rows get the normal frame unless me.getConsultant() is 2. This differs from the
				// string check used for the target user.
				if (me.getConsultant() != 2) {
					helper.setImageResource(R.id.img_portrait_frame, R.drawable.img_portrait_frame_normal_my);
				}

				if (me.getAuthenticated() != 2) {
					helper.getView(R.id.icon_auth).setVisibility(View.GONE);
				}

				helper.setText(R.id.txt_job, "<" + me.getJob() + ">");

				helper.setText(R.id.txt_whoiswhose, "您是TA的");

				// A null or empty role falls back to the fixed custom-group label.
				if (item.getRole() == null || item.getRole().equals(""))
					helper.setText(R.id.txt_role, "自定义组");
				else
					helper.setText(R.id.txt_role, item.getRole());

				// Only the first entry of the content array is shown, so each item needs at least
				// one.
				CommentItemBean.Comment comment = item.getContent()[0];

				helper.setText(R.id.txt_comment, comment.getComment());

				helper.setText(R.id.txt_date, comment.getDate());
				helper.setText(R.id.txt_time, comment.getTime());

				// 补充回复信息
				CommentItemBean.CommentReplyInfo[] replyinfos = comment.getReply();
				// A recycled row still holds the reply rows of the comment it showed before.
				((ViewGroup) helper.getView(R.id.reply)).removeAllViews();

				if (replyinfos != null && replyinfos.length != 0) {
					helper.getView(R.id.reply).setVisibility(View.VISIBLE);
					// Inflates one reply row per entry and makes the replier's name open that
					// user's profile.
					for (final CommentItemBean.CommentReplyInfo info : replyinfos) {
						View view = LayoutInflater.from(
								IssueCommentActivity.this).inflate(
								R.layout.comment_reply, null);

						((TextView) view.findViewById(R.id.txt_username))
								.setText(info.getReplyname());

						((TextView) view.findViewById(R.id.txt_reply))
								.setText(info.getReplyContent());

						((TextView) view.findViewById(R.id.txt_time))
								.setText(info.getCreatetime());

						view.findViewById(R.id.txt_username)
								.setOnClickListener(
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// 跳转到TA/My主页
												Class<?> page = Ta2Activity.class;
												String id = info.getReplyrpid();

												// Your own rpid opens My2Activity; any other rpid
												// opens Ta2Activity. The id is passed as the "rpid"
												// extra in both cases.
												if (id.equals(GlobalParams.me
														.getRpid()))
													page = My2Activity.class;

												Intent intent = new Intent(
														IssueCommentActivity.this,
														page);
												Bundle bundle = new Bundle();
												bundle.putString("rpid", id);
												intent.putExtras(bundle);
												startActivity(intent);
											}
										});

						((ViewGroup) helper.getView(R.id.reply)).addView(view);
					}

				} else {
					helper.getView(R.id.reply).setVisibility(View.GONE);
				}

				EnlargedGridView layout_illustrations = (EnlargedGridView) helper
						.getView(R.id.illustrations);
				final String[] illustrations = comment.getImages();

				// A null image array clears the adapter, so a recycled row does not keep the
				// previous comment's images.
				if (illustrations != null) {
					IllustrationsAdapter illustrationsAdapter = new IllustrationsAdapter(
							IssueCommentActivity.this, illustrations);
					layout_illustrations.setAdapter(illustrationsAdapter);
				} else {
					layout_illustrations.setAdapter(null);
				}

				// The operation button is hidden on every row of this list.
				helper.getView(R.id.btn_operation)
						.setVisibility(View.GONE);
			}
		};
	}

	private TextWatcher getTextChangedListener() {
		return new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A trailing newline acts as "done": it is deleted, the cursor is hidden and the
				// keyboard is closed.
				if (s.length() > 0 && s.charAt(s.length() - 1) == '\n') {

					// 删除换行符
					s.replace(s.length() - 1, s.length(), "");
					edtComment.clearFocus();
					edtComment.setCursorVisible(false);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtComment.getWindowToken(), 0);
				} else if (s.length() <= 10) {
					WidgetUtils.setText(view, R.id.txt_least_words_num, ""
							+ (10 - s.length()));
				}
			}
		};
	}
	
	private View.OnClickListener getRateChangeListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reset first, so a click from a view that matches none of the star ids leaves the
				// rate at 0.
				rate_num = 0;
				switch (v.getId()) {
				// Each case draws the stars up to the chosen one with that level's drawable and
				// the rest plain. For example, star 3 sets children 0 to 2 to lv3 and children 3
				// to 4 to img_grade. This relies on the children of rateStars being in star order.
				case R.id.img_star_1:
					rate_num = 1;
					WidgetUtils.setText(view, R.id.txt_rate_clue, "一星 非常差");
					((ImageView) rateStars.getChildAt(0)).setImageResource(R.drawable.img_grade_lv1);
					((ImageView) rateStars.getChildAt(1)).setImageResource(R.drawable.img_grade);
					((ImageView) rateStars.getChildAt(2)).setImageResource(R.drawable.img_grade);
					((ImageView) rateStars.getChildAt(3)).setImageResource(R.drawable.img_grade);
					((ImageView) rateStars.getChildAt(4)).setImageResource(R.drawable.img_grade);
					break;
				case R.id.img_star_2:
					rate_num = 2;
					WidgetUtils.setText(view, R.id.txt_rate_clue, "二星 差");
					((ImageView) rateStars.getChildAt(0)).setImageResource(R.drawable.img_grade_lv2);
					((ImageView) rateStars.getChildAt(1)).setImageResource(R.drawable.img_grade_lv2);
					((ImageView) rateStars.getChildAt(2)).setImageResource(R.drawable.img_grade);
					((ImageView) rateStars.getChildAt(3)).setImageResource(R.drawable.img_grade);
					((ImageView) rateStars.getChildAt(4)).setImageResource(R.drawable.img_grade);
					break;
				case R.id.img_star_3:
					rate_num = 3;
					WidgetUtils.setText(view, R.id.txt_rate_clue, "三星 一般");
					((ImageView) rateStars.getChildAt(0)).setImageResource(R.drawable.img_grade_lv3);
					((ImageView) rateStars.getChildAt(1)).setImageResource(R.drawable.img_grade_lv3);
					((ImageView) rateStars.getChildAt(2)).setImageResource(R.drawable.img_grade_lv3);
					((ImageView) rateStars.getChildAt(3)).setImageResource(R.drawable.img_grade);
					((ImageView) rateStars.getChildAt(4)).setImageResource(R.drawable.img_grade);
					break;
				case R.id.img_star_4:
					rate_num = 4;
					WidgetUtils.setText(view, R.id.txt_rate_clue, "四星 好");
					((ImageView) rateStars.getChildAt(0)).setImageResource(R.drawable.img_grade_lv4);
					((ImageView) rateStars.getChildAt(1)).setImageResource(R.drawable.img_grade_lv4);
					((ImageView) rateStars.getChildAt(2)).setImageResource(R.drawable.img_grade_lv4);
					((ImageView) rateStars.getChildAt(3)).setImageResource(R.drawable.img_grade_lv4);
					((ImageView) rateStars.getChildAt(4)).setImageResource(R.drawable.img_grade);
					break;
				case R.id.img_star_5:
					rate_num = 5;
					WidgetUtils.setText(view, R.id.txt_rate_clue, "五星 非常好");
					((ImageView) rateStars.getChildAt(0)).setImageResource(R.drawable.img_grade_lv5);
					((ImageView) rateStars.getChildAt(1)).setImageResource(R.drawable.img_grade_lv5);
					((ImageView) rateStars.getChildAt(2)).setImageResource(R.drawable.img_grade_lv5);
					((ImageView) rateStars.getChildAt(3)).setImageResource(R.drawable.img_grade_lv5);
					((ImageView) rateStars.getChildAt(4)).setImageResource(R.drawable.img_grade_lv5);
					break;
				}
			}
		};
	}

	private void addImage(ImageView imageView) {
		// The newest photo is inserted at index 0, ahead of the earlier ones.
		viewPhotos.addView(imageView, 0);
		// Hiding the button at exactly five photos keeps more from being picked until one is
		// deleted.
		if (list_path.size() == 5)
			btnTakePhoto.setVisibility(View.GONE);
	}

	private void deleteImage(ImageView imageView, String path, Bitmap image) {
		viewPhotos.removeView(imageView);
		// Deleting any photo drops the count below five, so the button always comes back.
		btnTakePhoto.setVisibility(View.VISIBLE);
		// The path is removed by String equality, so if the same path was picked twice only the
		// first copy goes.
		list_path.remove(path);
		list_image.remove(image);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked; any RESULT_OK with a "path" extra is treated as a picked
		// photo.
		if (resultCode == Activity.RESULT_OK) {
			final String path = data.getStringExtra("path");
			list_path.add(path);
			// The file is decoded at full size, and that bitmap is both kept in list_image and
			// shown as the thumbnail.
			final Bitmap image = BitmapFactory.decodeFile(path);
			list_image.add(image);

			final ImageView imageView = new ImageView(this);
			imageView.setImageBitmap(image);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The thumbnail copies the photo button's current on-screen size and adds a 12-pixel
			// right margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					btnTakePhoto.getWidth(), btnTakePhoto.getHeight());
			params.setMargins(0, 0, 12, 0);
			imageView.setLayoutParams(params);

			imageView
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tapping a thumbnail removes the photo at once, with no confirmation.
							deleteImage(imageView, path, image);
						}
					});

			addImage(imageView);
		}
	}
	/**
	 * Maps an index string to a photo path and is filled only when submit is pressed.
	 */
	private Map imagess = new HashMap<>();
	/**
	 * Receives the response from mcomplete's upload. onFailure is empty, so a failed post shows
	 * nothing.
	 */
	NetworkInteraction.ResponseListener res = new NetworkInteraction.ResponseListener() {
		
		@Override
		public void onSuccess(int statusCode, String code, String msg,
				JSONObject data, JSONArray arrayData, String rpid) throws JSONException {
			
			// On code "0", the app's handler gets message COMMENT_REPLY (reload from the first page), then a
			// dialog confirms the post and goes back.
			if(code.equals("0")) {
				((MainApplication) getApplication()).getTaHandler().sendEmptyMessage(MainApplication.COMMENT_REPLY);
				DialogUtils.showSingleBtnDialogAndBack(IssueCommentActivity.this, "提示", "评论发布成功！", "确定");
			}
		}
		
		@Override
		public void onFailure(String type, String message) {
			
		}
	};

}
