/*
 * Shows a small menu for one comment in a list, offering reply and report. Each action first
 * dismisses the menu, then prompts a login if GlobalParams.me is null, and otherwise carries out
 * the action. Reply opens a ReplyDialog aimed either at the comment's author or at an item. Which
 * one is decided by isItem, rplyid and targetItemId, which callers set through the setters before
 * the user taps. Afterwards the list scrolls to the comment's row.
 */
package cn.elnebex.lebronjiang.mivavex.activity.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.elnebex.lebronjiang.mivavex.adapter.ViewHolder;
import cn.elnebex.lebronjiang.mivavex.bean.CommentItemBean;
import cn.elnebex.lebronjiang.mivavex.custom.ReplyDialog;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;

public class CommentOperationPopupWindow extends PopupWindow {

	Activity activity;
	View view;

	CommentItemBean item;
	LinearLayout replyView;
	LinearLayout reportView;
	ReportPopupWindow popupReport;

	ReplyDialog replyDialog;
	ListView listView;
	ViewHolder helper;

	boolean isItem;// 是否为回复作者
	String rplyid;// 回复的那条内容的id
	String targetItemId;// 如果是回复作者，需要项目id

	/**
	 * helper supplies the adapter position of the comment row, used for the dialog and for
	 * scrolling the list.
	 */
	public CommentOperationPopupWindow(Activity activity, CommentItemBean item,
			ListView listView, ViewHolder helper) {
		super(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.activity = activity;
		this.item = item;
		this.listView = listView;
		this.helper = helper;

		LayoutInflater mInflater = activity.getLayoutInflater();
		view = mInflater.inflate(R.layout.popup_comment_operation, null);
		initViews();
		super.setContentView(view);
	}

	private void initViews() {
		super.setFocusable(true);
		super.setOutsideTouchable(true);
		super.setBackgroundDrawable(new ColorDrawable());

		replyView = (LinearLayout) view.findViewById(R.id.operation_reply);
		reportView = (LinearLayout) view.findViewById(R.id.operation_report);
		reportView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (GlobalParams.me == null) {
					CommonMethods.promptLoginAtMain(activity);
				} else {
					showPopupReport();
				}
			}
		});
		replyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
				if (GlobalParams.me == null) {
					CommonMethods.promptLoginAtMain(activity);
				} else {
					// Read at click time, so setIsItem may be called any time before the tap; the
					// default false replies to the author.
					if (!isItem) {
						reply();
					} else {
						replyItem();
					}
				}
			}
		});
	}

	private void reply() {
		replyDialog = new ReplyDialog(activity, R.style.ReplyDialog,
				item.getRpid(), 0, "", helper.getPosition(), 1, 1);
		// Integer.parseInt throws NumberFormatException if the comment id is not a plain integer.
		replyDialog.setCommentId(Integer.parseInt(item.getCommentid()));
		replyDialog.show();
		// ListView selection positions count header views, so the header count is added; position
		// 3 with one header selects row 4.
		listView.setSelection(helper.getPosition()
				+ listView.getHeaderViewsCount());
	}
	
	public void setTargetItemRpId(String targetItemId) {
		this.targetItemId = targetItemId;
	}
	
	public void setRplyid(String rplyid) {
		this.rplyid = rplyid;
	}

	public void setIsItem(boolean isItem) {
		this.isItem = isItem;
	}

	private void replyItem() {
		replyDialog = new ReplyDialog(activity, R.style.ReplyDialog,
				targetItemId, 0, "", helper.getPosition(), 1, 1);
		replyDialog.setCommentId(Integer.parseInt(item.getCommentid()));
		replyDialog.setRplyid(rplyid);
		replyDialog.show();
		listView.setSelection(helper.getPosition()
				+ listView.getHeaderViewsCount());
	}

	private void showPopupReport() {
		// Created lazily on first use and then reused for later report taps.
		if (popupReport == null) {
			popupReport = new ReportPopupWindow(activity, 0);
		}

		WidgetUtils.setWindowBgAlpha(activity, 0.6f);
		// Set again on every show, which replaces the previous listener; it restores full window
		// alpha after the report popup closes.
		popupReport.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WidgetUtils.setWindowBgAlpha(activity, 1f);
			}
		});
		popupReport.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
}
