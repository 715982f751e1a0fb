/*
 * Full-screen popup with a cancel, title and confirm top bar and two rows, public and private,
 * that form a two-way choice held in is_private. Tapping a row sets the flag and moves the star
 * marker to that row. Confirm calls onOK, where the subclass can read isPrivate, then dismisses;
 * cancel only dismisses. The flag keeps the user's last tap even after cancel.
 */
package cn.elnebex.lebronjiang.mivavex.activity.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.Mivavex.R;

public abstract class WhocanseePopupWindow extends PopupWindow {
    View view;
    RelativeLayout topPanel;
    LinearLayout publicView;
    ImageView publicStar;
    LinearLayout privateView;
    ImageView privateStar;
    Activity activity;
    /**
     * Starts with the caller's value and changes on each row tap, whether or not the user later
     * confirms.
     */
    boolean is_private;

    public abstract void onOK();

    public WhocanseePopupWindow(Activity activity, boolean is_private) {
        super(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.activity = activity;
        this.is_private = is_private;
        view = activity.getLayoutInflater().inflate(R.layout.popup_whocansee, null);
        initTop();
        // initViews calls setSelection, so the stars match the starting value before the popup is
        // shown.
        initViews();

        super.setContentView(view);
        super.setFocusable(true);
        super.setAnimationStyle(R.style.PopupAnim);
    }

    private void initTop() {
        topPanel = (RelativeLayout) view.findViewById(R.id.top_panel);
        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout left = (LinearLayout) inflater.inflate(R.layout.top_left_cancel, null);
        LinearLayout medium = (LinearLayout) inflater.inflate(R.layout.top_medium_title, null);
        LinearLayout right = (LinearLayout) inflater.inflate(R.layout.top_right_btn, null);
        LinearLayout topLeft = (LinearLayout) topPanel.findViewById(R.id.top_panel_left);
        topLeft.addView(left);
        LinearLayout topMedium = (LinearLayout) topPanel.findViewById(R.id.top_panel_medium);
        topMedium.addView(medium);
        LinearLayout topRight = (LinearLayout) topPanel.findViewById(R.id.top_panel_right);
        topRight.addView(right);

        // The listener sits on the slot container that received the cancel layout.
        view.findViewById(R.id.top_panel_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.top_panel_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onOK runs before dismiss, so the subclass reads the flag while the popup is
                // still up.
                onOK();
                dismiss();
            }
        });
    }

    private void initViews() {
        publicView = (LinearLayout) view.findViewById(R.id.public_view);
        publicStar = (ImageView) view.findViewById(R.id.public_star);
        privateView = (LinearLayout) view.findViewById(R.id.private_view);
        privateStar = (ImageView) view.findViewById(R.id.private_star);
        // Needed here because the click listeners below only update the stars after a tap.
        setSelection();
        publicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_private = false;
                setSelection();
            }
        });
        privateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_private = true;
                setSelection();
            }
        });
    }

    private void setSelection() {
        // INVISIBLE rather than GONE keeps the hidden star's space, so the rows do not shift when
        // the choice changes.
        if (!is_private) {
            publicStar.setVisibility(View.VISIBLE);
            privateStar.setVisibility(View.INVISIBLE);
        } else {
            publicStar.setVisibility(View.INVISIBLE);
            privateStar.setVisibility(View.VISIBLE);
        }
    }

    public boolean isPrivate() {
        return is_private;
    }
}
