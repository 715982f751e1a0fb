/*
 * Lets a user reset a password by phone: one button requests a verification code for the entered
 * number and starts a countdown on its label. A submit button checks the two password fields, then
 * sends the saved number, the code and an MD5 hex digest of the new password to the server.
 * onCreate builds the header, binds views and listeners, then sets the title. phonenum is shared
 * state that only the code request fills and only the submit request reads. CustomTimerHandler
 * drives the countdown text and restores the button label when the timer stops.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainActivity;
import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.TimerHandler;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;

import org.apache.commons.codec.digest.DigestUtils;

public class SettingPasswordActivity extends Activity {

    RelativeLayout topPanel;
    View view;
    ImageView iconPwd, iconRepwd;
    LinearLayout viewTip;
    TextView txtTip, txtGetCode;
    EditText edtPhone, edtCode, edtPwd, edtRepeatPwd;
    LinearLayout btnGetCode, btnSubmit;

    /**
     * Built during field initialization with this activity as its reference, so its callbacks can
     * update txtGetCode and btnGetCode; the nested class is static, so it holds no implicit outer
     * reference beyond that one.
     */
    CustomTimerHandler handler = new CustomTimerHandler(this);


    /**
     * Phone number captured when a code is requested. Submit sends this value rather than
     * edtPhone's current text, so editing the number afterwards does not change what is submitted,
     * and it stays null until a code has been requested.
     */
    String phonenum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_password);
        // Order matters: initViews must run before initData, because initData writes through the
        // decor view that initViews stores in view.
        initTop();
        initViews();
        initData();
    }

    private void initTop() {

        topPanel = (RelativeLayout)findViewById(R.id.top_panel);
        LayoutInflater inflater = getLayoutInflater();

        // Both header views are inflated without a parent and attached to their panels below.
        LinearLayout leftView = (LinearLayout)inflater.inflate(R.layout.top_left_back,null);
        LinearLayout mediumView = (LinearLayout)inflater.inflate(R.layout.top_medium_title,null);

        LinearLayout leftPanel = (LinearLayout)topPanel.findViewById(R.id.top_panel_left);
        leftPanel.addView(leftView);

        LinearLayout mediumPanel = (LinearLayout)topPanel.findViewById(R.id.top_panel_medium);
        mediumPanel.addView(mediumView);

        // The whole left panel, not only the inflated back view, gets the back listener, so a tap
        // anywhere in it triggers it.
        View top_panel_left = findViewById(R.id.top_panel_left);
        top_panel_left.setOnClickListener(SecondaryListeners.getBackListener(this));
    }

    private void initViews() {
        // Kept so initData can look up the title text view through WidgetUtils.
        view = getWindow().getDecorView();

        viewTip = (LinearLayout)findViewById(R.id.tip);
        txtTip = (TextView)findViewById(R.id.txt_tip);
        edtPhone = (EditText)findViewById(R.id.input_phone);
        edtCode = (EditText)findViewById(R.id.input_code);
        edtPwd = (EditText)findViewById(R.id.input_password);
        edtRepeatPwd = (EditText)findViewById(R.id.input_repeat_password);

        iconPwd = (ImageView)findViewById(R.id.icon_password_visibility);
        iconRepwd = (ImageView)findViewById(R.id.icon_repeat_password_visibility);

        btnGetCode = (LinearLayout)findViewById(R.id.btn_get_code);
        txtGetCode = (TextView)findViewById(R.id.txt_get_code);
        btnSubmit = (LinearLayout)findViewById(R.id.btn_submit);


        iconPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares the exact input type: only the combined text-plus-password value counts
                // as hidden, so any other type, including the visible type set here, switches back
                // to hidden on the next tap.
                if (edtPwd.getInputType() == (InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    edtPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    iconPwd.setSelected(true);
                } else {
                    edtPwd.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    iconPwd.setSelected(false);
                }
                // Puts the cursor after the last character so typing continues at the end after
                // the type change.
                edtPwd.setSelection(edtPwd.getText().length());
            }
        });
        // Same toggle for the repeat field, with its own icon state.
        iconRepwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edtRepeatPwd.getInputType() == (InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    edtRepeatPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    iconRepwd.setSelected(true);
                } else {
                    edtRepeatPwd.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    iconRepwd.setSelected(false);
                }
                edtRepeatPwd.setSelection(edtRepeatPwd.getText().length());
            }
        });
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code_str = txtGetCode.getText().toString();
                // Acts only while the label shows one of the two idle texts; during the countdown
                // the label holds the sent-seconds text, so repeated taps do nothing until stopMsg
                // restores the retry label.
                if (code_str.equals("重新获取") || code_str.equals("获取验证码")) {
                    // An invalid number shows the phone tip instead and leaves phonenum unchanged.
                    if (CommonMethods.phoneIsCompliance(edtPhone)) {
                        // 首先将手机号码保存到 发送验证码中的字段里
                        phonenum =  edtPhone.getText().toString();
                        viewTip.setVisibility(View.INVISIBLE);
                        // 发送验证码请求后，开始计时
                        CommonMethods.getCode(edtPhone.getText().toString());
                        // The label shows the full second count at once, before the first tick
                        // arrives.
                        txtGetCode.setText(String.format("已发送 %ds", handler.getTotalSecs()));
                        handler.startTimer(1000, 1000);
                    }
                    else {
                        txtTip.setText(R.string.label_phone_tip);
                        viewTip.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Equality is checked before compliance, so mismatched fields show the
                // same-password tip even when one of them would also fail the length rule.
                if (CommonMethods.pwdsAreSame(edtPwd, edtRepeatPwd)) {
                    if (CommonMethods.pwdIsCompliance(edtPwd)) {
                        viewTip.setVisibility(View.INVISIBLE);
                        // Hides the keyboard using the tapped button's window token before the
                        // request goes out.
                        InputMethodManager imm = (InputMethodManager) SettingPasswordActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        NetworkInteraction interaction = new NetworkInteraction();
                        interaction.setURl("msget.base.modifypwd");
                        interaction.setrequstData("phonenum", phonenum);
                        interaction.setrequstData("code", edtCode.getText().toString());
                        // Only the MD5 hex digest of the new password is placed in the request,
                        // not its plain text.
                        interaction.setrequstData("newpassword", DigestUtils.md5Hex(edtPwd.getText().toString()));
                        interaction.sendGetRequest(new NetworkCallback<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                // 服务器端answer处理
                                JSONObject jObj = JSON.parseObject(responseInfo.result);
                                int ret = jObj.getIntValue("ret");

                                // Only ret 0 opens the dialog; any other value leaves the screen
                                // as it is, with no message shown.
                                if (ret == 0) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingPasswordActivity.this);
                                    builder.setTitle("提示");
                                    builder.setMessage("修改成功！请重新登录!");
                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            Intent intent = new Intent(SettingPasswordActivity.this.getWindow().getContext(),
                                                    MainActivity.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.left_in, R.anim.right_out);
                                            // 通知主线程的 handler
                                            MainApplication mainApplication = (MainApplication) getApplication();
                                            MainActivity.MainHandler mainHandler = mainApplication.getMainHandler();
                                            // Logout is queued before show-login on the same
                                            // handler, so the main handler processes them in that
                                            // order.
                                            mainHandler.sendEmptyMessage(MainApplication.MAIN_LOGOUT);
                                            mainHandler.sendEmptyMessage(MainApplication.MAIN_SHOW_LOGIN);
                                        }
                                    });
                                    builder.create().show();
                                }
                            }
                        });
                    }
                    else {
                        txtTip.setText(R.string.label_sign_pwd_tip_len);
                        viewTip.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    txtTip.setText(R.string.label_sign_pwd_tip_same);
                    viewTip.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initData() {
        // Sets the header title through the decor view stored in initViews.
        WidgetUtils.setText(view, R.id.txt_title, "修改密码");
    }

    /**
     * Countdown callbacks for the get-code button; reference is the activity passed to the
     * constructor.
     */
    static class CustomTimerHandler extends TimerHandler<SettingPasswordActivity>{

        public CustomTimerHandler(SettingPasswordActivity reference) {
            super(reference);
        }

        @Override
        public void cutSecMsg() {
            // Each tick rewrites the label with getCurSec, keeping it different from the idle
            // labels so the click guard stays closed.
            reference.txtGetCode.setText(String.format("已发送 %ds", getCurSec()));
        }

        @Override
        public void stopMsg() {
            // Stops the timer first, then restores the retry label, which reopens the get-code
            // click guard, and enables the button.
            stopTimer();
            reference.txtGetCode.setText("重新获取");
            reference.btnGetCode.setEnabled(true);
        }
    }
}
