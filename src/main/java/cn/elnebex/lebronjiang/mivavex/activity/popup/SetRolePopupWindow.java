/*
 * Small popup for choosing one relation group as a role, built from the names in
 * GlobalParams.groups minus two fixed names, with a second popup for creating a new group. While
 * either popup is up, the activity window is dimmed to 0.6 alpha, and a dismiss listener sets it
 * back to 1. Confirm calls the subclass's onOK, which can read the choice through getRole, then
 * dismisses. Creating a group sends a GET request with the user's rpid and the new name. When ret
 * is "0" it reloads the relation groups, closes the second popup and shows a toast.
 */
package cn.elnebex.lebronjiang.mivavex.activity.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.activity.relation.RelationActivity;
import cn.elnebex.lebronjiang.mivavex.bean.RelationGroupBean;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class SetRolePopupWindow extends PopupWindow {
    View view;
    RadioGroup radioGroup;
    LinearLayout btnNewGroup;
    LinearLayout btnOK;
    Activity activity;
    /**
     * Group name to preselect; initData compares it with equals against each group name.
     */
    String selected;

    /**
     * Kept as a field so the network callback can dismiss it; each call to showPopupNewGroup
     * replaces it.
     */
    PopupWindow popupNewGroup;

    abstract public void onOK();

    public SetRolePopupWindow(Activity activity, String selected) {
        super(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        this.selected = selected;
        view = activity.getLayoutInflater().inflate(R.layout.popup_role, null);
        // initViews must run first, because initData adds its buttons to radioGroup.
        initViews();
        initData();

        setContentView(view);
    }

    public void initViews() {
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is set because PopupWindow on older Android versions only
        // dismisses on an outside touch when it has one.
        setBackgroundDrawable(new ColorDrawable());
        // The dimming happens here in the constructor, before the popup is shown; only the dismiss
        // listener below undoes it.
        WidgetUtils.setWindowBgAlpha(activity, 0.6f);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WidgetUtils.setWindowBgAlpha(activity, 1f);
            }
        });

        radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);

        btnNewGroup = (LinearLayout) view.findViewById(R.id.btn_new_group);

        btnOK = (LinearLayout) view.findViewById(R.id.btn_ok);
        btnNewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first restores the alpha to 1, and showPopupNewGroup then dims the
                // window again for the second popup.
                dismiss();
                showPopupNewGroup();
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOK();
                dismiss();
            }
        });
    }

    private void showPopupNewGroup() {
        LinearLayout contentView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.popup_new_group, null);
        final EditText edtName = (EditText) contentView.findViewById(R.id.input_name);
        LinearLayout btnOK = (LinearLayout) contentView.findViewById(R.id.btn_ok);
        edtName.setFocusable(true);
        edtName.setFocusableInTouchMode(true);
        edtName.requestFocus();
        // The keyboard request waits 200 ms so the field is attached to the shown popup's window
        // first; showSoftInput on an unattached view may not open it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) edtName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edtName, 0);
            }
        }, 200);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = edtName.getText().toString();
                // An empty name does nothing. Whitespace-only names pass this check.
                if (name.length() != 0) {
                    // With no logged-in user, the login prompt is shown and no request is sent.
                    if (GlobalParams.me == null) {
                        CommonMethods.promptLogin(activity);
                    } else {
                        NetworkInteraction interaction = new NetworkInteraction();
                        interaction.setURl("msget.relation.addgroup");
                        interaction.setrequstData("rpid", GlobalParams.me.getRpid());
                        interaction.setrequstData("groupname", name);
                        interaction.setrequstData("isAND", "Y");
                        interaction.sendGetRequest(new NetworkCallback<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                                // Only ret "0" counts as success; any other code leaves the second
                                // popup open and shows no message.
                                if (jsonObject.getString("ret").equals("0")) {
                                    // Reloads the relation group data so the new group can appear.
                                    RelationActivity.getData(activity, MainApplication.RELATION_GROUP);
                                    popupNewGroup.dismiss();
                                    Toast.makeText(activity, "新建分组成功！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            }
        });

        popupNewGroup = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupNewGroup.setFocusable(true);
        popupNewGroup.setOutsideTouchable(true);
        popupNewGroup.setBackgroundDrawable(new ColorDrawable());
        WidgetUtils.setWindowBgAlpha(activity, 0.6f);
        popupNewGroup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WidgetUtils.setWindowBgAlpha(activity, 1f);
            }
        });
        // Centred over the activity's decor view, with no offset.
        popupNewGroup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private void initData() {
        // Each button's id is derived from the group's index in the full list, so skipped groups
        // leave gaps. For example, index 2 gets role_1 + 3 whether or not earlier entries were
        // skipped. The ids stay unique per group.
        for (int i = 0; i < GlobalParams.groups.size(); i++) {
            RelationGroupBean bean = GlobalParams.groups.get(i);
            String name = bean.getGroupname();
            if (!name.equals("顾问") && !name.equals("客户")) {
                RadioButton radioButton = new RadioButton(activity);
                radioButton.setText(name);
                radioButton.setId(R.id.role_1 + i + 1);
                radioGroup.addView(radioButton);
                // RadioGroup allows one checked button, so if several names equal selected, the
                // last one checked stays checked.
                if (name.equals(selected)) {
                    radioGroup.check(R.id.role_1 + i + 1);
                }
            }
        }
    }

    public String getRole() {
        String role;
        int selectedId = radioGroup.getCheckedRadioButtonId();
        // View.NO_ID (-1) is RadioGroup's value for no checked button, and the role is then null.
        if (selectedId == View.NO_ID) {
            role = null;
        } else {
            // The id resolves to one of the RadioButtons because initData assigned these ids
            // inside this view.
            RadioButton radioButton = (RadioButton) view.findViewById(selectedId);
            role = radioButton.getText().toString();
        }
        return role;
    }

}
