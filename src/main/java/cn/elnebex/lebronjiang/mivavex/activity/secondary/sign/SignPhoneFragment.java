/*
 * Runs the phone step of sign-up: the user enters a phone number, requests an SMS code, types a
 * password twice and taps next. Tapping next starts a chain of checks, each begun from the
 * previous network callback: checkPhoneExistence asks the server whether the number is taken,
 * checkCodeCorrectness verifies the code, and checkPwd validates the passwords locally before
 * handing phone and password to SignActivity and swapping in SignInfoFragment. Requesting a code
 * goes through a confirm popup whose OK button sends the code and starts CustomTimerHandler, which
 * counts down on the get-code label. The label text doubles as state: the get-code button only
 * acts while the label shows one of its two idle texts.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.sign;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.TimerHandler;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.ReadUtils;
import cn.elnebex.lebronjiang.mivavex.utils.ToastUtils;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import java.io.InputStream;

/**
 * Must be hosted by SignActivity, since the next-button handler and checkPwd cast the activity to
 * it and would throw with any other host.
 */
@SuppressWarnings("deprecation")
public class SignPhoneFragment extends Fragment {

	View view;
	Activity activity;
	LinearLayout btnNext;
	LinearLayout btnGetCode;
	private boolean INVITE = false;//邀请信息是否开启
	EditText edtPhone, edtCode, edtPwd, edtRePwd,input_invite;

	ImageView iconPwd, iconRePwd;
	TextView txtTip, txtGetCode, txtAgreement;
	LinearLayout viewTip;
	View input_invite_area;
	/**
	 * popupCode and popupExisted are built once and reused, while popupAgreement is rebuilt on
	 * every show.
	 */
	PopupWindow popupCode, popupExisted, popupAgreement;
	/**
	 * Number captured at the moment the code is sent from the confirm popup.
	 */
	String phonenum;

