/*
 * Builds a wrap-content popup with three action rows (post a dynamic, post a need, view posted
 * needs) and a cancel row. The constructor inflates popup_post, wires the rows in initViews and
 * only then sets the inflated view as the window content. Each action row first checks
 * GlobalParams.me. With no logged-in user it shows the login prompt; otherwise it starts the
 * matching activity with a right-in, left-out transition. Every row, cancel included, dismisses
 * the popup once the click is handled.
 */
package cn.elnebex.lebronjiang.mivavex.activity.popup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.elnebex.lebronjiang.mivavex.activity.msg.MessagePostedNeedsActivity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.PostDynamicActivity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.PostNeedActivity;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;

import com.Mivavex.R;

/**
 * 发布动态的弹出框
 */
public class PostPopupWindow extends PopupWindow {

    /**
     * Host activity. It supplies the inflater, the context for intents and login prompts, and the
     * transition animations.
     */
    Activity activity;

    View view;
    LinearLayout btnDynamic;    // 发布动态
    LinearLayout btnNeed;    // 发布需求
    LinearLayout btnPosted;    // 已发布的需求
    LinearLayout btnCancel;     // 取消

    public PostPopupWindow(Activity activity) {
        super(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        // Inflated with a null parent, so the XML root's layout params are not applied and the
        // window size comes from the super call above.
        view = activity.getLayoutInflater().inflate(R.layout.popup_post, null);
        initViews();
        super.setContentView(view);
    }

    private void initViews() {
        // Focusable plus outside-touchable lets taps outside the popup and the back key close it.
        // The empty ColorDrawable below gives the window a background, which older platform
        // versions need before those dismissals take effect.
        super.setFocusable(true);
        super.setOutsideTouchable(true);
        super.setBackgroundDrawable(new ColorDrawable());

        btnDynamic = (LinearLayout) view.findViewById(R.id.btn_post_dynamic);
        btnNeed = (LinearLayout) view.findViewById(R.id.btn_post_need);
        btnPosted = (LinearLayout) view.findViewById(R.id.btn_posted_needs);
        btnCancel = (LinearLayout) view.findViewById(R.id.btn_cancel);

        // 发布动态
        btnDynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null GlobalParams.me is treated as logged out. The popup still closes below,
                // so the user is left with only the login prompt.
                if (GlobalParams.me == null) {
                    CommonMethods.promptLoginAtMain(activity.getWindow().getContext());
                } else {
                    Intent intent = new Intent(activity.getWindow().getContext(), PostDynamicActivity.class);
                    activity.startActivity(intent);
                    // Called right after startActivity so the custom enter and exit animations
                    // apply to that transition.
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                dismiss();
            }
        });

        // 发布需求
        btnNeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalParams.me == null) {
                    CommonMethods.promptLoginAtMain(activity.getWindow().getContext());
                } else {
                    Intent intent = new Intent(activity.getWindow().getContext(), PostNeedActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                dismiss();
            }
        });

        // 已发布的需求
        btnPosted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalParams.me == null) {
                    CommonMethods.promptLoginAtMain(activity.getWindow().getContext());
                } else {
                    Intent intent = new Intent(activity.getWindow().getContext(), MessagePostedNeedsActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                dismiss();
            }
        });

        // 取消
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
