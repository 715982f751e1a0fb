/*
 * Lets a user reset a forgotten password: request an SMS code for a phone number, then enter the
 * code and a new password twice and submit. The code button is gated by its own label.
 * CustomTimerHandler rewrites that label as a countdown and sets it back to "重新获取" at the end, so
 * taps during the countdown do nothing. Submit checks that both passwords match and meet the
 * length rule, then hides the keyboard. It sends the phone number captured when the code was
 * requested, the code and the MD5 hex of the new password to modifypwd, and closes the popup on
 * success.
 */
package cn.elnebex.lebronjiang.mivavex.activity.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.TimerHandler;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.DialogUtils;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;

import org.apache.commons.codec.digest.DigestUtils;

public class ForgetPwdPopupWindow extends PopupWindow {
    EditText edtPhone, edtCode, edtPwd, edtRepeatPwd;
    ImageView iconPwd, iconRepwd;
    LinearLayout btnGetCode, btnSubmit;
    TextView txtGetCode;

    Activity activity;
    View view;

    /**
     * Holds only the most recent toast; each new message replaces it.
     */
    Toast toast;

    /**
     * Captured when a code is requested, so submit uses that number even if the phone field is
     * edited later; it is null if no code was requested.
     */
    String phonenum;
    /**
     * Created during field initialisation, before the constructor body runs, with this popup as
     * its reference.
     */
    CustomTimerHandler handler = new CustomTimerHandler(this);  //验证码计时器
    public ForgetPwdPopupWindow(Activity activity) {
        super(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        view = activity.getLayoutInflater().inflate(R.layout.popup_forget_password, null);
        initViews();
        super.setContentView(view);
        super.setFocusable(true);
        super.setOutsideTouchable(true);
        super.setBackgroundDrawable(new ColorDrawable());
    }

    public void initViews() {
        edtPhone = (EditText) view.findViewById(R.id.input_phone);
        edtCode = (EditText) view.findViewById(R.id.input_code);
        edtPwd = (EditText) view.findViewById(R.id.input_password);
        edtRepeatPwd = (EditText) view.findViewById(R.id.input_repeat_password);
        iconPwd = (ImageView) view.findViewById(R.id.icon_password_visibility);
        iconRepwd = (ImageView) view.findViewById(R.id.icon_repeat_password_visibility);
        btnGetCode = (LinearLayout) view.findViewById(R.id.btn_get_code);
        txtGetCode = (TextView) view.findViewById(R.id.txt_get_code);
        btnSubmit = (LinearLayout) view.findViewById(R.id.btn_submit);
        iconPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this exact hidden-text type counts as hidden; any other type, including a
                // different initial type from the layout, switches to hidden on the next tap.
                if (edtPwd.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    // The visible type is set without TYPE_CLASS_TEXT, and the equality test above
                    // depends on it differing from the hidden value.
                    edtPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    iconPwd.setSelected(true);
                } else {
                    edtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    iconPwd.setSelected(false);
                }
                // Puts the cursor back at the end of the text after the input type change.
                edtPwd.setSelection(edtPwd.getText().length());
            }
        });
        iconRepwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edtRepeatPwd.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    edtRepeatPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    iconRepwd.setSelected(true);
                } else {
                    edtRepeatPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    iconRepwd.setSelected(false);
                }
                edtRepeatPwd.setSelection(edtRepeatPwd.getText().length());
            }
        });
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code_str = txtGetCode.getText().toString();
                // Both idle labels allow a request; the countdown label "已发送 Ns" matches neither,
                // which is what blocks repeat requests.
                if (code_str.equals( "重新获取") || code_str.equals("获取验证码")) {
                    if (CommonMethods.phoneIsCompliance(edtPhone)) {
                        phonenum = edtPhone.getText().toString();
                        CommonMethods.getCode(edtPhone.getText().toString());
                        // Shows the full duration at once, so the label changes before the first
                        // countdown update.
                        txtGetCode.setText(String.format("已发送 %ds", handler.getTotalSecs()));
                        // Starts the countdown that cutSecMsg and stopMsg below report into.
                        handler.startTimer(1 * 1000, 1 * 1000);
                    } else {
                        toast = Toast.makeText(activity, R.string.label_phone_tip, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The match check comes before the length rule, so a mismatch reports only the
                // mismatch.
                if (CommonMethods.pwdsAreSame(edtPwd, edtRepeatPwd)) {
                        if (!CommonMethods.pwdIsCompliance(edtPwd)) {
                            toast = Toast.makeText(activity, R.string.label_sign_pwd_tip_len,
                                    Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            // Hides the soft keyboard opened for the password fields before the
                            // request is sent.
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            NetworkInteraction interaction = new NetworkInteraction();
                            interaction.setURl("msget.base.modifypwd");
                            interaction.setrequstData("phonenum", phonenum);
                            interaction.setrequstData("code", edtCode.getText().toString());
                            // Only the MD5 hex digest of the new password is sent, never the plain
                            // text.
                            interaction.setrequstData("newpassword", DigestUtils.md5Hex(edtPwd.getText().toString()));
                            interaction.sendGetRequest(new NetworkCallback<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    JSONObject json = JSON.parseObject(responseInfo.result);
                                    int ret = json.getIntValue("ret");
                                    // On any other ret, the popup stays open and no message is
                                    // shown.
                                    if (ret == 0) {
                                        DialogUtils.showSingleBtnDialog(activity, "提示", "修改成功！", "确定");
                                        // The popup is dismissed only after the success dialog has
                                        // been shown on the activity.
                                        dismiss();
                                    }
                                }
                            });
                        }
                } else {
                    toast = Toast.makeText(activity, R.string.label_sign_pwd_tip_same, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
    }

    /**
     * Countdown driver for the code button; it reaches the popup's views through reference, which
     * TimerHandler provides.
     */
    static class CustomTimerHandler extends TimerHandler<ForgetPwdPopupWindow> {

        public CustomTimerHandler(ForgetPwdPopupWindow forgetPwdPopupWindow) {
            super(forgetPwdPopupWindow);
        }

        @Override
        public void cutSecMsg() {
            // Rewrites the label with the remaining seconds on each update, e.g. "已发送 42s".
            reference.txtGetCode.setText(String.format("已发送 %ds", getCurSec()));
        }

        @Override
        public void stopMsg() {
            stopTimer();
            reference.txtGetCode.setText( "重新获取");
            // Together with the label reset, re-enabling the button reopens code requests once the
            // countdown ends.
            reference.btnGetCode.setEnabled(true);
        }
    }
}