	/**
	 * Created with the fragment itself so the timer callbacks can reach txtGetCode and btnGetCode
	 * through reference.
	 */
	CustomTimerHandler handler = new CustomTimerHandler(this);

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		view = inflater.inflate(R.layout.sign_phone, container, false);
		initViews();
		return view;
	}

	private void initViews() {
		// ADJUST_PAN pans the window instead of resizing it when the keyboard appears.
		activity.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// 获取焦点，否则输入框直接有焦点
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();

		viewTip = (LinearLayout) view.findViewById(R.id.tip);
		txtTip = (TextView) view.findViewById(R.id.txt_tip);
		edtPhone = (EditText) view.findViewById(R.id.input_phone);
		edtCode = (EditText) view.findViewById(R.id.input_code);
		edtPwd = (EditText) view.findViewById(R.id.input_password);
		edtRePwd = (EditText) view.findViewById(R.id.input_repeat_password);
		iconPwd = (ImageView) view.findViewById(R.id.icon_password_visibility);
		iconRePwd = (ImageView) view
				.findViewById(R.id.icon_repeat_password_visibility);
		btnGetCode = (LinearLayout) view.findViewById(R.id.btn_get_code);
		txtGetCode = (TextView) view.findViewById(R.id.txt_get_code);

		btnNext = (LinearLayout) view.findViewById(R.id.btn_next);
		txtAgreement = (TextView) view.findViewById(R.id.txt_agreement);
		
		input_invite_area = view.findViewById(R.id.input_invite_area);
	    input_invite =  (EditText) view.findViewById(R.id.input_invite);
	    // INVITE is false at its declaration and is not changed here, so the invite field stays
	    // hidden and the else branch of the get-code handler is the one that runs.
	    if(INVITE){
	    	input_invite_area.setVisibility(View.VISIBLE);
	    }else{
	    	input_invite_area.setVisibility(View.GONE);
	    }

		btnGetCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);// 隐藏键盘
				if(INVITE){
					String inviteCode = input_invite.getText().toString();
					if (!CommonMethods.phoneIsCompliance(edtPhone)) {
						txtTip.setText(R.string.label_phone_tip);
						viewTip.setVisibility(View.VISIBLE);
					}else{
						viewTip.setVisibility(View.INVISIBLE);
						String code_str = txtGetCode.getText().toString();
						// Only an idle label lets a request through; while the countdown text is
						// shown, clicks do nothing.
						if(code_str.equals("重新获取")||code_str.equals("获取验证码")){
							// With invites on, the typed code must match a fixed literal, ignoring
							// case, before the confirm popup appears.
							if(!"a1s2d3f4".equalsIgnoreCase(inviteCode)){
								ToastUtils.show(getActivity(), "邀请码错误,无法获取验证码");
							}else{
								showPopupCode();
							}
							
						}

					}
				}else{
					String code_str = txtGetCode.getText().toString();
					// The idle-label check comes before the phone check here, so an invalid number
					// entered during a countdown shows no tip.
					if (code_str.equals("重新获取")||code_str.equals("获取验证码")) {
						if (CommonMethods.phoneIsCompliance(edtPhone)) {
							showPopupCode();
						} else {
							txtTip.setText(R.string.label_phone_tip);
							viewTip.setVisibility(View.VISIBLE);
						}
					}
				}

				
			}
		});

		// 密码明文 ：本来就是明文的话，点击一次设置为密文
		iconPwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Toggles by comparing against the exact masked type; any other type, including
				// the visible one set below, is treated as visible and is masked again on the next
				// tap.
				if (edtPwd.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
					edtPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					iconPwd.setSelected(true);
				} else {
					edtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					iconPwd.setSelected(false);
				}
				// Puts the cursor back at the end of the text after the input type changes.
				edtPwd.setSelection(edtPwd.getText().length());
			}
		});

		// Same toggle for the repeat field, with its own icon state.
		iconRePwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (edtRePwd.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
					edtRePwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					iconRePwd.setSelected(true);
				} else {
					edtRePwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					iconRePwd.setSelected(false);
				}
				edtRePwd.setSelection(edtRePwd.getText().length());
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((SignActivity) getActivity()).setPhonenum(edtPhone.getText()
						.toString());
				// Only a compliant number starts the server checks, though the number was already
				// stored on SignActivity above even if invalid; checkPwd stores it again once
				// every check passes.
				if (CommonMethods.phoneIsCompliance(edtPhone)) {
					checkPhoneExistence();
				} else {
					txtTip.setText(R.string.label_phone_tip);
					viewTip.setVisibility(View.VISIBLE);
				}
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtPhone.getWindowToken(), 0);// 隐藏键盘
			}
		});

		txtAgreement.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPopupAgreement();
			}
		});
	}

	private void checkPhoneExistence() {

		NetworkInteraction nt = new NetworkInteraction();
		// Asks the server about this number; the ret field of the JSON reply picks the branch.
		nt.setURl("msget.base.sign.verifyphonenum");

		String ph = edtPhone.getText().toString();
		nt.setrequstData("phonenum", ph);
		nt.sendGetRequest(new NetworkCallback<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				JSONObject jobj = JSON.parseObject(info.result);
				int  ret = jobj.getIntValue("ret");
				// ret 0 means the number is already registered, so the existed popup is shown and
				// the chain stops; any other value moves on to the code check.
				if (ret==0) {
					showPopupExisted();
				} else {
					checkCodeCorrectness();
				}
			}
		});
	}

	private void checkCodeCorrectness() {

		NetworkInteraction nt = new NetworkInteraction();
		nt.setURl("msget.base.verifycode");

		nt.setrequstData("phonenum", edtPhone.getText().toString());
		nt.setrequstData("code", edtCode.getText().toString());

		nt.sendGetRequest(new NetworkCallback<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				JSONObject jobj = JSON.parseObject(info.result);

				// ret is read as text here, unlike the integer read in checkPhoneExistence; only
				// the exact string failure stops the chain, so any other value proceeds to
				// checkPwd.
				String ret = jobj.getString("ret");
				LogUtils.e("rererererererer//....------" + jobj.toJSONString());
				
				if (!ret.equals("failure")) {
					checkPwd();
				} else {
					txtTip.setText(R.string.label_code_tip);
					viewTip.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void checkPwd() {
		// Equality is checked before the password rules, so two different passwords show the
		// same-password tip even if both are also too short.
		if (CommonMethods.pwdsAreSame(edtPwd, edtRePwd)) {
			if(CommonMethods.pwdIsCompliance(edtPwd)){
				viewTip.setVisibility(View.INVISIBLE);
				((SignActivity)activity).setPhonenum(edtPhone.getText().toString());
				((SignActivity)activity).setPassword(edtPwd.getText().toString());
				SignInfoFragment fragment = new SignInfoFragment();
				// Replaces the container with the next sign-up step, sliding in from the right.
				getFragmentManager().beginTransaction().setCustomAnimations(R.anim.right_in, R.anim.left_out).replace(R.id.container, fragment).commit();
			}else{
				txtTip.setText(R.string.label_sign_pwd_tip_len);
				viewTip.setVisibility(View.VISIBLE);
			}
		} else {
			txtTip.setText(R.string.label_sign_pwd_tip_same);
			viewTip.setVisibility(View.VISIBLE);
		}
	}

	private void showPopupExisted() {
		// Built once on first use; dimming and the dismiss listener are applied again on every
		// show.
		if (popupExisted == null) {
			LinearLayout contentView = (LinearLayout) activity
					.getLayoutInflater().inflate(R.layout.popup_sign_phone,
							null);

			contentView.findViewById(R.id.btn_ok).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							popupExisted.dismiss();
						}
					});

			contentView.findViewById(R.id.btn_find_password)
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Offers the forgot-password route for a number that is already
							// registered.
							CommonMethods.promptForgetPwd(activity);
						}
					});

			popupExisted = new PopupWindow(contentView,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, true);
		}

		popupExisted.setFocusable(true);
		popupExisted.setOutsideTouchable(true);
		// A background drawable is set so the outside-touch setting takes effect.
		popupExisted.setBackgroundDrawable(new ColorDrawable());
		// Dims the activity while the popup is up; the dismiss listener restores full opacity, so
		// any way of closing the popup must go through dismiss.
		WidgetUtils.setWindowBgAlpha(activity, 0.6f);
		popupExisted.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				WidgetUtils.setWindowBgAlpha(activity, 1.0f);
			}
		});
		popupExisted.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * 发送验证码提示框
	 */
	private void showPopupCode() {
		if (popupCode == null) {
			LinearLayout contentView = (LinearLayout) activity
					.getLayoutInflater().inflate(R.layout.popup_sign_code,
							null);
			contentView.findViewById(R.id.btn_ok).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							// Dismissing first lets the listener restore window opacity before the
							// code is sent.
							popupCode.dismiss();

							/**
							 * 向手机号发送验证码操作
							 */
							phonenum = edtPhone.getText().toString();
							viewTip.setVisibility(View.INVISIBLE);
							// Reads the field again rather than phonenum, though both hold the
							// same text at this point.
							CommonMethods.getCode(edtPhone.getText().toString());
							// Shows the full count at once; cutSecMsg then rewrites the label as
							// seconds drop, and while it shows this text the get-code button
							// ignores clicks.
							txtGetCode.setText(String.format("已发送 %ds",
									handler.getTotalSecs()));
							handler.startTimer(1000, 1000);
						}
					});

			contentView.findViewById(R.id.btn_cancel).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							popupCode.dismiss();
						}
					});

			popupCode = new PopupWindow(contentView,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, true);
		}

		// Unlike the other two popups it sets no outside-touch flag or background, so its OK and
		// cancel buttons are what close it here.
		popupCode.setFocusable(true);
		WidgetUtils.setWindowBgAlpha(activity, 0.6f);
		popupCode.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				WidgetUtils.setWindowBgAlpha(activity, 1.0f);
			}
		});
		popupCode.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	private void showPopupAgreement() {
		LinearLayout contentView = (LinearLayout) activity.getLayoutInflater()
				.inflate(R.layout.popup_agreement, null);

		// The agreement is a raw text resource parsed as HTML, read fresh each time the popup
		// opens.
		InputStream in_s = getResources().openRawResource(R.raw.txt_agreement);
		String str = ReadUtils.getStringFromInputStream(in_s);

		TextView txtContent = (TextView) contentView
				.findViewById(R.id.txt_content);
		txtContent.setText(Html.fromHtml(str));

		// A new window is made on every call and replaces the previous reference.
		popupAgreement = new PopupWindow(contentView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupAgreement.setFocusable(true);
		popupAgreement.setOutsideTouchable(true);
		popupAgreement.setBackgroundDrawable(new ColorDrawable());
		WidgetUtils.setWindowBgAlpha(activity, 0.6f);
		popupAgreement.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				WidgetUtils.setWindowBgAlpha(activity, 1.0f);
			}
		});
		popupAgreement.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * Static, so it reaches the fragment only through the base class's reference and holds no
	 * implicit outer instance.
	 */
	static class CustomTimerHandler extends TimerHandler<SignPhoneFragment> {
		public CustomTimerHandler(SignPhoneFragment fragment) {
			super(fragment);
		}

		public void cutSecMsg() {
			// Rewrites the label with the remaining seconds from getCurSec.
			reference.txtGetCode.setText(String.format(
					"已发送 %ds", getCurSec()));
		}

		public void stopMsg() {
			// Stops the timer and restores the idle label that the get-code handler accepts, which
			// is what lets the user request a new code.
			stopTimer();
			reference.txtGetCode.setText("重新获取");
			reference.btnGetCode.setEnabled(true);
		}
	}
}
