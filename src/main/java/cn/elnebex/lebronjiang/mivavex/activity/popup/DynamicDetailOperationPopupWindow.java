/*
 * Shows an operation menu for a dynamic on its detail screen, offering like or unlike, reply and
 * report. Each action first closes the menu and asks for login when no user is stored. Liking
 * flips the item's "Y"/"N" flag and its count, updates the like icon and number directly in the
 * host activity's window, and sends a request without waiting for a response. Reply opens a reused
 * ReplyDetailDialog carrying the relation flag, and report opens a reused ReportPopupWindow while
 * the activity background is dimmed.
 */
package cn.elnebex.lebronjiang.mivavex.activity.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.DynamicDetailActivity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.Ta2Activity;
import cn.elnebex.lebronjiang.mivavex.bean.DynamicItemBean;
import cn.elnebex.lebronjiang.mivavex.custom.ReplyDetailDialog;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;

public class DynamicDetailOperationPopupWindow extends PopupWindow {

    View view;
    LinearLayout likeView, replyView, reportView;
    Activity activity;
    DynamicItemBean item;
    /**
     * Passed to the reply dialog each time it is shown, so it should be set through setRelation
     * before reply is chosen.
     */
    boolean relation;
    boolean follow;
    ReportPopupWindow popupReport;
    ReplyDetailDialog replyDialog;

    /**
     * The root view of the host activity's window, used to reach the detail screen's like icon and
     * count, which are not part of this popup's layout.
     */
    View decorView;

    public DynamicDetailOperationPopupWindow(Activity _activity, DynamicItemBean _item) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        activity = _activity;
        item = _item;
        view = activity.getLayoutInflater().inflate(R.layout.popup_dynamic_operation, null);
        initViews();
        // The content view is set after initViews has already inflated and wired the view.
        super.setContentView(view);
    }

    public void setRelation(boolean relation) {
        this.relation = relation;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    private void initViews() {
        super.setFocusable(true);
        super.setOutsideTouchable(true);
        super.setBackgroundDrawable(new ColorDrawable());
        decorView = activity.getWindow().getDecorView();
        likeView = (LinearLayout) view.findViewById(R.id.operation_like);
        replyView = (LinearLayout) view.findViewById(R.id.operation_reply);
        reportView = (LinearLayout) view.findViewById(R.id.operation_report);
        TextView txtLike = (TextView) view.findViewById(R.id.txt_like);
        // The label is chosen once when the popup is built, and a later like click does not change
        // it.
        if (item.isLikedynamic().equals("Y")) {
            txtLike.setText("取消");
        } else {
            txtLike.setText("赞");
        }
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (GlobalParams.me == null) {
                    CommonMethods.promptLogin(activity);
                } else {
                    showPopupReport();
                }
            }
        });
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (GlobalParams.me == null) {
                    CommonMethods.promptLogin(activity);
                } else {
                    // like() reads the current count before the flag is flipped, so the count and
                    // the flag change together. With likenum 5 and "N", like(true) stores and
                    // shows 6, then the flag becomes "Y".
                    if (item.isLikedynamic().equals("Y")) {
                        like(false);
                        item.setLikedynamic("N");
                    } else {
                        like(true);
                        item.setLikedynamic("Y");
                    }
                    // This static flag is shared with Ta2Activity and is raised only while the
                    // detail screen's static flag is set.
                    if (DynamicDetailActivity.TAB_HMOE_DYNAMIC_CHANGE) {
                        Ta2Activity.DYNAMIC_FRESH = true;
                    }
                }
            }
        });
        replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (GlobalParams.me == null) {
                    CommonMethods.promptLogin(activity);
                } else {
                    reply();
                }
            }
        });
    }

    private void like(boolean like) {
        if (GlobalParams.me == null) {
            CommonMethods.promptLogin(activity);
        } else {
            // The count changes locally before the server replies. With 3 likes, unliking stores
            // and shows 2, and the icon switches to the unliked drawable.
            int number = item.getLikenum();
            String url = "";
            if (like) {
                item.setLikenum(++number);
                url = "msget.message.likedynamic";
                WidgetUtils.setImageResource(decorView, R.id.icon_like_number, R.drawable.zan_yidian);
            } else {
                item.setLikenum(--number);
                url = "msget.message.cancellikedynamic";
                WidgetUtils.setImageResource(decorView, R.id.icon_like_number, R.drawable.zan_weidianjian);
            }
            WidgetUtils.setText(decorView, R.id.txt_like_number, String.format("%d", number));
            NetworkInteraction interaction = new NetworkInteraction();
            interaction.setURl(url);
            interaction.setrequstData("rpid", GlobalParams.me.getRpid());
            interaction.setrequstData("dynamicid", "" + item.getDynamicid());
            // No callback is given, so nothing here reacts to the server's answer, and the local
            // count and icon are not rolled back.
            interaction.sendGetRequest(null);
        }
    }

    private void reply() {
        // The dialog is created on first use and then reused. Relation is reapplied on each show,
        // so later setRelation calls still take effect.
        if (replyDialog == null) {
            replyDialog = new ReplyDetailDialog(activity, R.style.ReplyDialog, item);
        }
        replyDialog.setRelation(relation);
        replyDialog.setIsOperate(true);
        replyDialog.show();
    }

    private void showPopupReport() {
        // The report popup is created once for this dynamic's id and reused on later reports.
        if (popupReport == null) {
            popupReport = new ReportPopupWindow(activity, item.getDynamicid());
        }
        // The activity is dimmed to 60% while the report popup is open, and the dismiss listener
        // set below restores full opacity.
        WidgetUtils.setWindowBgAlpha(activity, 0.6f);
        popupReport.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WidgetUtils.setWindowBgAlpha(activity, 1f);
            }
        });
        popupReport.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
}
