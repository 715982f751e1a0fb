/*
 * Shows a popup in which the logged-in user sends a relation or hire request, with a message, to
 * the user described by info. The type argument picks both the title and the request name sent to
 * the server. The constructor inflates the layout, wires the views and the send button, fills in
 * the target's profile, and only then installs the view as content. The activity window is dimmed
 * as soon as the popup is built and restored when it is dismissed. The send button issues a GET
 * request and closes the popup only when the server answers with ret "0".
 */
package cn.elnebex.lebronjiang.mivavex.activity.popup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.interfaces.BasicInfoInterface;
import cn.elnebex.lebronjiang.mivavex.net.ImageDownloaderNew;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.ImageUtils;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;

public class AddRelationPopupWindow extends PopupWindow {

	Activity activity;
	View view;
	int type;
	BasicInfoInterface info;

	TextView txtTitle;
	EditText edtMsg;
	LinearLayout btnOK;

	public AddRelationPopupWindow(Activity activity, BasicInfoInterface info,
			int type) {
		// Sized to wrap the inflated layout's content.
		super(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.activity = activity;
		this.info = info;
		this.type = type;
		view = activity.getLayoutInflater().inflate(
				R.layout.popup_add_relation, null);
		// initViews must run before initData, because initData writes into txtTitle, which
		// initViews looks up.
		initViews();
		initData();
		setContentView(view);
	}

	private void initViews() {
		setFocusable(true);
		setOutsideTouchable(true);
		// A non-null background lets the outside-touch setting dismiss the popup on older Android
		// releases.
		setBackgroundDrawable(new ColorDrawable());

		// Dims the host window to 60% alpha here at construction; the dismiss listener below
		// resets it to 1.
		WidgetUtils.setWindowBgAlpha(activity, 0.6f);
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WidgetUtils.setWindowBgAlpha(activity, 1f);
			}
		});

		txtTitle = (TextView) view.findViewById(R.id.txt_title);
		edtMsg = (EditText) view.findViewById(R.id.input_msg);
		btnOK = (LinearLayout) view.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The toast is built up front but shown only after a successful response; it is
				// centred and shifted 300 px down.
				final Toast toast = Toast.makeText(activity, "已发送请求",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 300);

				NetworkInteraction mynetwork = new NetworkInteraction();
				String url = "";
				// Maps the popup type to the server request name; the same button sends either
				// request.
				switch (type) {
				case MainApplication.APPLICATION_RELATION:
					url = "msget.relation.sendrelation";
					break;
				case MainApplication.APPLICATION_HIRE:
					url = "msget.relation.hire";
					break;
				}
				mynetwork.setURl(url);
				// Sender comes from the global logged-in user, target from info, and the message
				// from the text box at click time.
				mynetwork.setrequstData("rpid", GlobalParams.me.getRpid());
				mynetwork.setrequstData("tarpid", info.getRpid());
				mynetwork.setrequstData("content", edtMsg.getText().toString());
				mynetwork.setrequstData("isAND", "Y");
				mynetwork.sendGetRequest(new NetworkCallback<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						JSONObject json = JSON.parseObject(responseinfo.result);
						String ret = json.getString("ret");
						// Only ret "0" counts as success; any other value leaves the popup open
						// and shows nothing.
						if (ret.equals("0")) {
							toast.show();
							AddRelationPopupWindow.this.dismiss();
						}
					}

				});
			}
		});
	}

	private void initData() {
		if (type == MainApplication.APPLICATION_RELATION) {
			txtTitle.setText("添加关系");
		} else if (type == MainApplication.APPLICATION_HIRE) {
			txtTitle.setText("聘用申请");
		}

		WidgetUtils.setText(view, R.id.txt_name, info.getUsername());
		// The portrait loads asynchronously; the callback merges the shape drawable with the
		// downloaded bitmap before showing it.
		ImageDownloaderNew.downloadImage(info.getPortrait(),
				new ImageDownloaderNew.onImageLoaderListener() {

					@Override
					public void onImageLoader(Bitmap bitmap) {
						ImageView img = (ImageView) view
								.findViewById(R.id.img_portrait);
						img.setImageBitmap(ImageUtils.IntegrateTwoImages(
								BitmapFactory.decodeResource(
										activity.getResources(),
										R.drawable.img_portrait_shape), bitmap));
					}

				});
		// The frame image is set whenever isConsultant is anything other than "0".
		if (!info.isConsultant().equals("0")) {
			WidgetUtils.setImageResource(view, R.id.img_portrait_frame,
					R.drawable.img_portrait_frame_normal);
		}
		// Appending "" turns the rp value into a String for setText.
		WidgetUtils.setText(view, R.id.txt_rp_value, info.getRpvalue() + "");
		// The job is wrapped in angle brackets, so "Designer" shows as "<Designer>".
		WidgetUtils.setText(view, R.id.txt_job, "<" + info.getJob() + ">");
		WidgetUtils.setText(view, R.id.txt_city, info.getCity());
		WidgetUtils.setText(view, R.id.txt_industry, info.getIndustry());
	}

}
