/*
 * Logs a user in from a popup with phone and password fields. The popup also has a visibility
 * toggle and links to sign-up and password reset. Login sends msget.base.login as a GET with the
 * phone, the MD5 hex of the password, devicename "android" and an empty talkId. On ret 0 the
 * data.list object becomes GlobalParams.me, the phone and hashed password are stored on it, and
 * MAIN_LOGIN goes to the caller's Handler. Any other ret shows an error toast, and the popup
 * itself stays open.
 */
package cn.elnebex.lebronjiang.mivavex.activity.popup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.sign.SignActivity;
import cn.elnebex.lebronjiang.mivavex.bean.MyInfoBean;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.ToastUtils;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import org.apache.commons.codec.digest.DigestUtils;

public class LoginPopupWindow extends PopupWindow {
	Activity activity;
	View view;
	Handler handler;
	EditText edtPhone;
	EditText edtPwd;
	ImageView iconPwd;
	LinearLayout btnLogin;
	TextView txtSign;
	TextView txtForget;
	ForgetPwdPopupWindow popupForgetPwd;
	/**
	 * When true, the sign-up link only shows a toast instead of opening SignActivity.
	 */
	boolean TEST = false;
	public LoginPopupWindow(Activity activity,Handler handler) {

		super(RadioGroup.LayoutParams.WRAP_CONTENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		this.activity = activity;
		this.handler = handler;
		view = activity.getLayoutInflater().inflate(R.layout.popup_login,
				null);

		initViews();
		
		this.setContentView(view);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable());

		WidgetUtils.setWindowBgAlpha(activity,0.6f);
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WidgetUtils.setWindowBgAlpha(LoginPopupWindow.this.activity,1f);
			}
		});
	}

	public void initViews() {
		edtPhone = (EditText) view.findViewById(R.id.input_phone);
		edtPwd = (EditText) view.findViewById(R.id.input_password);
		iconPwd = (ImageView) view.findViewById(R.id.icon_password_visibility);
		btnLogin = (LinearLayout) view.findViewById(R.id.btn_login);
		txtSign = (TextView) view.findViewById(R.id.txt_sign_in);
		txtForget = (TextView) view.findViewById(R.id.txt_forget_password);

		iconPwd.setOnClickListener(new View.OnClickListener() {
			// Only the exact TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD type counts as hidden;
			// any other type, including the visible one set here, is switched back to hidden. The
			// icon's selected state mirrors visibility.
			@Override
			public void onClick(View view) {
				// 切换密码是否可见
				if (edtPwd.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
					// 当前隐藏，切换为可见
					edtPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					iconPwd.setSelected(true);
				} else {
					// 当前可见，切换为隐藏
					edtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					iconPwd.setSelected(false);
				}
				// 光标定位到最后
				edtPwd.setSelection(edtPwd.getText().length());
			}
		});
		txtSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (TEST) {
					ToastUtils.show(activity,"内测中，暂且不能注册");
				} else {
					// Dismissing first restores the activity's alpha before SignActivity starts
					// with its slide animation.
					LoginPopupWindow.this.dismiss();
					Intent i = new Intent(activity.getWindow().getContext(), SignActivity.class);
					activity.startActivity(i);
					activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			}
		});
		txtForget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismissal restores full alpha, and showPopupForgetPwd then dims the window again
				// for the second popup.
				LoginPopupWindow.this.dismiss();
				showPopupForgetPwd();
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// The error toast is built on every tap but shown only for a non-zero ret; it is
				// centred and shifted 300 px down.
				final Toast toast = Toast.makeText(activity.getWindow().getContext(),"手机号不存在或密码错误", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 300);
				final String phonenum = edtPhone.getText().toString();
				final String password = edtPwd.getText().toString();
				NetworkInteraction interaction = new NetworkInteraction();
				interaction.setURl("msget.base.login");
				interaction.setrequstData("phonenum",phonenum);
				// Only the lowercase MD5 hex digest of the password is sent, never the typed text.
				interaction.setrequstData("loginpwd",DigestUtils.md5Hex(password));
				interaction.setrequstData("devicename","android");
				interaction.setrequstData("talkId", "");
				interaction.sendGetRequest(new NetworkCallback<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject json = JSON.parseObject(responseInfo.result);
						int status = json.getIntValue("ret");
						if (status == 0) {
							LogUtils.e("iiiiiiiii------------" + responseInfo.result);
							JSONObject jo = JSON.parseObject(responseInfo.result);
							// The user record is read from data.list of the reply.
							jo = jo.getJSONObject("data");
							jo = jo.getJSONObject("list");
							GlobalParams.me = JSON.parseObject(jo.toJSONString(),MyInfoBean.class);
							LogUtils.e("mmmmmmmmmmmmmm....." + GlobalParams.me.toString());
							// The phone and hash are set after parsing, overwriting whatever the
							// parsed record held for them.
							GlobalParams.me.setPhone(phonenum);
							GlobalParams.me.setPassword(DigestUtils.md5Hex(password));
							handler.sendEmptyMessage(MainApplication.MAIN_LOGIN);

						} else {
							toast.show();
						}
					}
				});
			}
		});
	}

	/**
	 * 显示忘记密码弹出窗口
	 */
	private void showPopupForgetPwd() {
		// A new reset popup is built on each call; its own dismiss listener puts the alpha back to
		// 1.
		popupForgetPwd = new ForgetPwdPopupWindow(activity);

		WidgetUtils.setWindowBgAlpha(activity,0.6f);
		popupForgetPwd.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WidgetUtils.setWindowBgAlpha(activity,1f);
			}
		});
		// Centred over the activity's decor view.
		popupForgetPwd.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
}
