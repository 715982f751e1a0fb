/*
 * Edits one profile column in a popup. The hint is built from typeName. Confirm sends
 * msget.base.setinfo as a GET with rpid, vcolname and the typed value, then dismisses at once
 * without waiting for the reply. When the reply's ret is "0", the caller's TextView is updated,
 * GlobalParams.me is changed through setInfo, and the main handler is asked for MAIN_UPDATE_ME.
 * subPortrait posts a separate upload with vcolname=ava_img and reports through uploadListener's
 * toasts.
 */
package cn.elnebex.lebronjiang.mivavex.activity.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.ToastUtils;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputWindow extends PopupWindow {

	Activity activity;
	View view;
	Handler handler ;
	TextView textView;
	EditText input;
	LinearLayout btnConfirm;
	ForgetPwdPopupWindow popupForgetPwd;
	String vcolname;
	String typeName;
	public InputWindow(Activity activity,TextView textView,String vcolname,String typeName) {

		super(RadioGroup.LayoutParams.WRAP_CONTENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		this.textView = textView;
		this.activity = activity;
		this.vcolname = vcolname;
		this.typeName = typeName;
		view = activity.getLayoutInflater().inflate(R.layout.popup_input,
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
				WidgetUtils.setWindowBgAlpha(InputWindow.this.activity,1f);
			}
		});
	}

	public void initViews() {
		input = (EditText) view.findViewById(R.id.input);
		input.setHint("请输入" + typeName);
		btnConfirm = (LinearLayout) view.findViewById(R.id.btn_queding);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// The text is captured at click time, so the callback shows and stores exactly
				// what was sent.
				final String text = input.getText().toString();
				NetworkInteraction interaction = new NetworkInteraction();
				interaction.setURl("msget.base.setinfo");
				interaction.setrequstData("rpid", GlobalParams.me.getRpid());
				interaction.setrequstData("vcolname",vcolname);
				interaction.setrequstData("vcolvalue", text);
				interaction.setrequstData("isAND", "Y");
				interaction.sendGetRequest(new NetworkCallback<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						com.alibaba.fastjson.JSONObject json = JSON.parseObject(responseInfo.result);
						String ret = json.getString("ret");
						// Only ret "0" changes anything; any other value leaves the label and
						// profile as they were and shows no message.
						if(ret.equals("0")){
							textView.setText(text);
							setInfo(vcolname,text);
							// the header shows the name too
							((MainApplication) activity.getApplication()).getMainHandler().sendEmptyMessage(MainApplication.MAIN_UPDATE_ME);
							ToastUtils.show(activity, "修改成功！");
						}
					}
				});
				// Runs right after the request is queued, before any reply; the callback still
				// works through the captured textView and activity.
				InputWindow.this.dismiss();
			}
		});
	}

	/**
	 * Success is judged by the code string "success"; any other code and any failure give the same
	 * "未修改成功" toast.
	 */
	NetworkInteraction.ResponseListener uploadListener = new NetworkInteraction.ResponseListener() {

		@Override
		public void onSuccess(int statusCode, String code, String msg,
							  JSONObject data, JSONArray arrayData ,String rpid) throws JSONException {
			if (code.equals("success")) {
				ToastUtils.show(activity, "修改成功");
			} else {
				ToastUtils.show(activity, "未修改成功");
			}
		}

		@Override
		public void onFailure(String type, String msg) {
			ToastUtils.show(activity, "未修改成功");
		}
	};

	private void subPortrait() {
		NetworkInteraction interaction = new NetworkInteraction();
		interaction.uploadDataAndFileFromServer2(uploadListener, activity,
				"msget.base.setinfo",
				null,
				"rpid=" + GlobalParams.me.getRpid(),
				"vcolname=ava_img");
	}
	/**
	 * Maps server column names to MyInfoBean setters, matched case-sensitively; for example
	 * "motto" goes to setSignature. Any other name, such as one not listed, leaves GlobalParams.me
	 * unchanged.
	 */
	public void setInfo(String vcolname, String vcolvalue) {
		switch (vcolname) {
			case "real_Name":
				GlobalParams.me.setUsername(vcolvalue);
				break;
			case "occupation":
				GlobalParams.me.setJob(vcolvalue);
				break;
			case "company":
				GlobalParams.me.setCompany(vcolvalue);
				break;
			case "address":
				GlobalParams.me.setLocation(vcolvalue);
				break;
			case "motto":
				GlobalParams.me.setSignature(vcolvalue);
				break;
		}
	}
}
