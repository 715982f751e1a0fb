/*
 * Shows a centered dialog with no title, two-thirds of the screen wide, holding two text options
 * that are each wired to a click listener the caller supplies; the dialog does not dismiss itself
 * on either click.
 */
package cn.elnebex.lebronjiang.mivavex.hailong;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.Mivavex.R;

public class DynamicReplyAnnymosDialog extends Dialog {
	
	private Context mContext;
	private View.OnClickListener annymosClickListener;
	private View.OnClickListener normalClickListener;
	public DynamicReplyAnnymosDialog(Context context,View.OnClickListener annymosClickListener,
			View.OnClickListener normalClickListener) {
		super(context,R.style.StyleDialogNoTitle);
		mContext = context;
		this.annymosClickListener = annymosClickListener;
		this.normalClickListener = normalClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before init sets the content view, because Android rejects window features
		// requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		init();
		initViews();
	}

	/**
	 * @Description 初始化
	 */
	private void init() {
		setContentView(R.layout.dynamic_annymos_dialog_layout);
		Window win = getWindow();
		win.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams params = win.getAttributes();
		// For example, a display 1080 px wide gives 1080 * 2 / 3 = 720 px; the height is left
		// unchanged.
		params.width = (int) ((mContext.getResources().getDisplayMetrics().widthPixels) * 2.0f / 3);
		win.setAttributes(params);
	}
	
	/**
	 * @Description 初始化控件
	 */
	private void initViews(){
		// This runs after init, so the layout set there supplies these views.
		TextView anymosTextView = (TextView) findViewById(R.id.dynamic_dialog_with_annymos);
		TextView noAnymosTextView = (TextView) findViewById(R.id.dynamic_dialog_no_annymos);
		anymosTextView.setOnClickListener(annymosClickListener);
		noAnymosTextView.setOnClickListener(normalClickListener);
	}
}
