/*
 * Collects the profile step of registration (name, job, industry, city and an optional portrait),
 * taking the phone number and password from the hosting SignActivity. complete() validates the
 * input, raises isSigning against double submission and uploads everything through
 * NetworkInteraction. The response listener res either clears isSigning or shows the success
 * dialog and registers an IM account named by rpid. That account is then logged in and its
 * nickname set. Pickers report back through onActivityResult, and the industry picker can also
 * report through InnerHandler.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.sign;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainActivity;
import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.base.DebugLog;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.hailong.StringUtils;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.ImageUtils;
import cn.elnebex.lebronjiang.mivavex.utils.ToastUtils;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.Mivavex.R;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInfoFragment extends Fragment {
	Activity activity;
	View view;

	EditText edtName, edtJob;
	LinearLayout viewTip;
	InnerHandler handler;
	TextView txtIndustry, txtCity;
	RelativeLayout btnIndustry, btnCity;
	LinearLayout btnComplete;
	ImageView btnUploadPortrait;
	boolean isSigning;
	String phonenum, password;
	Bitmap portrait;
	String portrait_path;
	File avatar = null;
	/**
	 * Any response code other than "0" is routed into onFailure, so isSigning is cleared and the
	 * user can try again.
	 */
	NetworkInteraction.ResponseListener res = new NetworkInteraction.ResponseListener() {

		@Override
		public void onSuccess(int statusCode, String code, String msg, JSONObject data, JSONArray arrayData,
				String rpid) throws JSONException {
			if (code.equals("0")) {
				// The name is read from the field when the response arrives and captured as final
				// for the IM callback.
				final String nikeName = edtName.getText().toString();
				showCompleteDialog();
				// 这里是做用户登录即时通讯服务器
				JMessageClient.register(rpid, rpid, new BasicCallback() {
					@Override
					public void gotResult(int status, String s) {

						setUserInfoIM(rpid, nikeName, avatar);

					}
				});

			} else {
				onFailure(code, msg);
			}

		}

		@Override
		public void onFailure(String code, String msg) {
			isSigning = false;
			ToastUtils.show(activity, "注册失败");
		}
	};

	/**
	 * Sends the action name, the imagess file map and key=value fields; the password travels as
	 * the MD5 hex digest of the plain text, the same digest later stored in preferences.
	 */
	private void mcomplete(String industry, String city) {
		new NetworkInteraction().uploadDataAndFileFromServer2(res, getActivity(), "msget.base.sign.newuser", imagess,
				"phonenum=" + phonenum, "password=" + DigestUtils.md5Hex(password),
				"name=" + edtName.getText().toString(), "job=" + edtJob.getText().toString(), "industry=" + industry, "city=" + city);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		// The handler must exist before initViews, because the industry listener is built with it.
		handler = new InnerHandler();
		view = inflater.inflate(R.layout.sign_info, container, false);
		initViews();
		initData();
		return view;
	}

	private void initViews() {

		// 解决软键盘顶起的问题
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Giving the root view focus keeps an EditText from taking focus and opening the keyboard
		// as the screen appears.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		// ----解决顶起结束

		viewTip = (LinearLayout) view.findViewById(R.id.tip);
		edtName = (EditText) view.findViewById(R.id.input_name);
		edtJob = (EditText) view.findViewById(R.id.input_job);
		txtIndustry = (TextView) view.findViewById(R.id.txt_industry);
		btnIndustry = (RelativeLayout) view.findViewById(R.id.btn_industry);
		txtCity = (TextView) view.findViewById(R.id.txt_city);
		btnCity = (RelativeLayout) view.findViewById(R.id.btn_city);
		btnUploadPortrait = (ImageView) view.findViewById(R.id.btn_upload_portrait);
		btnComplete = (LinearLayout) view.findViewById(R.id.btn_complete);

		btnIndustry.setOnClickListener(SecondaryListeners.getIndustryListListenerForFrag(this, handler));
		btnCity.setOnClickListener(SecondaryListeners.getCityListListenerForFrag(this));
		btnUploadPortrait.setOnClickListener(SecondaryListeners.getGalleryAndCameraListenerForFrag(this, true));
		btnComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				complete();
			}
		});
	}

	private void complete() {
		// The checks run in a fixed order (phone, name, industry, city not "选择全部", industry not
		// "选择全部"), and only the first failure is shown; job is never required.
		if (isSigning) {
			Toast.makeText(activity, "正在注册，请勿重复点击", Toast.LENGTH_SHORT).show();
			return;
		} else {
			String industry = txtIndustry.getText().toString();
			String city = txtCity.getText().toString();
			if (StringUtils.isEmpty(phonenum)) {
				ToastUtils.show(getActivity(), "请输入手机号");
				return;
			}

			if (StringUtils.isEmpty(edtName.getText().toString())) {

				ToastUtils.show(getActivity(), "请输入姓名");
				return;
			}
			if (StringUtils.isEmpty(industry)) {
				ToastUtils.show(getActivity(),"请选择所在行业");
				return;
			}
			if ("选择全部".equals(city)) {

				ToastUtils.show(getActivity(), "区域信息不能选择全部");
				return;
			}
			if ("选择全部".equals(industry)) {

				ToastUtils.show(getActivity(), "行业不能选择全部");
				return;
			}
			// Only onFailure clears this flag, so after a successful response further taps keep
			// getting the "already registering" toast.
			isSigning = true;
			viewTip.setVisibility(View.INVISIBLE);

			// When no portrait was picked, the value stored under "0" is null.
			imagess.put("0", portrait_path);

			mcomplete(industry, city);
			if (portrait_path != null) {
				// avatar is what onSuccess passes to setUserInfoIM; it stays null without a
				// portrait.
				avatar = new File(portrait_path);
			}
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		}

	}

	/**
	 * Only the nickname field is updated; avatarFile is not used in this method.
	 */
	private void setUserInfoIM(final String rpid, final String nikeName, File avatarFile) {

		// rpid is used as both the IM user name and password
		JMessageClient.login(rpid, rpid, new BasicCallback() {
			@Override
			public void gotResult(int status, String desc) {
				LogUtils.e("iiiiimmmmmm.........................." + status + "............"
						+ JMessageClient.getMyInfo());
				// Status 0 means the login succeeded; only then is the nickname pushed with
				// updateMyInfo.
				if (status == 0) {
					UserInfo myUserInfo = JMessageClient.getMyInfo();
					myUserInfo.setNickname(nikeName);
					JMessageClient.updateMyInfo(UserInfo.Field.nickname, myUserInfo, new BasicCallback() {
						@Override
						public void gotResult(int status, String desc) {
							if (status == 0) {
								LogUtils.e("jmresult-------------------" + desc);
								DebugLog.v("updateMyInfo success");
							}
						}
					});
				}

			}
		});
	}

	private void initData() {
		// The cast requires the host to be SignActivity; both values are null if the earlier step
		// never set them, and complete() rejects an empty phone number.
		phonenum = ((SignActivity) activity).getPhonenum();
		password = ((SignActivity) activity).getPassword();
	}

	/**
	 * Returns true only when name and job are non-empty and the industry and city texts differ
	 * from their placeholders "行业" and "城市".
	 */
	private boolean infoIsCompleted() {
		if (!edtName.getText().toString().equals(""))
			if (!edtJob.getText().toString().equals(""))
				return !(txtIndustry.getText().toString().equals("行业"))
						&& !(txtCity.getText().toString().equals("城市"));
		return false;
	}

	private void showCompleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("注册成功");
		builder.setMessage("欢迎加入品将！\n" + "登录后您可以从设置里修改资料,点登录将自动登录");
		builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				Intent intent = new Intent(SignInfoFragment.this.activity, MainActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);

				// apply() updates the in-memory preferences at once, so the auto-login triggered
				// on the next line already sees auto=true and the hashed password.
				activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("auto", true)
						.putString("phonenum", phonenum).putString("password", DigestUtils.md5Hex(password)).apply();
				((MainApplication) activity.getApplication()).getMainHandler().sendEmptyMessage(MainApplication.MAIN_AUTO_LOGIN);

			}
		});

		builder.create().show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// RESULT_FIRST_USER aborts before any request code is examined.
		if (resultCode == Activity.RESULT_FIRST_USER)
			return;
		switch (requestCode) {
		case MainApplication.CITY_LIST_REQUEST: // city picker
			if (resultCode == Activity.RESULT_OK) {
				// The city picker returns its choice under the extra "currentAddr", which becomes
				// the city sent by complete().
				String city = data.getStringExtra("currentAddr");
				txtCity.setText(city);
			}
			break;
		case MainApplication.INDUSTRY_LIST_REQUEST: // industry picker
			if (resultCode == Activity.RESULT_OK) {
				String industry = data.getStringExtra("industry");
				txtIndustry.setText(industry);
			}
			break;
		case MainApplication.GALLERY_CAMERA_REQUEST: // gallery / camera
			if (resultCode == Activity.RESULT_OK) {

				// The path is kept for the upload in complete(); the button shows
				// ImageUtils.IntegrateTwoImages applied to the frame drawable and the decoded
				// portrait.
				portrait_path = data.getStringExtra("path");

				portrait = BitmapFactory.decodeFile(portrait_path);
				int frame_id = R.drawable.img_portrait_shape;
				btnUploadPortrait.setImageBitmap(ImageUtils.IntegrateTwoImages(
						BitmapFactory.decodeResource(getResources(), frame_id), portrait));
			}
			break;
		}
	}

	/**
	 * Upload files keyed by string; complete() only ever fills key "0".
	 */
	private Map imagess = new HashMap();
	/**
	 * Created in onCreateView with the no-argument constructor, so it runs on the main thread and
	 * may touch views; the obj of INDUSTRY_SELECT_CALLBACK must be the industry string, and all
	 * other messages are ignored.
	 */
	final class InnerHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MainApplication.INDUSTRY_SELECT_CALLBACK: // industry selected
				txtIndustry.setText((String) msg.obj);
				break;

			default:
				break;
			}

		}
	}
}
