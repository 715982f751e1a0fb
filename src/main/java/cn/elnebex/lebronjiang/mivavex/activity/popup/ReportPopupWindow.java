/*
 * Shows a popup that lists four report reasons for one dynamic, given by the id passed to the
 * constructor, plus a cancel row. Each reason row gets a listener from getReportListener that
 * carries a numeric type, 0 to 3 in the order the rows are wired. Clicking a reason closes the
 * popup, then either prompts login or asks for confirmation in an AlertDialog. Confirming sends a
 * GET request to the report endpoint with the user's rpid, the dynamic id and the type. A toast
 * appears only when the reply's "ret" is 0.
 */
package cn.elnebex.lebronjiang.mivavex.activity.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 举报弹出框
 *
 * @see CommonMethods
 */
public class ReportPopupWindow extends PopupWindow {

    Activity activity;
    /**
     * Id of the dynamic being reported. It is sent as the "dynamicid" request parameter in decimal
     * string form.
     */
    int dynamicid;

    View view;
    TextView txtAd;
    TextView txtReaction;
    TextView txtPorn;
    TextView txtIrrigation;
    LinearLayout btnCancel;

    public ReportPopupWindow(Activity activity, int dynamicid) {
        super(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        this.dynamicid = dynamicid;
        Log.d("debug_user", "举报 dynamicid " + dynamicid);
        view = activity.getLayoutInflater().inflate(R.layout.popup_report, null);
        initViews();
        super.setContentView(view);
    }

    private void initViews() {
        super.setFocusable(true);
        super.setOutsideTouchable(true);
        // The empty background drawable, together with the two flags above, lets outside touches
        // and the back key dismiss the popup on older platform versions.
        super.setBackgroundDrawable(new ColorDrawable());

        txtAd = (TextView) view.findViewById(R.id.txt_report_ad);
        txtReaction = (TextView) view.findViewById(R.id.txt_report_reaction);
        txtPorn = (TextView) view.findViewById(R.id.txt_report_porn);
        txtIrrigation = (TextView) view.findViewById(R.id.txt_report_irrigation);
        btnCancel = (LinearLayout) view.findViewById(R.id.btn_report_cancel);

        // 广告
        txtAd.setOnClickListener(getReportListener(0));
        // 反动
        txtReaction.setOnClickListener(getReportListener(1));
        // 色情
        txtPorn.setOnClickListener(getReportListener(2));
        // 灌水
        txtIrrigation.setOnClickListener(getReportListener(3));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Builds one listener per reason. The final type parameter is captured, so each row reports
     * its own code.
     */
    private View.OnClickListener getReportListener(final int type) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup first, so the login prompt or confirmation dialog does not
                // appear on top of it.
                dismiss();
                if (GlobalParams.me == null) {
                    CommonMethods.promptLogin(activity);
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setTitle("提示");
                    dialog.setMessage("您确定要举报该用户的这条动态吗？");
                    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling only closes the dialog; no request is sent.
                            dialog.cancel();
                        }
                    });
                    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Posts the request to the Handler of the current thread, which is the
                            // UI thread because this runs in a dialog click. The request therefore
                            // starts after the click handling and the dialog dismissal finish.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    NetworkInteraction ni = new NetworkInteraction();
                                    ni.setURl("msget.message.reportdynamic");
                                    // GlobalParams.me is read when the runnable runs, not when the
                                    // dialog was opened.
                                    ni.setrequstData("rpid", GlobalParams.me.getRpid());
                                    ni.setrequstData("dynamicid", "" + dynamicid);
                                    // For example, tapping the porn row sends type "2".
                                    ni.setrequstData("type", "" + type);
                                    ni.sendGetRequest(new NetworkCallback<String>() {
                                        @Override
                                        public void onSuccess(ResponseInfo<String> responseInfo) {
                                            // A "ret" of 0 marks success. Any other value shows
                                            // nothing.
                                            if (JSON.parseObject(responseInfo.result).getIntValue("ret") == 0) {
                                                Toast.makeText(activity, "举报成功！", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                    dialog.create().show();
                }
            }
        };
    }
}
