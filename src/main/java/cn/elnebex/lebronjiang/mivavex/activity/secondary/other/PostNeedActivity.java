/*
 * Gathers four fields and sends them as one request to msget.need.post. Industry and city are not
 * typed but filled by pickers: the industry popup posts its choice to this activity's Handler,
 * while the city list answers through onActivityResult under CITY_LIST_REQUEST. A post can only
 * pass validation after both pickers have filled their fields. The JSON reply's "ret" field
 * decides success.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.ToastUtils;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 发布需求: title, industry, city and description, sent to msget.need.post. The need then shows
 * in 已发布的需求 and in other users' 求购列表.
 */
public class PostNeedActivity extends Activity {

	private EditText edtTitle;
	private EditText edtContent;
	private TextView txtCategory;
	private TextView txtLocation;

	/** The industry popup reports "group/child" as message INDUSTRY_SELECT_CALLBACK. */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MainApplication.INDUSTRY_SELECT_CALLBACK) {
				txtCategory.setText((String) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_need);
		initTop();
		edtTitle = (EditText) findViewById(R.id.input_need_title);
		edtContent = (EditText) findViewById(R.id.input_need_content);
		txtCategory = (TextView) findViewById(R.id.txt_need_category);
		txtLocation = (TextView) findViewById(R.id.txt_need_location);
		txtCategory.setOnClickListener(SecondaryListeners.getIndustryListListener(this, handler));
		// The city listener gets no handler; its choice returns through onActivityResult below.
		txtLocation.setOnClickListener(SecondaryListeners.getCityListListener(this));
	}

	private void initTop() {
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout medium = (LinearLayout) inflater.inflate(R.layout.top_medium_title, null);
		((TextView) medium.findViewById(R.id.txt_title)).setText(R.string.label_post_need);
		LinearLayout right = (LinearLayout) inflater.inflate(R.layout.top_right_btn, null);
		((TextView) right.findViewById(R.id.txt_btn)).setText(R.string.btn_post);
		((LinearLayout) findViewById(R.id.top_panel_left)).addView(inflater.inflate(R.layout.top_left_back, null));
		((LinearLayout) findViewById(R.id.top_panel_medium)).addView(medium);
		((LinearLayout) findViewById(R.id.top_panel_right)).addView(right);
		findViewById(R.id.top_panel_left).setOnClickListener(SecondaryListeners.getBackListener(this));
		findViewById(R.id.top_panel_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				post();
			}
		});
	}

	private void post() {
		String title = edtTitle.getText().toString().trim();
		String industry = txtCategory.getText().toString();
		String city = txtLocation.getText().toString();
		String content = edtContent.getText().toString().trim();
		// Checks run in order and stop at the first empty field; with title and city both empty,
		// only the title toast shows. Title and content are trimmed, while industry and city are
		// taken exactly as displayed.
		if (title.length() == 0) {
			ToastUtils.show(this, "请输入需求标题");
		} else if (industry.length() == 0) {
			ToastUtils.show(this, "请选择需求类别");
		} else if (city.length() == 0) {
			ToastUtils.show(this, "请选择需求地点");
		} else if (content.length() == 0) {
			ToastUtils.show(this, "请输入需求描述");
		} else {
			// Each setrequstData call adds one key/value pair to the request sent by
			// sendGetRequest.
			NetworkInteraction interaction = new NetworkInteraction();
			interaction.setURl("msget.need.post");
			interaction.setrequstData("rpid", GlobalParams.me.getRpid());
			interaction.setrequstData("title", title);
			interaction.setrequstData("industry", industry);
			interaction.setrequstData("city", city);
			interaction.setrequstData("content", content);
			interaction.sendGetRequest(new NetworkCallback<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// A "ret" of 0 means success; any other value shows the failure toast and
					// keeps the form for another try.
					if (JSON.parseObject(responseInfo.result).getIntValue("ret") == 0) {
						ToastUtils.show(PostNeedActivity.this, "发布成功");
						finish();
						overridePendingTransition(R.anim.left_in, R.anim.right_out);
					} else {
						ToastUtils.show(PostNeedActivity.this, "发布失败");
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MainApplication.CITY_LIST_REQUEST && resultCode == RESULT_OK) {
			// The city list returns its choice in the "currentAddr" extra.
			txtLocation.setText(data.getStringExtra("currentAddr"));
		}
	}
}
