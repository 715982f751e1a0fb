/*
 * Shows the signed-in user's profile, read from GlobalParams.me, and lets the user change it field
 * by field. Text fields open an InputWindow, sex and tags use popups, and city, industry and
 * portrait choices come back through onActivityResult or InnerHandler. Most single-field edits go
 * through submitInfo, which sends one column name and value and, when the server returns ret "0",
 * updates the shown TextView and mirrors the value into GlobalParams.me through setInfo. The
 * portrait is uploaded separately by subPortrait, and submit posts the whole form in one request.
 * tagsArray holds the selected tag ids as strings and is shared by initData, the tags popup and
 * submit.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.activity.popup.InputWindow;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.bean.MyInfoBean;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.hailong.StringUtils;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.DialogUtils;
import cn.elnebex.lebronjiang.mivavex.utils.ImageUtils;
import cn.elnebex.lebronjiang.mivavex.utils.ToastUtils;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingPersonalActivity extends Activity implements View.OnClickListener {
    /**
     * Window decor view, assigned in initViews. It anchors the popups and is the root for
     * WidgetUtils lookups in initData, so initViews must run before initData.
     */
    View view;
    LinearLayout btnChangePortrait;
    LinearLayout btnChangeTags;
    LinearLayout btnSubmit;
    /**
     * Click targets for sex, city and industry. The sex row opens a popup, and the other two are
     * wired through SecondaryListeners.
     */
    RelativeLayout btnSex, btnCity, btnIndustry;
    TextView edtCompany, edtJob, edtLocation, edtSignature,
            edtName;
    LinearLayout ll_name;
    ImageView imgPortrait;
    LinearLayout viewTags;

    TextView txtSex, txtId, txtCity, txtIndustry;
    TextView txtPhone;

    /**
     * Created lazily on first show and reused afterwards, so its listeners are bound only once.
     */
    PopupWindow popupSex;
    PopupWindow popupTags;

    RelativeLayout topPanel;

    // Init uploading status.
    boolean isUpdating;
    // Selected user portrait.
    Bitmap portrait;
    /**
     * Path of the last picture from the gallery/camera result. It is set together with portrait,
     * and both stay null until such a result arrives.
     */
    String portrait_path;

    // User's tags.
    List<String> tagsArray = new ArrayList<String>();

    /**
     * Passed to the industry listener so that an industry choice can arrive as an
     * INDUSTRY_SELECT_CALLBACK message.
     */
    InnerHandler innerHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_personal);

        // The handler must exist before initViews hands it to getIndustryListListener.
        innerHandler = new InnerHandler();

        // The title bar is built first, then views are bound, then initData fills them; initData
        // depends on fields that initViews assigns.
        initTop();
        initViews();
        initData();
    }

    private void initTop() {
        topPanel = (RelativeLayout) findViewById(R.id.top_panel);

        // Inflate top left.
        LayoutInflater inflater = this.getLayoutInflater();
        // Both top views are inflated with a null parent and then added to their slots in the top
        // panel.
        LinearLayout leftView = (LinearLayout) inflater.inflate(
                R.layout.top_left_back, null);
        LinearLayout mediumView = (LinearLayout) inflater.inflate(
                R.layout.top_medium_title, null);

        ((LinearLayout) topPanel.findViewById(R.id.top_panel_left))
                .addView(leftView);
        ((LinearLayout) topPanel.findViewById(R.id.top_panel_medium))
                .addView(mediumView);
        // The whole left slot acts as the back button, not only the inflated view inside it.
        findViewById(R.id.top_panel_left).setOnClickListener(
                SecondaryListeners.getBackListener(this));

    }

    private void initViews() {
        // The decor view is kept in the field view for later popup anchoring and text lookups.
        view = this.getWindow().getDecorView();
        // 去掉输入法占位
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Making the decor view focusable and requesting focus lets the window, rather than one of
        // the text fields, hold focus when the screen opens.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Bind views to controls.
        ll_name = (LinearLayout) findViewById(R.id.ll_name);
        edtName = (TextView) findViewById(R.id.input_name);
        // Row clicks for name, job, company, location and signature are all routed to this
        // activity's onClick.
        ll_name.setOnClickListener(this);
        txtSex = (TextView) findViewById(R.id.txt_sex);
        txtId = (TextView) findViewById(R.id.txt_id);
        txtCity = (TextView) findViewById(R.id.txt_city);
        txtIndustry = (TextView) findViewById(R.id.txt_industry);
        edtJob = (TextView) findViewById(R.id.input_job);
        edtJob.setOnClickListener(this);
        edtCompany = (TextView) findViewById(R.id.input_company);
        edtCompany.setOnClickListener(this);
        edtLocation = (TextView) findViewById(R.id.input_location);
        edtLocation.setOnClickListener(this);
        txtPhone = (TextView) findViewById(R.id.txt_phone);

        imgPortrait = (ImageView) findViewById(R.id.img_portrait);

        edtSignature = (TextView) findViewById(R.id.input_signature);
        edtSignature.setOnClickListener(this);

        btnSex = (RelativeLayout) findViewById(R.id.btn_sex);
        btnCity = (RelativeLayout) findViewById(R.id.btn_city);
        btnIndustry = (RelativeLayout) findViewById(R.id.btn_industry);
        btnChangePortrait = (LinearLayout) findViewById(R.id.btn_change_portrait);
        btnChangeTags = (LinearLayout) findViewById(R.id.btn_change_tags);
        btnSubmit = (LinearLayout) findViewById(R.id.btn_submit);

        viewTags = (LinearLayout) findViewById(R.id.tags);

        // Bind listeners to clickable views.
        btnSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupSex();
            }
        });

        // onActivityResult handles a CITY_LIST_REQUEST result that carries currentAddr.
        btnCity.setOnClickListener(SecondaryListeners
                .getCityListListener(this));
        btnIndustry.setOnClickListener(SecondaryListeners
                .getIndustryListListener(this, innerHandler));
        // onActivityResult handles a GALLERY_CAMERA_REQUEST result that carries the picture path
        // in the "path" extra.
        btnChangePortrait.setOnClickListener(SecondaryListeners
                .getGalleryAndCameraListener(this, true));
        btnChangeTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupTags();
            }
        });

    }

    /**
     * Sends every profile field in one POST to msget.base.setinfo, adding the portrait file when
     * one was picked. On ret 0 it copies the same values into GlobalParams.me and notifies both
     * application handlers.
     */
    private void submit() {
        if (isUpdating) {
            Toast.makeText(this, "正在提交，请勿重复操作", Toast.LENGTH_SHORT);
        } else {
            isUpdating = true;

            // Values are captured as finals so the async callback writes exactly what was sent,
            // even if the views change meanwhile.
            final String name = edtName.getText().toString();
            final String sex = txtSex.getText().toString();
            final String city = txtCity.getText().toString();
            final String industry = txtIndustry.getText().toString();
            final String job = edtJob.getText().toString();
            final String company = edtCompany.getText().toString();
            final String location = edtLocation.getText().toString();
            final String signature = edtSignature.getText().toString();

            // Checks run in order: empty city, empty industry, then the "select all" placeholder
            // for each. The first failing check shows a toast and nothing is sent.
            if (StringUtils.isEmpty(city)) {
                ToastUtils.show(this, "区域信息不能为空");
            } else if (StringUtils.isEmpty(industry)) {
                ToastUtils.show(this, "行业不能为空");
            } else if ("选择全部".equals(city)) {
                ToastUtils.show(this, "区域信息不能选择全部");
            } else if ("选择全部".equals(industry)) {
                ToastUtils.show(this, "行业不能选择全部");
            } else {
                // Tag ids are joined with commas; for example, ["3","7"] becomes "3,7", and an
                // empty list stays "".
                String tags = "";
                if (tagsArray.size() != 0) {
                    StringBuilder sb = new StringBuilder();
                    for (String s : tagsArray) {
                        sb.append(s);
                        sb.append(",");
                    }
                    // Removes the trailing comma left by the loop, which is safe because the list
                    // is known to be non-empty here.
                    sb.deleteCharAt(sb.length() - 1);
                    tags = sb.toString();
                }

                // Prepare interact.
                NetworkInteraction interaction = new NetworkInteraction();
                interaction.setURl("msget.base.setinfo");
                interaction.setrequstData("token", GlobalParams.me.getToken());
                interaction.setrequstData("name", name);
                interaction.setrequstData("sex", sex);
                interaction.setrequstData("city", city);
                interaction.setrequstData("industry", industry);
                interaction.setrequstData("job", job);
                interaction.setrequstData("company", company);
                interaction.setrequstData("location", location);
                interaction.setrequstData("signature", signature);
                interaction.setrequstData("tags", tags);

                // portrait is non-null only after a gallery/camera result, which also set
                // portrait_path.
                if (portrait != null) {
                    interaction.addFile("portrait", new File(portrait_path));
                }

                // Interact.
                interaction.sendPostRequest(new NetworkCallback<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.v("msg", responseInfo.result);
                        // Update user.
                        if (JSON.parseObject(responseInfo.result).getIntValue(
                                "ret") == 0) {
                            MyInfoBean me = GlobalParams.me;

                            if (portrait != null) {
                                me.setImage(portrait);
                            }

                            me.setUsername(name);
                            me.setSex(sex);
                            me.setCity(city);
                            me.setIndustry(industry);
                            me.setJob(job);
                            me.setCompany(company);
                            me.setLocation(location);
                            me.setSignature(signature);

                            // Rebuilds the same comma-joined tag string as the request, from
                            // tagsArray at callback time.
                            StringBuilder tags = new StringBuilder();
                            for (int i = 0; i < tagsArray.size(); i++) {
                                tags.append(tagsArray.get(i));
                                tags.append(",");
                            }
                            if (tagsArray.size() > 0) {
                                tags.deleteCharAt(tags.length() - 1);
                            }
                            me.setTags(tags.toString());

                            // Synchronize head image with JMessage.
                            updateAvatarJMessage(portrait_path);

                            // Notify MyFragment and MainActivity to update.
                            MainApplication app = (MainApplication) getApplication();
                            // The profile update is signalled to both the handler from
                            // getMyHandler and the main handler, each with MAIN_UPDATE_ME.
                            app.getMyHandler().sendEmptyMessage(MainApplication.MAIN_UPDATE_ME);

                            app.getMainHandler().sendEmptyMessage(MainApplication.MAIN_UPDATE_ME);

                            // Alert success.
                            DialogUtils.showSingleBtnDialogAndBack(
                                    SettingPersonalActivity.this, "提示",
                                    "修改成功！", "确定");
                        }
                    }
                });
            }
        }
    }

    /**
     * Pushes the picture file to JMessage as the user's avatar. A null path does nothing, and the
     * callback ignores the status it receives.
     */
    private void updateAvatarJMessage(String imgPath) {
        if (imgPath != null) {
            File imgFile = new File(imgPath);
            JMessageClient.updateUserAvatar(imgFile, new BasicCallback() {
                @Override
                public void gotResult(int status, String desc) {
                }
            });
        }
    }

    /**
     * Copies GlobalParams.me into the widgets. Null city, industry, company, location and
     * signature are shown as "", and a null sex defaults to "男" (male).
     */
    private void initData() {
        WidgetUtils.setText(view, R.id.txt_title, "个人信息");
        MyInfoBean me = GlobalParams.me;

        this.edtName.setText(me.getUsername());
        if (me.getSex() == null) {
            this.txtSex.setText("男");
        } else {
            this.txtSex.setText(me.getSex());
        }
        // The rpid is shown as the read-only user id.
        this.txtId.setText(me.getRpid());
        if (me.getCity() == null) {
            this.txtCity.setText("");
        } else {
            this.txtCity.setText(me.getCity());
        }
        if (me.getIndustry() == null) {
            this.txtIndustry.setText("");
        } else {
            this.txtIndustry.setText(me.getIndustry());
        }
        this.edtJob.setText(me.getJob());
        if (me.getCompany() == null) {
            this.edtCompany.setText("");
        } else {
            this.edtCompany.setText(me.getCompany());
        }
        if (me.getLocation() == null) {
            this.edtLocation.setText("");
        } else {
            this.edtLocation.setText(me.getLocation());
        }
        // When the phone is an empty string, txtPhone keeps whatever text the layout gives it.
        if (!me.getPhone().equals("")) {
            this.txtPhone.setText(me.getPhone());
        }
        // The shown portrait is composed by ImageUtils.IntegrateTwoImages from the shape drawable
        // and the user's bitmap.
        this.imgPortrait.setImageBitmap(ImageUtils.IntegrateTwoImages(
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.img_portrait_shape_my), me.getImage()));
        // Change frame when consultant.
        if (me.getConsultant() != 2) {
            // Any consultant value other than 2 gets the normal frame; for 2, the frame from the
            // layout is kept.
            WidgetUtils.setImageResource(this.view,
                    R.id.img_portrait_frame,
                    R.drawable.img_portrait_frame_normal_my);
        }

        if (me.getSignature() == null) {
            this.edtSignature.setText("");
        } else {
            this.edtSignature.setText(me.getSignature());
        }

        // For example, "3,7" gives tag_array ["3","7"]: tagsArray receives both, slots 0 and 1
        // show icon_tag_3 and icon_tag_7, and slots 2 to 4 are hidden. Ids past the fifth are
        // neither shown nor added. viewTags must have at least five children.
        String tags = me.getTags();
        String[] tag_array = new String[0];
        if (tags != null && !tags.equals("")) {
            tag_array = tags.split(",");
        }
        for (int i = 0; i < 5; i++) {
            if (i < tag_array.length) {
                tagsArray.add(tag_array[i]);
                WidgetUtils.setImageResource(this, viewTags.getChildAt(i),
                        "icon_tag_" + tag_array[i]);
            } else {
                viewTags.getChildAt(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    // 提交个人信息修改 （公用）
    public void submitInfo(final TextView tv, final String vcolname,
                           final String value) {
        // Sends one column change as a GET with rpid, vcolname, vcolvalue and isAND=Y. It is used
        // by the sex and tags popups, onActivityResult, InnerHandler and, being public, other
        // callers.
        final NetworkInteraction interaction = new NetworkInteraction();
        interaction.setURl("msget.base.setinfo");
        interaction.setrequstData("rpid", GlobalParams.me.getRpid());
        interaction.setrequstData("vcolname", vcolname);
        interaction.setrequstData("vcolvalue", value);
        interaction.setrequstData("isAND", "Y");

        interaction.sendGetRequest(new NetworkCallback<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                com.alibaba.fastjson.JSONObject rep = JSON.parseObject(responseInfo.result);
                String ret = rep.getString("ret");
                // ret is compared as the string "0"; other values give no feedback.
                if ("0".equals(ret)) {
                    // tv is null for tag updates because tags are shown as icons, not text.
                    if (tv != null) {
                        tv.setText(value);
                    }
                    setInfo(vcolname, value);
                    ToastUtils.show(SettingPersonalActivity.this, "修改成功！");
                }

            }
        });

    }

    /**
     * Mirrors only sex, area, motto, tag and trade into GlobalParams.me. Other column names, such
     * as occupation, real_Name, company and address from onClick, leave it unchanged here.
     */
    private void setInfo(final String vcolname, final String value) {
        switch (vcolname) {
            case "sex":// 修改性别
                GlobalParams.me.setSex(value);
                break;

            case "area":// 修改区域
                GlobalParams.me.setCity(value);
                break;

            case "motto":// 修改签名
                GlobalParams.me.setSignature(value);
                break;

            case "tag":// 修改标签
                GlobalParams.me.setTags(value);
                break;

            case "trade":// 修改行业
                GlobalParams.me.setIndustry(value);
                break;

            default:
                break;

        }
    }

    /**
     * The first call inflates the popup; each later call reuses it. Choosing male or female
     * submits the value to the "sex" column and closes the popup.
     */
    private void showPopupSex() {
        if (popupSex == null) {
            LinearLayout contentView = (LinearLayout) this.getLayoutInflater()
                    .inflate(R.layout.popup_sex, null);

            contentView.findViewById(R.id.txt_male).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            submitInfo(SettingPersonalActivity.this.txtSex,
                                    "sex", "男");
                            popupSex.dismiss();
                        }
                    });

            contentView.findViewById(R.id.txt_female).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            submitInfo(SettingPersonalActivity.this.txtSex,
                                    "sex", "女");
                            popupSex.dismiss();
                        }
                    });

            // The last argument makes the popup focusable, so touches outside it dismiss it.
            popupSex = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, true);
        }

        popupSex.setFocusable(true);

        // Change background transparency.
        WidgetUtils.setWindowBgAlpha(this, 0.6f);

        // Listener to restore background transparency.
        popupSex.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WidgetUtils.setWindowBgAlpha(SettingPersonalActivity.this, 1f);
            }
        });

        popupSex.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Builds a 16-tag grid once, where clicking a tag toggles it in tagsArray with at most five
     * selected. OK sorts the ids, refreshes the five icon slots and submits the joined string to
     * the "tag" column.
     */
    private void showPopupTags() {
        // A new toast is made on each call, but the click listeners are bound only when the grid
        // is first built, so they keep using the first toast.
        final Toast toast = Toast.makeText(this.getWindow().getContext(),
                "最多选择5个", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 300);

        if (popupTags == null) {
            LinearLayout contentView = (LinearLayout) this.getLayoutInflater()
                    .inflate(R.layout.popup_tags, null);
            final GridLayout viewGrid = (GridLayout) contentView
                    .findViewById(R.id.grid_tags);
            // Label index i belongs to tag id i+1, which also names its icon, icon_tag_(i+1).
            final String[] tag_texts = new String[]{"运动", "娱乐", "美食", "时尚",
                    "育儿", "宠物", "教育", "理财", "汽车", "科技", "数码", "家居", "房产",
                    "星座", "佛学", "动漫"};

            // Add tags to grid.
            for (int i = 15; i >= 0; i--) {
                LinearLayout tag = (LinearLayout) this.getLayoutInflater()
                        .inflate(R.layout.tag_item, null);

                WidgetUtils.setImageResource(this, tag, R.id.img_tag,
                        String.format("icon_tag_%d", i + 1));
                WidgetUtils.setText(tag, R.id.txt_tag, tag_texts[i]);

                // The id is stored as an Integer but compared through toString, matching the
                // strings in tagsArray.
                tag.setTag(i + 1);
                tag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LinearLayout tagBg = (LinearLayout) v
                                .findViewById(R.id.tag_background);

                        // Selection state lives in the background: null means unselected, and
                        // bg_tag_selected means selected.
                        if (tagBg.getBackground() == null) {
                            // With five tags already chosen, a sixth tap only shows the "max 5"
                            // toast.
                            if (tagsArray.size() == 5) {
                                toast.show();
                            } else {
                                tagBg.setBackgroundResource(R.drawable.bg_tag_selected);
                                tagsArray.add(v.getTag().toString());
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                tagBg.setBackground(null);
                            } else {
                                tagBg.setBackgroundDrawable(null);
                            }
                            // indexOf returns an int, so this removes by position the entry equal
                            // to the tag id.
                            tagsArray
                                    .remove(tagsArray.indexOf(v.getTag().toString()));
                        }
                    }
                });

                viewGrid.addView(tag, 0);
            }

            // Set tag background for those selected.
            for (int i = 0; i < tagsArray.size(); i++) {
                viewGrid.getChildAt(Integer.parseInt(tagsArray.get(i)) - 1)
                        .findViewById(R.id.tag_background)
                        .setBackgroundResource(R.drawable.bg_tag_selected);
            }

            // Cancel button.
            contentView.findViewById(R.id.btn_cancel).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancel only dismisses the popup. Taps made before it have already
                            // changed tagsArray and stay in effect.
                            popupTags.dismiss();
                        }
                    });

            // OK button.
            contentView.findViewById(R.id.btn_ok).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popupTags.dismiss();
                            // Sorts numerically so that "12" follows "3"; a plain string sort
                            // would put "12" first.
                            Collections.sort(tagsArray, new Comparator<String>() {
                                @Override
                                public int compare(String s, String t1) {
                                    return Integer.parseInt(s)
                                            - Integer.parseInt(t1);
                                }
                            });
                            // Shows the first tagsArray.size() slots with their icons and hides
                            // the rest of the five.
                            for (int i = 0; i < 5; i++) {
                                if (i < tagsArray.size()) {
                                    viewTags.getChildAt(i).setVisibility(
                                            View.VISIBLE);
                                    WidgetUtils.setImageResource(
                                            SettingPersonalActivity.this,
                                            viewTags.getChildAt(i),
                                            "icon_tag_"
                                                    + tagsArray.get(i));
                                } else {
                                    viewTags.getChildAt(i).setVisibility(
                                            View.INVISIBLE);
                                }
                            }

                            String tags = "";
                            if (tagsArray.size() != 0) {
                                StringBuilder sb = new StringBuilder();
                                for (String s : tagsArray) {
                                    sb.append(s);
                                    sb.append(",");
                                }
                                sb.deleteCharAt(sb.length() - 1);
                                tags = sb.toString();
                            }

                            // Passes null because no TextView shows the tag string.
                            submitInfo(null, "tag", tags);
                        }
                    });

            popupTags = new PopupWindow(contentView,
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        }

        popupTags.setFocusable(true);

        // Change background transparency.
        WidgetUtils.setWindowBgAlpha(this, 0.6f);

        // Listener to restore background transparency.
        popupTags.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WidgetUtils.setWindowBgAlpha(SettingPersonalActivity.this, 1f);
            }
        });

        popupTags.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Maps each tapped row to a server column name and a label for the InputWindow. Other ids
        // are ignored.
        switch (v.getId()) {
            case R.id.input_signature:
                showChangeWindow(this.edtSignature, "motto", "签名");
                break;
            case R.id.input_job:
                showChangeWindow(this.edtJob, "occupation", "职业");
                break;
            case R.id.ll_name:
                showChangeWindow(this.edtName, "real_Name", "姓名");
                break;
            case R.id.input_company:
                showChangeWindow(this.edtCompany, "company", "公司");
                break;
            case R.id.input_location:
                showChangeWindow(this.edtLocation, "address", "办公地点");
                break;
            default:
                break;
        }
    }

    private InputWindow inputWindow;

    /**
     * A new InputWindow is made on every tap, and inputWindow keeps only the latest one.
     */
    public void showChangeWindow(TextView tv, String vcolname, String typeName) {
        inputWindow = new InputWindow(this, tv, vcolname, typeName);
        // The window is centered on the decor view.
        inputWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Result handler for subPortrait: a hint of "0" shows a success toast, while any other hint or
     * a failure shows a failure toast.
     */
    NetworkInteraction.ResponseListener uploadListener = new NetworkInteraction.ResponseListener() {

        @Override
        public void onSuccess(int statusCode, String hint, String msg,
                              JSONObject data, JSONArray arraydata, String id)
                throws JSONException {
            if (hint.equals("0")) {
                ToastUtils.show(SettingPersonalActivity.this, "修改成功");
            } else {
                ToastUtils.show(SettingPersonalActivity.this, "未修改成功");
            }

        }

        @Override
        public void onFailure(String errorinfo, String hint) {
            ToastUtils.show(SettingPersonalActivity.this, "未修改成功");
        }
    };

    /**
     * Uploads every path in images together with the user's rpid, under the column ava_img.
     */
    private void subPortrait() {
        NetworkInteraction interaction = new NetworkInteraction();
        // The user id and column name are passed as preformatted key=value strings alongside the
        // images map.
        interaction.uploadDataAndFileFromServer2(uploadListener, this, "/msget/base/settxImg",
                images, "rpid=" + GlobalParams.me.getRpid(),
                "vcolname=ava_img");

    }

    /**
     * Only the key "0" is written in this class, so each new pick replaces the previous path and
     * the map holds a single image.
     */
    private Map images = new HashMap();

    /**
     * Handles only RESULT_OK results; request codes other than the three listed are ignored, and
     * data is read without a null check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String city;
            String industry;
            switch (requestCode) {
                case MainApplication.CITY_LIST_REQUEST:
                    // 返回区域信息
                    city = data.getStringExtra("currentAddr");

                    LogUtils.e("city-----------------------"+city);
                    // The chosen city goes to the server column "area"; txtCity changes only after
                    // a ret "0" response.
                    submitInfo(txtCity, "area", city);
                    break;

                case MainApplication.INDUSTRY_LIST_REQUEST:
                    // 返回行业信息
                    industry = data.getStringExtra("industry");
                    LogUtils.e("industry-----------------------------"+industry);
                    // The chosen industry goes to the server column "trade".
                    submitInfo(txtIndustry, "trade", industry);
                    break;

                case MainApplication.GALLERY_CAMERA_REQUEST:
                    // 修改头像
                    portrait_path = data.getStringExtra("path");
                    // The bitmap is decoded from the returned path so it can be shown now and also
                    // sent by submit.
                    portrait = BitmapFactory.decodeFile(portrait_path);
                    // 上传新头像
                    images.put("0", portrait_path);
                    subPortrait();

                    // The frame shape drawable is combined with the new bitmap for display.
                    int frame_id = R.drawable.img_portrait_shape_my;

                    // 修改对象头像
                    GlobalParams.me.setImage(portrait);

                    // 通知MainActivity
                    MainApplication app = (MainApplication) this
                            .getApplication();
                    // Only the main handler is notified here, while submit notifies both handlers.
                    app.getMainHandler().sendEmptyMessage(MainApplication.MAIN_UPDATE_ME);

                    // 修改头像显示
                    imgPortrait.setImageBitmap(ImageUtils.IntegrateTwoImages(
                            BitmapFactory.decodeResource(getResources(),
                                    frame_id), portrait));

                    break;
            }
        }
    }

    /**
     * Created in onCreate, so it runs on the UI thread. INDUSTRY_SELECT_CALLBACK carries the
     * chosen industry string in msg.obj.
     */
    final class InnerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MainApplication.INDUSTRY_SELECT_CALLBACK:
                    // The value is submitted to the "trade" column, and the text is also set right
                    // away, before the server confirms it.
                    submitInfo(SettingPersonalActivity.this.txtIndustry,
                            "trade", (String) msg.obj);
                    SettingPersonalActivity.this.txtIndustry
                            .setText((String) msg.obj);
                    break;
            }
        }
    }
}
