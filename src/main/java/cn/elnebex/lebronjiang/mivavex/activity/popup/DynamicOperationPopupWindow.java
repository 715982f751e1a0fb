/*
 * Shows the action popup for one dynamic in a list, offering like or unlike, reply and report.
 * Like flips the item's "Y"/"N" flag and count locally, redraws the row through the ViewHolder and
 * sends a request whose response is never read. Reply first applies the relationship rule, then
 * shows an anonymity chooser whose buttons route back into this class's onClick; that opens a
 * ReplyDialog and scrolls the list to the row. Report opens a lazily built ReportPopupWindow over
 * a dimmed window. Every action dismisses the popup first and shows the login prompt instead when
 * GlobalParams.me is null.
 */
package cn.elnebex.lebronjiang.mivavex.activity.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.elnebex.lebronjiang.mivavex.adapter.ViewHolder;
import cn.elnebex.lebronjiang.mivavex.bean.DynamicItemBean;
import cn.elnebex.lebronjiang.mivavex.custom.ReplyDialog;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.hailong.DynamicReplyAnnymosDialog;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.ToastUtils;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;

public class DynamicOperationPopupWindow extends PopupWindow implements View.OnClickListener {
    ReplyDialog replyDialog;
    LinearLayout likeView, replyView, reportView;
    ListView listView;
    ViewHolder helper;
    ReportPopupWindow popupReport;


    Activity activity;
    View view;
    DynamicItemBean item;

    /**
     * Set by whichever chooser button was tapped, just before reply() reads it.
     */
    boolean isAnnymos = false;
    DynamicReplyAnnymosDialog dynamicReplyAnnymosDialog = null;// 是否回复是否匿名选择框


    public DynamicOperationPopupWindow(Activity activity, DynamicItemBean item, ListView listView, ViewHolder helper) {
        super(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // This popup is handed to the chooser dialog, and onClick below dispatches on that
        // dialog's two button ids. The dialog is built before the fields are assigned, so it takes
        // the constructor's activity argument directly.
        dynamicReplyAnnymosDialog = new DynamicReplyAnnymosDialog(activity, this, this);
        this.activity = activity;
        this.item = item;
        this.listView = listView;
        this.helper = helper;
        view = activity.getLayoutInflater().inflate(R.layout.popup_dynamic_operation, null);
        initViews();
        super.setContentView(view);
    }

    private void initViews() {
        super.setFocusable(true);
        super.setOutsideTouchable(true);
        super.setBackgroundDrawable(new ColorDrawable());
        likeView = (LinearLayout) view.findViewById(R.id.operation_like);
        replyView = (LinearLayout) view.findViewById(R.id.operation_reply);
        reportView = (LinearLayout) view.findViewById(R.id.operation_report);
        TextView txtLike = (TextView) view.findViewById(R.id.txt_like);
        // The label is fixed when the popup is built, so it reflects the like state only as of
        // construction.
        if (item.isLikedynamic().equals("Y")) {
            txtLike.setText( "取消");
        } else { txtLike.setText( "赞");}
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (GlobalParams.me == null)
                    CommonMethods.promptLoginAtMain(activity);
                else
                    showPopupReport();
            }
        });
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (GlobalParams.me == null)
                    CommonMethods.promptLoginAtMain(activity);
                else {
                    // like() runs before the flag flips, so it works from the old state; e.g. "Y"
                    // with 5 likes sends the cancel request, shows 4, then stores "N".
                    if (item.isLikedynamic().equals("Y")) {
                        like(false);
                        item.setLikedynamic("N");
                    }
                    else {
                        like(true);
                        item.setLikedynamic("Y");
                    }
                }
            }
        });
        replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (GlobalParams.me == null)
                    CommonMethods.promptLoginAtMain(activity);
                else {
                    // A null relationship blocks replying even on the user's own dynamic, because
                    // the own-rpid test below is then never reached.
                    if (item.isRelationship() == null) {
                        ToastUtils.show(activity, "你和TA还没有确认关系，不能回复");
                    } else {
                        // Replying is allowed when the relationship is confirmed or when the
                        // dynamic is the user's own.
                        if (item.isRelationship().equals("Y") || item.getRpid().equals(GlobalParams.me.getRpid())) {
                            dynamicReplyAnnymosDialog.show();
                        } else {
                            ToastUtils.show(activity, "你和TA还没有确认关系，不能回复");
                        }
                    }
                }
            }
        });
    }

    /**
     * 一键赞/取消按钮的点击事件，更新网络数据和listView
     */
    private void like(boolean islike) {
        if (GlobalParams.me == null)
            CommonMethods.promptLogin(activity);
        else {
            // The count changes in place: liking at 5 gives 6 and unliking at 5 gives 4, and the
            // row text shows the same value.
            int num = item.getLikenum();
            String interactUrl = "";
            if (islike) {
                item.setLikenum(++num);
                interactUrl = "msget.message.likedynamic";
                helper.setImageResource(R.id.icon_like_number, R.drawable.zan_yidian);
            } else {
                item.setLikenum(--num);
                interactUrl = "msget.message.cancellikedynamic";
                helper.setImageResource(R.id.icon_like_number, R.drawable.zan_weidianjian);
            }
            helper.setText(R.id.txt_like_number, String.format("%d", num));
            NetworkInteraction interaction = new NetworkInteraction();
            interaction.setURl(interactUrl);
            interaction.setrequstData("rpid", GlobalParams.me.getRpid());
            interaction.setrequstData("dynamicid", "" + item.getDynamicid());
            // With a null callback the server's answer is not read, so a failed request leaves the
            // changed count and icon in place.
            interaction.sendGetRequest(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view id have no effect.
        switch (v.getId()) {
            case R.id.dynamic_dialog_with_annymos:
                isAnnymos = true;
                Log.d("hailong108", " reply animyyy s " + isAnnymos);
                reply();
                break;
            case R.id.dynamic_dialog_no_annymos:
                isAnnymos = false;
                reply();
                break;
        }
    }


    /**
     * 评论按钮的点击事件，调出回复对话框
     */
    private void reply() {
        if (dynamicReplyAnnymosDialog != null && dynamicReplyAnnymosDialog.isShowing()) {
            dynamicReplyAnnymosDialog.dismiss();
        }

        replyDialog = new ReplyDialog(activity, R.style.ReplyDialog,
                item.getRpid(), item.getDynamicid(),  item.getUsername(),
                helper.getPosition(), 0, isAnnymos ? 0 : 1);
        replyDialog.show();
        // ListView positions count header views, so adapter position 3 under one header is list
        // position 4.
        if (listView != null)
            listView.setSelection(helper.getPosition() + listView.getHeaderViewsCount());
    }

    /**
     * 显示举报框
     */
    private void showPopupReport() {
        // The report popup is built once per action popup and reused on later taps, keeping the
        // dynamic id it was built with.
        if (popupReport == null)
            popupReport = new ReportPopupWindow(activity, item.getDynamicid());
        // Dims the activity to 60% while the report popup shows; the dismiss listener restores
        // full opacity.
        WidgetUtils.setWindowBgAlpha(activity, 0.6f);
        popupReport.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WidgetUtils.setWindowBgAlpha(activity, 1f);
            }
        });
        popupReport.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
}
