/*
 * Shows the identity-verification screen and, on the form layout, uploads an ID number and a
 * photo. onCreate picks one of three layouts from GlobalParams.me.getAuthenticated(): 1 and 2 get
 * their own layouts, and any other value gets the form plus initViews. onActivityResult stores the
 * chosen photo path. The submit listener checks both inputs and posts them through
 * NetworkInteraction. uploadListener then reports the result and, on code "0", sets the global
 * state to 1.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class SettingAuthActivity extends Activity{
    RelativeLayout topPanel;
    LinearLayout btnSubmit;
    TextView txtSubmit;
    Bitmap photo;
    String photo_path;
    View view;
    EditText edtIdnum;
    ImageView btnAddPhoto;
    LinearLayout tipIdnum,tipPhoto;
    ImageView imgPhoto;
    /**
     * Only code "0" counts as success. Any other code, and any onFailure, shows the same toast and
     * leaves GlobalParams.me unchanged.
     */
    NetworkInteraction.ResponseListener uploadListener = new NetworkInteraction.ResponseListener() {
        @Override
        public void onSuccess(int statusCode, String code, String msg, JSONObject data, JSONArray arrayData, String rpid) throws JSONException {
            if(code.equals("0")){
                DialogUtils.showSingleBtnDialogAndBack(SettingAuthActivity.this,"提交成功","我们会尽快对您的身份进行审核！","确定");
                // Because the state is now 1, the next time this activity is created onCreate
                // picks activity_setting_auth_ing instead of the form.
                GlobalParams.me.setAuthenticated(1);
            }
            else {
                ToastUtils.show(SettingAuthActivity.this,"未提交成功");
            }
        }

        @Override
        public void onFailure(String type, String msg) {
            ToastUtils.show(SettingAuthActivity.this,"未提交成功");
        }
    };
    /**
     * The photo path is always stored under key "0", so submitting again replaces that entry
     * instead of adding a second file.
     */
    private Map images = new HashMap();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The decor view is kept for WidgetUtils.setText in initTop and for the focus requests in
        // initViews.
        view = getWindow().getDecorView();
        switch(GlobalParams.me.getAuthenticated()){
            case 1:
                setContentView(R.layout.activity_setting_auth_ing);
                break;
            case 2:
                setContentView(R.layout.activity_setting_auth_have);
                break;
            default:
                setContentView(R.layout.activity_setting_auth_not);
                // initViews runs only in this branch, so the input fields, tips and submit button
                // stay unset when the state is 1 or 2.
                initViews();
                break;
        }
        // initTop runs after setContentView in every branch, because it looks up top_panel in
        // whichever layout was just set.
        initTop();
    }

    /**
     * 初始化顶部条
     */
    private void initTop() {
        //标题设置
        topPanel = (RelativeLayout) findViewById(R.id.top_panel);
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout leftView = (LinearLayout) inflater.inflate(R.layout.top_left_back,null);
        LinearLayout mediumView=(LinearLayout)inflater.inflate(R.layout.top_medium_title,null);
        LinearLayout leftPanel =(LinearLayout) topPanel.findViewById(R.id.top_panel_left);
        leftPanel.addView(leftView);
        LinearLayout mediumPanel=(LinearLayout)topPanel.findViewById(R.id.top_panel_medium);
        mediumPanel.addView(mediumView);
        findViewById(R.id.top_panel_left).setOnClickListener(SecondaryListeners.getBackListener(this));
        WidgetUtils.setText(view, R.id.txt_title, "身份认证");
    }

    private void initViews(){
        // With ADJUST_PAN the window pans when the keyboard opens instead of resizing the form.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // Giving focus to the decor view keeps the ID field from taking the initial focus.
        view.requestFocus();
        edtIdnum = (EditText) findViewById(R.id.input_idnum);
        btnAddPhoto = (ImageView) findViewById(R.id.btn_add_photo);
        imgPhoto = (ImageView) findViewById(R.id.img_photo);
        btnSubmit = (LinearLayout) findViewById(R.id.btn_submit);
        txtSubmit = (TextView) findViewById(R.id.txt_submit);
        tipIdnum = (LinearLayout) findViewById(R.id.tip_idnum);
        tipPhoto = (LinearLayout) findViewById(R.id.tip_photo);
        btnAddPhoto.setOnClickListener(SecondaryListeners.getGalleryAndCameraListener(this,false));
        btnSubmit.setOnClickListener(getSubmitListner());
    }

    /**
     * @return  提交按钮监听事件
     */
    private View.OnClickListener getSubmitListner() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the ID format and a chosen photo are required before anything is sent;
                // otherwise the else branch shows the matching tips.
                if(verifyIdnum()&&photo_path!=null){
                    tipIdnum.setVisibility(View.INVISIBLE);
                    tipPhoto.setVisibility(View.INVISIBLE);
                    images.put("0", photo_path);
                    NetworkInteraction interaction = new NetworkInteraction();
                    // Extra parameters are passed as "key=value" strings, and the photo path
                    // travels in the images map.
                    interaction.uploadDataAndFileFromServer2(uploadListener, SettingAuthActivity.this, "msget.base.authentication", images, "rpid=" + GlobalParams.me.getRpid(), "idcardnum=" + edtIdnum.getText().toString());
                    // The state is set to 1 only when the server accepts the upload (uploadListener).
                }else{
                    // Each tip is set on its own, so both can show at once. For example, a
                    // 17-digit ID with a photo chosen shows only the ID tip.
                    if(!verifyIdnum()){
                        tipIdnum.setVisibility(View.VISIBLE);
                    }
                    else tipIdnum.setVisibility(View.INVISIBLE);
                    if(photo_path==null){
                        tipPhoto.setVisibility(View.VISIBLE);
                    }
                    else tipPhoto.setVisibility(View.INVISIBLE);
                }
            }
        };
    }

    /**
     * @return  是否是正确的身份证号
     */
    private boolean verifyIdnum() {
        // Only the format is checked: exactly 18 characters, the first 17 ASCII digits, and the
        // last a digit, x or X. For example, 12345678901234567X passes, while 1234567890123456X7
        // fails at index 16.
        String idnum = edtIdnum.getText().toString();
        if(idnum.length()==18){
            char lastnum = idnum.charAt(17);
            if(lastnum=='x'||lastnum=='X'||(lastnum>='0'&&lastnum<='9')){
                for(int i=0;i<17;i++){
                    char num = idnum.charAt(i);
                    // The empty branch lets a digit through to the next index; any other character
                    // ends the check with false.
                    if(num>='0'&&num<='9'){}
                    else return false;
                }
            }
            else return false;
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked, so an OK result from any request code replaces the photo
        // path and preview. The file is decoded at full size into photo.
        if (resultCode == RESULT_OK) {
            photo_path = data.getStringExtra("path");
            photo = BitmapFactory.decodeFile(photo_path);
            imgPhoto.setImageBitmap(photo);
        }
    }
}
