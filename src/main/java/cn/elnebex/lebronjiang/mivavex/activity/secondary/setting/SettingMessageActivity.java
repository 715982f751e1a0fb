/*
 * Shows the message settings page as a list of four fixed items built from parallel title and
 * switch arrays. CommonAdapter renders each item, hiding the switch where the item has none. Two
 * items attach click listeners that open confirmation dialogs, and the code finds those items by
 * matching their title text.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.adapter.CommonAdapter;
import cn.elnebex.lebronjiang.mivavex.adapter.ViewHolder;
import cn.elnebex.lebronjiang.mivavex.bean.SettingItemBean;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;

import java.util.ArrayList;
import java.util.List;

public class SettingMessageActivity extends Activity {
	RelativeLayout topPanel;
	ListView listView;
	List<SettingItemBean> list_data;

	View view;

	// init
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_message);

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
		view = this.getWindow().getDecorView();

		listView = (ListView) findViewById(R.id.list);
	}

	private void initData() {
		WidgetUtils.setText(view, R.id.txt_title, "消息管理");

		list_data = new ArrayList<SettingItemBean>();
		
		// The titles and the switch flags are paired by index, so both arrays must keep the same
		// length and order. The two dialog titles also appear as string literals in convert, so
		// renaming one here means changing it there too.
		String[] titles = new String[]{"清空聊天记录", "免打扰模式", "是否接受推送消息", "备份和恢复聊天记录"};
		// Only the second and third items, do-not-disturb and accept-push, get a switch.
		boolean[] swithers = new boolean[]{false, true, true, false};
		
		for (int i = 0; i < titles.length; i++) {
			SettingItemBean item = new SettingItemBean();

			item.setTitle(titles[i]);
			item.setHasSwither(swithers[i]);

			list_data.add(item);
		}

		listView.setAdapter(getListViewAdapter());

	}

	private CommonAdapter<SettingItemBean> getListViewAdapter() {
		return new CommonAdapter<SettingItemBean>(this, list_data,
				R.layout.setting_message_item) {
			@Override
			public void convert(ViewHolder helper, SettingItemBean item) {
				String title = item.getTitle();
				helper.setText(R.id.txt_title, title);

				// The switch is only ever hidden here and never made visible again, so visibility
				// depends on the layout's default.
				if (!item.hasSwither())
					helper.getView(R.id.switcher).setVisibility(View.GONE);

				// Listeners are attached by comparing titles, so items whose titles match neither
				// literal get no click handler.
				if (title.equals("清空聊天记录")) {
					helper.getConvertView().setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The builder takes the window's context. The negative button
									// cancels the dialog and the positive button dismisses it.
									AlertDialog.Builder builder = new AlertDialog.Builder(
											SettingMessageActivity.this
													.getWindow().getContext());

									builder.setTitle("提示");
									builder.setMessage("确定清空聊天记录吗？");
									builder.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
												}
											});
									builder.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
									builder.create().show();
								}
							});
				} else if (title.equals("备份和恢复聊天记录")) {
					helper.getConvertView().setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The dialog has three buttons, cancel, backup and restore,
									// and each of them closes the dialog.
									AlertDialog.Builder builder = new AlertDialog.Builder(
											SettingMessageActivity.this
													.getWindow().getContext());

									builder.setTitle("提示");
									builder.setMessage("您最近的一次备份发生在：无记录");
									builder.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
												}
											});
									builder.setNeutralButton("备份",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.cancel();
												}
											});
									builder.setPositiveButton("还原",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
									builder.create().show();
								}
							});
				}
			}
		};
	}
}
