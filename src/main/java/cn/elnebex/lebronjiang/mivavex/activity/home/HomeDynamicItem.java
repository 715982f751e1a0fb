/*
 * Binds one DynamicItemBean post to a recycled dynamic_detail_item2 row: author header, content
 * with a collapse/expand toggle, relative time, like count, image grid and up to five reply lines.
 * The constructor obtains the row through ViewHolder.get, and getDynamicItem fills it and returns
 * the view. Reply lines come from the static getOneReply helpers. Their name links open profiles,
 * and a tap on a line, after login and relationship checks, opens a ReplyDialog through reply,
 * which also scrolls the ListView to this post. The operation button opens a
 * DynamicOperationPopupWindow that gets the same item, list and holder. The tv_yueduquanwen view
 * and the more-replies row both open DynamicDetailActivity with the post and its flags.
 */
package cn.elnebex.lebronjiang.mivavex.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.elnebex.lebronjiang.mivavex.activity.popup.DynamicOperationPopupWindow;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.DynamicDetailActivity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.My2Activity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.Ta2Activity;
import cn.elnebex.lebronjiang.mivavex.adapter.ViewHolder;
import cn.elnebex.lebronjiang.mivavex.bean.DynamicItemBean;
import cn.elnebex.lebronjiang.mivavex.custom.ReplyDialog;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.hailong.StringUtils;
import cn.elnebex.lebronjiang.mivavex.hailong.adapter.IllustrationsAdapter;
import cn.elnebex.lebronjiang.mivavex.hailong.view.EnlargedGridView;
import cn.elnebex.lebronjiang.mivavex.utils.RoundAngleImageView;
import cn.elnebex.lebronjiang.mivavex.utils.ToastUtils;

import com.Mivavex.R;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.util.LogUtils;

public class HomeDynamicItem {
	Activity activity;
	ListView listView;
	DynamicItemBean item;
	ViewHolder helper;
	int screenWidth, screenHeight;
	/**
	 * Rebuilt by showPopupOperation on each tap of the operation button.
	 */
	DynamicOperationPopupWindow popupOperation;

	public HomeDynamicItem(Activity activity, ListView listView, DynamicItemBean item, int position, View convertView,
			ViewGroup parent) {
		this.activity = activity;
		this.listView = listView;
		this.item = item;
		screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
		helper = ViewHolder.get(activity, convertView, parent, R.layout.dynamic_detail_item2, position);
	}

	public View getDynamicItem() {

		Glide.with(activity)
				.load(item.getPortrait())
				.error(R.drawable.img_portrait_my)
				.into((RoundAngleImageView) helper.getView(R.id.img_portrait));

		// The portrait opens My2Activity for the signed-in user's own post, and otherwise
		// Ta2Activity with the author's rpid; with no one signed in it always takes the
		// Ta2Activity branch.
		if (GlobalParams.me != null && item.getRpid().equals(GlobalParams.me.getRpid()))
			helper.getView(R.id.img_portrait).setOnClickListener(
					SecondaryListeners.getSecondaryListener(activity, My2Activity.class));
		else {
			Bundle bundle = new Bundle();
			bundle.putString("rpid", item.getRpid());
			helper.getView(R.id.img_portrait).setOnClickListener(
					SecondaryListeners.getSecondaryListener(activity, Ta2Activity.class, bundle));
		}

		helper.setImageResource(R.id.img_portrait_frame, "2".equals(item.isConsultant())
				? R.drawable.img_portrait_frame_consultant : R.drawable.img_portrait_frame_normal);

		String userName = item.getUsername();
		helper.setText(R.id.txt_name, userName);

		// The verified icon shows only for "2"; null or any other value hides it.
		helper.getView(R.id.icon_auth).setVisibility("2".equals(item.isAuthenticated()) ? View.VISIBLE : View.GONE);

		helper.getView(R.id.tv_yueduquanwen).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GlobalParams.me != null && item.getRpid().equals(GlobalParams.me.getRpid())) {
				}

