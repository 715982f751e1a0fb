/*
 * Runs the screen for asking to become a consultant, and picks one of four layouts from the user's
 * authentication and consultant state. Only the form layout gets interactive rows. In it, the user
 * picks a business-card image plus up to three qualification rows and three auxiliary rows, and
 * each row has a name and an image. Image picks go out through GalleryAndCameraActivity and come
 * back in onActivityResult, where the request code says which row the image belongs to. On submit,
 * the chosen image paths are numbered into one map and uploaded, and uploadListener handles the
 * server's reply.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.GalleryAndCameraActivity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.DialogUtils;
import cn.elnebex.lebronjiang.mivavex.utils.ToastUtils;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingConsultantActivity extends Activity {
	ImageView btnAddBusinussCard;
	LinearLayout viewQualifications, viewAuxiliaries, btnAddQualification,
			btnAddAuxiliary, btnSubmit, viewTip;
	RelativeLayout topPanel;
	View view;

	/**
	 * Set only when the picker returns for request code 0. It stays null until a business card is
	 * chosen, and that is all checkCompletion tests.
	 */
	String businuss_card_path;
	/**
	 * Keyed by row tag, with odd tags for qualifications and even tags for auxiliaries. An entry
	 * is added when a row's image is picked and removed when the row is deleted, so a row with no
	 * image yet has no entry.
	 */
	SparseArray<String> qualifications_path, auxiliaries_path;
	/**
	 * The index fields are the next row tags to hand out. They start at 1 and 2 and step by 2, so
	 * parity tells the two kinds apart and neither ever equals the business card's request code 0.
	 * The num fields count the rows on screen, and the add listeners cap them at 3.
	 */
	int qualification_index = 1, auxiliary_index = 2, qualification_num = 1,
			auxiliary_num = 1;

	// init
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		view = this.getWindow().getDecorView();

		if (GlobalParams.me.getAuthenticated() != 2) {
			// 未认证
			setContentView(R.layout.activity_setting_upgrade_notauthed);
			notAuthed();
		} else {
			// A consultant value of 1 means under review and 2 means already a consultant. Only
			// the default branch builds the form, so the view fields and path arrays stay null
			// under the other layouts.
			switch (GlobalParams.me.getConsultant()) {
			case 1:
				// 在审核中
				setContentView(R.layout.activity_setting_upgrade_ing);
				break;
			case 2:
				// 已是顾问
				setContentView(R.layout.activity_setting_upgrade_have);
				break;
			default:
				// 已认证
				setContentView(R.layout.activity_setting_upgrade_authed);

				initViews();
				initData();

				break;
			}
		}

		// This runs after every layout choice, so each of the four layouts must contain top_panel
		// and txt_title.
		initTop();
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

		WidgetUtils.setText(view, R.id.txt_title, "升级顾问");
	}

	private void notAuthed() {
		// The activity calls finish() before starting the auth screen, so pressing back there does
		// not return to this page.
		findViewById(R.id.btn_to_complete).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finish();
						Intent it = new Intent(
								SettingConsultantActivity.this.getWindow()
										.getContext(),
								SettingAuthActivity.class);
						startActivity(it);
						overridePendingTransition(R.anim.right_in,
								R.anim.left_out);
					}
				});
	}

	private void initViews() {
		// The decor view takes focus at start so the focus does not begin in a name field.
		// ADJUST_PAN pans the window instead of resizing it when the keyboard opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();

		btnAddBusinussCard = (ImageView) findViewById(R.id.btn_add_business_card);

		viewQualifications = (LinearLayout) findViewById(R.id.qualifications);
		viewAuxiliaries = (LinearLayout) findViewById(R.id.auxiliaries);

		btnAddQualification = (LinearLayout) findViewById(R.id.btn_add_qualification);
		btnAddAuxiliary = (LinearLayout) findViewById(R.id.btn_add_auxiliary);

		btnSubmit = (LinearLayout) findViewById(R.id.btn_submit);

		viewTip = (LinearLayout) findViewById(R.id.tip);

		// 初始状态
		// 名片
		btnAddBusinussCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent it = new Intent(SettingConsultantActivity.this,
						GalleryAndCameraActivity.class);
				it.putExtra("portrait", false);
				startActivityForResult(it, 0);
			}
		});

		// toast
		final Toast num_toast = Toast.makeText(this.getWindow().getContext(),
				"最多添加3条此项证明", Toast.LENGTH_SHORT);
		// Both toasts are built once and reused by the two add listeners, and each is centred and
		// shifted 300 pixels down.
		num_toast.setGravity(Gravity.CENTER, 0, 300);

		final Toast finish_toast = Toast.makeText(this.getWindow().getContext(),
				"请先完成上一条内容的填写", Toast.LENGTH_SHORT);
		finish_toast.setGravity(Gravity.CENTER, 0, 300);

		// 职业资格
		btnAddQualification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Each add advances the index by 2, so index - 2 is the tag of the row added most
				// recently. For example, after rows 1 and 3 the index is 5, and the lookup finds
				// row 3.
				View v = viewQualifications
						.findViewWithTag(qualification_index - 2);
				EditText edtName = (EditText) v
						.findViewById(R.id.input_qualification_name);
				// A row counts as complete only when its name is not empty and an image has been
				// picked. onActivityResult marks the image by setting the row's R.id.btn_add tag.
				if (edtName.getText().toString().length() == 0
						|| v.getTag(R.id.btn_add) == null) {
					finish_toast.show();
				} else {
					// qualification_num is raised here and lowered by a row's delete button, which
					// keeps at most three rows on screen.
					if (qualification_num == 3) {
						num_toast.show();
					} else {
						addOneQualification();
						qualification_num++;
					}
				}
			}
		});

		// 辅助证明
		btnAddAuxiliary.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				View v = viewAuxiliaries
						.findViewWithTag(auxiliary_index - 2);
				EditText edtName = (EditText) v
						.findViewById(R.id.input_qualification_name);
				if (edtName.getText().toString().length() == 0
						|| v.getTag(R.id.btn_add) == null) {
					finish_toast.show();
				} else {
					if (auxiliary_num == 3) {
						num_toast.show();
					} else {
						addOneAuxiliary();
						auxiliary_num++;
					}
				}
			}
		});

		// submit
		btnSubmit.setOnClickListener(getSubmitListner());
	}

	/**
	 * Filled at submit time with keys "0", "1", "2" and so on, each mapped to an image path, and
	 * passed as the file set to the upload call.
	 */
	private Map images = new HashMap();
	NetworkInteraction.ResponseListener uploadListener = new NetworkInteraction.ResponseListener() {

		@Override
		public void onSuccess(int statusCode, String code, String msg,
				JSONObject data, JSONArray arrayData, String rpid)
				throws JSONException {
			if (code.equals("success")) {
				ToastUtils.show(SettingConsultantActivity.this, "修改成功");
				DialogUtils.showSingleBtnDialogAndBack(
						SettingConsultantActivity.this, "提交成功",
						"我们会尽快对您的身份进行审核！", "确定");
				// Setting the local consultant state to 1 makes the next onCreate show the
				// under-review layout instead of the form.
				GlobalParams.me.setConsultant(1);
			} else
				ToastUtils.show(SettingConsultantActivity.this, "未修改成功");
		}

		@Override
		public void onFailure(String type, String msg) {
			ToastUtils.show(SettingConsultantActivity.this, "未修改成功");
		}
	};

	private void submitUpgrade() {
		NetworkInteraction interaction = new NetworkInteraction();
		interaction.uploadDataAndFileFromServer2(uploadListener, this, "msget.base.upgrade",
				images, "rpid=" + GlobalParams.me.getRpid());
	}

	private View.OnClickListener getSubmitListner() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the business card is required. Qualification and auxiliary rows with no
				// image are simply left out, because they have no path entry.
				if (!checkCompletion())
					viewTip.setVisibility(View.VISIBLE);
				else {
					viewTip.setVisibility(View.INVISIBLE);
					int count = 0;
					// Key "0" is always the business card. The qualifications follow, then the
					// auxiliaries, numbered on from 1.
					images.put(count + "", businuss_card_path);

					int tag;
					String path;

					// SparseArray walks its keys in ascending order. For example, with
					// qualifications at tags 1 and 5 and an auxiliary at tag 2, the keys become
					// "0" for the card, "1" for tag 1, "2" for tag 5 and "3" for tag 2.
					for (int i = 0; i < qualifications_path.size(); i++) {
						count++;

						tag = qualifications_path.keyAt(i);
						path = qualifications_path.get(tag);
						images.put(count + "", path);
					}

					for (int i = 0; i < auxiliaries_path.size(); i++) {
						count++;

						tag = auxiliaries_path.keyAt(i);
						path = auxiliaries_path.get(tag);
						images.put(count + "", path);
					}
					
					// The success dialog and the under-review state come with the server's
					// "success" (uploadListener).
					submitUpgrade();
				}
			}
		};
	}

	private boolean checkCompletion() {
		return businuss_card_path != null ? true : false;
	}

	// 初始数据
	private void initData() {
		qualifications_path = new SparseArray<String>();
		auxiliaries_path = new SparseArray<String>();
		addOneQualification();
		addOneAuxiliary();
	}

	// 职业资格item
	private void addOneQualification() {
		final RelativeLayout qualification = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.qualification_item, null);

		// Copying the tag into a final local lets this row's picker and delete listeners keep its
		// own tag after qualification_index moves on.
		final int index = qualification_index;
		qualification.setTag(index);
		
		qualification.findViewById(R.id.btn_add).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent it = new Intent(SettingConsultantActivity.this,
								GalleryAndCameraActivity.class);
						it.putExtra("portrait", false);
						startActivityForResult(it, index);
					}
				});
		
		qualification.findViewById(R.id.btn_delete).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						viewQualifications.removeView(qualification);
						qualification_num--;
						// The tag is read back from the view, and it equals the index captured
						// above.
						qualifications_path.delete((Integer)qualification.getTag());
					}
				});
		
		// Every row after the first shows the delete button on the row added just before it, found
		// through the same index - 2 step.
		if (index > 1) {
			viewQualifications.findViewWithTag(index - 2)
					.findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
		}
		
		viewQualifications.addView(qualification);

		// This advances by 2 so the tag stays odd.
		qualification_index += 2;
	}

	// 辅助证明item
	private void addOneAuxiliary() {
		final RelativeLayout auxiliary = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.qualification_item, null);

		final int index = auxiliary_index;
		auxiliary.setTag(index);

		auxiliary.findViewById(R.id.btn_add).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent it = new Intent(SettingConsultantActivity.this,
								GalleryAndCameraActivity.class);
						it.putExtra("portrait", false);
						startActivityForResult(it, index);
					}
				});

		auxiliary.findViewById(R.id.btn_delete).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						viewAuxiliaries.removeView(auxiliary);
						auxiliary_num--;
						
						auxiliaries_path.delete((Integer)auxiliary.getTag());
					}
				});

		// Auxiliary tags start at 2, so the earlier row exists only once index has passed 2.
		if (index > 2) {
			viewAuxiliaries.findViewWithTag(index - 2)
					.findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
		}

		viewAuxiliaries.addView(auxiliary);

		auxiliary_index += 2;
	}

	/**
	 * The request code routes the returned path. Code 0 is the business card, odd codes are
	 * qualification rows and even codes are auxiliary rows, each found by its view tag.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			String image_path = data.getStringExtra("path");

			Bitmap image = BitmapFactory.decodeFile(image_path);
			// Code 0 is tested first because it is even and would otherwise fall into the
			// auxiliary branch.
			if (requestCode == 0) {
				btnAddBusinussCard.setImageBitmap(image);
				// The R.id.btn_add tag marks a view as having an image, and the add listeners
				// check that tag on the rows.
				btnAddBusinussCard.setTag(R.id.btn_add, true);

				businuss_card_path = image_path;
			} else if (requestCode % 2 == 1) { // 职业资格
				View v = viewQualifications.findViewWithTag(requestCode);
				((ImageView) v.findViewById(R.id.btn_add))
						.setImageBitmap(image);
				v.setTag(R.id.btn_add, true);

				qualifications_path.put(requestCode, image_path);
			} else if (requestCode % 2 == 0) { // 辅助证明
				View v = viewAuxiliaries.findViewWithTag(requestCode);
				((ImageView) v.findViewById(R.id.btn_add))
						.setImageBitmap(image);
				v.setTag(R.id.btn_add, true);

				auxiliaries_path.put(requestCode, image_path);
			}
		}
	}
}
