/*
 * Collects text, picture paths and a visibility flag in fields, then post() sends them in one
 * multipart request whose reply arrives in the res listener. Pictures come back one at a time from
 * GalleryAndCameraActivity through onActivityResult and are appended to pathList. Deletions come
 * through the adapter's PictureListener, and both paths push the same list back to
 * GalleryDisplayGroupAdapter. The flag changes only in the popup's onOK and is mirrored into the
 * label by showWhoCanSee. On success the activity signals the home and own-page screens through
 * handlers kept in MainApplication rather than calling them.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.activity.popup.WhocanseePopupWindow;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.hailong.adapter.GalleryDisplayGroupAdapter;
import cn.elnebex.lebronjiang.mivavex.hailong.view.EnlargedGridView;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.ToastUtils;

import com.Mivavex.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 发布动态: text, up to 9 pictures and who may see it, sent to msget.dynamic.post. On success the
 * home feed and the own page reload their dynamics.
 */
public class PostDynamicActivity extends Activity {

	private EditText edtContent;
	private TextView txtWhoCanSee;
	/**
	 * Shared with the adapter; its order is the order shown and the order of the upload parts.
	 */
	private ArrayList<String> pathList = new ArrayList<String>();
	private GalleryDisplayGroupAdapter galleryAdapter;
	/**
	 * false means public; it is sent as isprivate 1 or 0.
	 */
	private boolean privateDynamic = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_dynamic);
		initTop();
		edtContent = (EditText) findViewById(R.id.input_dynamic);
		txtWhoCanSee = (TextView) findViewById(R.id.txt_who_can_see);
		showWhoCanSee();

		galleryAdapter = new GalleryDisplayGroupAdapter(this, pathList);
		galleryAdapter.setPictureListener(new GalleryDisplayGroupAdapter.PictureListener() {
			@Override
			public void deletePicture(int position) {
				pathList.remove(position);
				// The adapter is handed the same list again after each change so the grid redraws.
				galleryAdapter.setPathList(pathList);
			}

			@Override
			public void addPicture(int position, int leftCount) {
				// Each add opens the picker in non-portrait mode for one picture, which returns
				// through onActivityResult.
				Intent intent = new Intent(PostDynamicActivity.this, GalleryAndCameraActivity.class);
				intent.putExtra("portrait", false);
				startActivityForResult(intent, MainApplication.GALLERY_CAMERA_REQUEST);
			}
		});
		((EnlargedGridView) findViewById(R.id.grid_pictures)).setAdapter(galleryAdapter);

		findViewById(R.id.who_can_see).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup starts from the current flag, and only onOK copies its choice back, so
				// closing it any other way keeps the old setting.
				new WhocanseePopupWindow(PostDynamicActivity.this, privateDynamic) {
					@Override
					public void onOK() {
						privateDynamic = isPrivate();
						showWhoCanSee();
					}
				}.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			}
		});
	}

	private void showWhoCanSee() {
		// The label joins two string resources with a full-width colon, for example
		// label_who_can_see + "：" + label_public.
		txtWhoCanSee.setText(getString(R.string.label_who_can_see) + "："
				+ getString(privateDynamic ? R.string.label_private : R.string.label_public));
	}

	private void initTop() {
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout medium = (LinearLayout) inflater.inflate(R.layout.top_medium_title, null);
		((TextView) medium.findViewById(R.id.txt_title)).setText(R.string.label_post_dynamic);
		LinearLayout right = (LinearLayout) inflater.inflate(R.layout.top_right_btn, null);
		((TextView) right.findViewById(R.id.txt_btn)).setText(R.string.btn_post);
		((LinearLayout) findViewById(R.id.top_panel_left)).addView(inflater.inflate(R.layout.top_left_back, null));
		((LinearLayout) findViewById(R.id.top_panel_medium)).addView(medium);
		((LinearLayout) findViewById(R.id.top_panel_right)).addView(right);
		// The whole left panel takes the back click, not only the inflated back view.
		findViewById(R.id.top_panel_left).setOnClickListener(SecondaryListeners.getBackListener(this));
		findViewById(R.id.top_panel_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				post();
			}
		});
	}

	private void post() {
		String content = edtContent.getText().toString().trim();
		// Only the trimmed text is required; a post with no pictures sends an empty file map.
		if (content.length() == 0) {
			ToastUtils.show(this, "请输入动态内容");
			return;
		}
		// Picture files go as parts "0", "1", ... in the order shown.
		Map<String, String> images = new HashMap<String, String>();
		// Two pictures, for example, become parts "0" and "1", each mapped to its file path.
		for (int i = 0; i < pathList.size(); i++) {
			images.put("" + i, pathList.get(i));
		}
		// The form fields go as "key=value" strings next to the file map, and the reply is handled
		// by res.
		new NetworkInteraction().uploadDataAndFileFromServer2(res, this, "msget.dynamic.post", images,
				"rpid=" + GlobalParams.me.getRpid(),
				"content=" + content,
				"isprivate=" + (privateDynamic ? 1 : 0));
	}

	NetworkInteraction.ResponseListener res = new NetworkInteraction.ResponseListener() {

		@Override
		public void onSuccess(int statusCode, String code, String msg, JSONObject data, JSONArray dataPath, String rpid) throws JSONException {
			// Only code "0" counts as success; any other code shows the failure toast and keeps
			// the activity open so the user can retry.
			if ("0".equals(code)) {
				ToastUtils.show(PostDynamicActivity.this, "发布成功");
				MainApplication app = (MainApplication) getApplication();
				Handler home = app.getHomeHandler();
				// A handler is null when its screen has not registered one, and that screen is
				// skipped.
				if (home != null) {
					home.sendEmptyMessage(MainApplication.DYNAMIC_LOAD);
				}
				Handler my = app.getMyHandler();
				if (my != null) {
					my.sendEmptyMessage(MainApplication.DYNAMIC_MY_REFRESH);
				}
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			} else {
				ToastUtils.show(PostDynamicActivity.this, "发布失败");
			}
		}

		@Override
		public void onFailure(String url, String message) {
			ToastUtils.show(PostDynamicActivity.this, "发布失败");
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MainApplication.GALLERY_CAMERA_REQUEST && resultCode == RESULT_OK) {
			// The "path" extra is the local copy written by GalleryAndCameraActivity.
			pathList.add(data.getStringExtra("path"));
			galleryAdapter.setPathList(pathList);
		}
	}
}