				// hasFollow and hasRelation are true only for the exact value "Y", and ismy is
				// false when no one is signed in.
				Bundle bundle = new Bundle();
				bundle.putParcelable("info", item);
				bundle.putBoolean("ismy", GlobalParams.me != null && item.getRpid().equals(GlobalParams.me.getRpid()));
				bundle.putBoolean("hasFollow", "Y".equals(item.isFollow()));
				bundle.putBoolean("hasRelation", "Y".equals(item.isRelationship()));
				bundle.putBoolean("fromHome", true);
				Intent intent = new Intent(activity, DynamicDetailActivity.class);
				intent.putExtras(bundle);
				activity.startActivity(intent);

			}
		});

		helper.setText(R.id.txt_industry, item.getIndustry());
		helper.setText(R.id.txt_job, " | " + item.getJob());
		helper.setText(R.id.txt_company, item.getCompany());
		final TextView content = helper.getView(R.id.txt_content);
		final TextView showall = helper.getView(R.id.txt_show_all);

		// Visibility is set in both branches because the row may be recycled from a post whose
		// content view was hidden.
		if (item.getContent().equals("")) {
			helper.getView(R.id.txt_content).setVisibility(View.GONE);
		} else {
			content.setVisibility(View.VISIBLE);
			content.setText(item.getContent());
		}
		// Every bind collapses the text to three lines and resets the label, so a recycled row
		// does not carry over another post's expanded state.
		content.setMaxLines(3);
		showall.setText("全文");

		showall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The label text records the state. "全文" means collapsed, so a tap removes the
				// line limit and switches the label to "收起"; any other label collapses back to
				// three lines.
				if (((TextView) v).getText().equals("全文")) {
					content.setMaxLines(Integer.MAX_VALUE);
					showall.setText("收起");
				} else {
					content.setMaxLines(3);
					showall.setText("全文");
				}

			}
		});
		String res = CommonMethods.timeToAgo(item.getDate(), item.getTime());

		String time = "";
		if (res != null) {

			// The first non-zero field wins, read as days, hours and minutes, with a non-zero
			// fourth field giving "刚刚". For example, "0,3,15,20" yields "3小时前". When all four are
			// "0" or timeToAgo returns null, the time text stays empty.
			String ago[] = res.split(",");
			if (!ago[0].equals("0"))
				time = String.format("%s天前", ago[0]);
			else if (!ago[1].equals("0"))
				time = String.format("%s小时前", ago[1]);
			else if (!ago[2].equals("0"))
				time = String.format("%s分钟前", ago[2]);
			else if (!ago[3].equals("0"))
				time = "刚刚";
		}

		helper.setText(R.id.txt_time, time);

		helper.setText(R.id.txt_like_number, "" + item.getLikenum());
		// Only "Y" shows the liked icon; any other value shows the unliked one.
		if ("Y".equals(item.isLikedynamic())) // 点赞
			helper.setImageResource(R.id.icon_like_number, R.drawable.zan_yidian);
		else // 未点赞
			helper.setImageResource(R.id.icon_like_number, R.drawable.zan_weidianjian);

		EnlargedGridView layout_illustrations = helper.getView(R.id.illustrations);
		String[] illustrations = item.getIllustrations();
		// Without illustrations the adapter is cleared, so a recycled grid drops the previous
		// post's images.
		if (illustrations != null) {
			IllustrationsAdapter illustrationsAdapter = new IllustrationsAdapter(activity, illustrations);
			layout_illustrations.setAdapter(illustrationsAdapter);
		} else {
			layout_illustrations.setAdapter(null);
		}

		DynamicItemBean.Reply[] replies = item.getReplies(); // 动态的评论
		LinearLayout layout_replies = helper.getView(R.id.replies);
		// Old reply rows are removed because the convert view may still hold them. The triangle is
		// shown again and then hidden when there are no replies.
		layout_replies.removeAllViews();
		helper.getView(R.id.icon_replies_triangle).setVisibility(View.VISIBLE);
		if (replies == null || replies.length == 0) {
			helper.getView(R.id.icon_replies_triangle).setVisibility(View.GONE);
		} else {
			DynamicItemBean.Reply[] shownReplies = new DynamicItemBean.Reply[5]; // 限制5条显示
			int length = replies.length;
			// With more than five replies, the first five are shown followed by the
			// home_dynamic_more row. For example, 7 replies give six children, and child 4 (the
			// fifth reply) loses its separator, which is why the index is count minus 2.
			if (length > 5) {
				for (int i = 0; i < 5; i++)
					shownReplies[i] = replies[i];

				for (DynamicItemBean.Reply r : shownReplies)
					layout_replies.addView(getOneReply(activity, listView, item, helper.getPosition(), r));

				View moreDynamiv = LayoutInflater.from(activity).inflate(R.layout.home_dynamic_more, null);
				moreDynamiv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Bundle bundle = new Bundle();
						bundle.putParcelable("info", item);
						bundle.putBoolean("ismy",
								GlobalParams.me != null && item.getRpid().equals(GlobalParams.me.getRpid()));
						bundle.putBoolean("hasFollow", "Y".equals(item.isFollow()));
						bundle.putBoolean("hasRelation", "Y".equals(item.isRelationship()));
						bundle.putBoolean("fromHome", true);

						Intent intent = new Intent(activity, DynamicDetailActivity.class);
						intent.putExtras(bundle);
						// Unlike the tv_yueduquanwen path, this one uses startActivityForResult
						// with request code 0 and adds a slide transition.
						activity.startActivityForResult(intent, 0);
						activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
					}
				});

				layout_replies.addView(moreDynamiv);
				layout_replies.getChildAt(layout_replies.getChildCount() - 2).findViewById(R.id.sp_reply)
						.setVisibility(View.GONE);
			} else {

				// Five or fewer replies are all shown, and the last one loses its separator.
				for (DynamicItemBean.Reply r : replies)
					layout_replies.addView(getOneReply(activity, listView, item, helper.getPosition(), r));
				layout_replies.getChildAt(layout_replies.getChildCount() - 1).findViewById(R.id.sp_reply)
						.setVisibility(View.GONE);

			}
		}

		helper.getView(R.id.btn_operation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupOperation(v);
			}
		});

		// In this row the date and delete views are always hidden.
		helper.getView(R.id.txt_date).setVisibility(View.GONE);
		helper.getView(R.id.btn_delete).setVisibility(View.GONE);

		return helper.getConvertView();
	}

	/**
	 * 不需要设置匿名状态时调用, 匿名状态传-1
	 */
	public static LinearLayout getOneReply(final Activity activity, final ListView listView,
			final DynamicItemBean item, final int position, final DynamicItemBean.Reply r) {
		return getOneReplyWithAnnymosStatus(activity, listView, item, position, r, -1);
	}

	public static LinearLayout getOneReplyWithAnnymosStatus(final Activity activity, final ListView listView,
			final DynamicItemBean item, final int position, final DynamicItemBean.Reply r, int anonymousStatus) {
		LinearLayout layout_reply = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.reply, null);

		LogUtils.e("leng.................." + r.toString());
		int leng = 0;
		if (r.getReplyusername() != null)
			leng = r.getReplyusername().length() + 1;

		TextView txtReply = (TextView) layout_reply.findViewById(R.id.txt_reply_username); // 评论
		final String userName = r.getReplyusername();
		final String targetName = r.getTargetusername();
		final String targetId = r.getTargetrpid();
		final String replyRpid = r.getReplyrpid();
		final String replyTargetName = r.getReplyusername();

		txtReply.setText(userName);

		Bundle bundle = new Bundle();
		bundle.putString("rpid", r.getReplyrpid());

		// The replier's name opens My2Activity for the signed-in user's own rpid, and otherwise
		// Ta2Activity.
		if (GlobalParams.me != null && r.getReplyrpid().equals(GlobalParams.me.getRpid()))
			txtReply.setOnClickListener(SecondaryListeners.getSecondaryListener(activity, My2Activity.class));
		else
			txtReply.setOnClickListener(SecondaryListeners.getSecondaryListener(activity, Ta2Activity.class, bundle));

		Log.d("devlog111", " reply targetId " + r.getTargetrpid());

		// With no target rpid the "@" part is hidden and only the replier's name shows.
		if (StringUtils.isEmpty(targetId)) {

			layout_reply.findViewById(R.id.txt_at).setVisibility(View.GONE);
		} else {
			TextView txtTarget = (TextView) layout_reply.findViewById(R.id.txt_target_username);
			txtTarget.setText(targetName);

			final Bundle replierBundle = new Bundle();
			replierBundle.putString("rpid", replyRpid);
			// When there is a target, the replier's listener set above is replaced. Own rpid still
			// opens My2Activity; other users get a listener that starts Ta2Activity directly with
			// the rpid and the right_in/left_out transition.
			if (GlobalParams.me != null && replyRpid.equals(GlobalParams.me.getRpid()))
				txtReply.setOnClickListener(SecondaryListeners.getSecondaryListener(activity, My2Activity.class));
			else
				txtReply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, Ta2Activity.class);
						intent.putExtras(replierBundle);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
					}
				});

			Bundle targetBundle = new Bundle();
			targetBundle.putString("rpid", targetId);

			// The target name follows the same rule: My2Activity for the signed-in user, and
			// otherwise Ta2Activity with targetId.
			if (GlobalParams.me != null && targetId.equals(GlobalParams.me.getRpid()))
				txtTarget.setOnClickListener(SecondaryListeners.getSecondaryListener(activity, My2Activity.class));
			else
				txtTarget.setOnClickListener(SecondaryListeners.getSecondaryListener(activity, Ta2Activity.class,	targetBundle));
		}

		layout_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Signed-out users get a login prompt. A null relationship value blocks the reply.
				// A value other than "Y" also blocks it, unless the signed-in user owns the post.
				if (GlobalParams.me == null) {
					CommonMethods.promptLogin(activity);
				} else {
					if (item.isRelationship() == null) {
						ToastUtils.show(activity, "你和TA还没有确认关系，不能回复");
						return;
					}
					// 陌生人
					if (!item.isRelationship().equals("Y") && !item.getRpid().equals(GlobalParams.me.getRpid())) {
						ToastUtils.show(activity, "你和TA还没有确认关系，不能回复");
						return;
					}

					// The reply is addressed to the replier of this line (replyRpid), not to its
					// target.
					reply(activity, listView, item, replyRpid, replyTargetName, position);
				}
			}
		});
		String replycontent = r.getReplycontent(); // 回复的内容

		((TextView) layout_reply.findViewById(R.id.txt_reply_content)).setText("" + replycontent);

		return layout_reply;
	}

	/**
	 * Opens a ReplyDialog for this post's dynamicid, addressed to targetId and targetName, and
	 * hands it the item.
	 */
	private static void reply(Activity activity, ListView listView, DynamicItemBean item, String targetId,
			String targetName, int position) {
		ReplyDialog replyDialog = new ReplyDialog(activity, R.style.ReplyDialog, targetId, item.getDynamicid(),
				targetName, position, 0, 1);
		replyDialog.setDynamicItemBean(item);
		replyDialog.show();
		// Position excludes list headers, so the header count is added. For example, one header
		// and position 4 select list index 5. A null listView skips the scroll.
		if (listView != null)
			listView.setSelection(listView.getHeaderViewsCount() + position);
	}

	private void showPopupOperation(View v) {
		popupOperation = new DynamicOperationPopupWindow(activity, item, listView, helper);
		View bar = helper.getView(R.id.operation_bar);
		// The popup is shifted left by the operation bar's width and up by one and a half button
		// heights. For example, a 40-pixel-tall button gives a vertical offset of -60.
		popupOperation.showAsDropDown(v, -bar.getWidth(), -(v.getHeight() * 3 / 2));
	}

	/**
	 * 等比例压缩的获取bitMap
	 */
	public static Bitmap getZoomBitmapFromURI(String filePath, int targetWidth, int targetHeight) {
		// Loads a file scaled down to fit within targetWidth by targetHeight while keeping its
		// aspect ratio. The first decode only reads the dimensions into ops; the second decodes
		// pixels with the sample size chosen below.
		Bitmap bitmap = null;
		// 等比例压缩
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeFile(filePath, ops);

		ops.inSampleSize = 1;
		int oHeight = ops.outHeight;
		int oWidth = ops.outWidth;
		// 注意缩放比
		if ((float) oHeight / targetHeight < (float) oWidth / targetWidth) {
			ops.inSampleSize = (int) Math.ceil((float) oWidth / targetWidth);
		} else {
			ops.inSampleSize = (int) Math.ceil((float) oHeight / targetHeight);
		}
		ops.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(filePath, ops);
		return bitmap;
	}
}
