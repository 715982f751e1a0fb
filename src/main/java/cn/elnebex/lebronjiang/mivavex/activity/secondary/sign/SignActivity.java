/*
 * Hosts the two-step registration screen: it builds a top bar with a back button and the title,
 * and places SignPhoneFragment in the container. It also holds the phone number and password that
 * the registration fragments hand to one another through the setters and getters. These two values
 * survive activity recreation through the saved-state bundle, under the same keys in onCreate and
 * onSaveInstanceState.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.sign;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;

public class SignActivity extends FragmentActivity {

	RelativeLayout topPanel;
	View view;
	SignPhoneFragment mSignFragment;
	String phonenum;
	String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the values written by onSaveInstanceState, so the getters still return them
		// after the system recreates the activity.
		if (savedInstanceState != null) {
			phonenum = savedInstanceState.getString("phonenum");
			password = savedInstanceState.getString("password");
		}
		setContentView(R.layout.activity_sign);
		// 初始化top
		initTop();
		initViews();
		initData();
	}

	private void initTop() {
		topPanel = (RelativeLayout) findViewById(R.id.top_panel);
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout leftView = (LinearLayout) inflater.inflate(R.layout.top_left_back, null);
		LinearLayout mediumView = (LinearLayout) inflater.inflate(R.layout.top_medium_title, null);
		((LinearLayout) topPanel.findViewById(R.id.top_panel_left)).addView(leftView);
		((LinearLayout) topPanel.findViewById(R.id.top_panel_medium)).addView(mediumView);
		// The back listener is attached to the whole top_panel_left container, not just to the
		// inflated back view inside it.
		findViewById(R.id.top_panel_left).setOnClickListener(SecondaryListeners.getBackListener(SignActivity.this));
		// ---top初始化完成
	}

	private void initViews() {
		// initData looks up txt_title through this decor view, so initViews must run before
		// initData.
		view = getWindow().getDecorView();
		mSignFragment = new SignPhoneFragment();

		// After recreation the fragment manager has already restored a fragment into the
		// container, so adding only when it is empty avoids stacking a second copy; mSignFragment
		// is then created but not attached.
		if (getSupportFragmentManager().findFragmentById(R.id.container) == null)
			getSupportFragmentManager().beginTransaction().add(R.id.container, mSignFragment).show(mSignFragment).commit();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("phonenum", phonenum);
		outState.putString("password", password);
	}

	private void initData() {
		WidgetUtils.setText(view, R.id.txt_title, "注册");
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}
}
