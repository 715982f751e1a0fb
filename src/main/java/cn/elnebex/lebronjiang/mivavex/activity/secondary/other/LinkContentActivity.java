/*
 * Shows static text from its layout under a back button and a fixed title. Each TextView that is a
 * direct child of the content container is re-rendered as HTML.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.other;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;

public class LinkContentActivity extends Activity {

	RelativeLayout topPanel;

	View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_link_content);
		initTop();
		initViews();
		initData();
	}

	private void initTop() {
		topPanel = (RelativeLayout) findViewById(R.id.top_panel);
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout leftView = (LinearLayout) inflater.inflate(
				R.layout.top_left_back, null);
		LinearLayout mediumView = (LinearLayout) inflater.inflate(
				R.layout.top_medium_title, null);

		((LinearLayout) topPanel.findViewById(R.id.top_panel_left))
				.addView(leftView);
		((LinearLayout) topPanel.findViewById(R.id.top_panel_medium))
				.addView(mediumView);

		findViewById(R.id.top_panel_left).setOnClickListener(
				SecondaryListeners.getBackListener(this));
	}

	private void initViews() {
		view = getWindow().getDecorView();
	}

	private void initData() {

		// The title is a fixed string, not read from the intent.
		WidgetUtils.setText(topPanel, R.id.txt_title, "张伟明");
		
		LinearLayout content = (LinearLayout) findViewById(R.id.content);
		
		// Only direct children are converted. A TextView nested inside another layout keeps its
		// literal text, and any non-TextView child is skipped.
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof TextView) {
				String text = ((TextView) content.getChildAt(i)).getText().toString();
				((TextView) content.getChildAt(i)).setText(Html.fromHtml(text));
			}
		}
	}
}
