/*
 * Shows one wanted item, passed as the Parcelable extra "need", together with the profile of the
 * user who published it. onCreate must call initTop, initViews and initData in that order, because
 * initData writes through the decor view and toolbar views that initViews looks up. For a
 * logged-in user, initData fills the item fields and starts getPublisherInfo, whose network
 * callback stores the profile in info and draws it. The send-message and add-relation actions
 * depend on that stored profile. Each action first checks GlobalParams.me and prompts a login when
 * nobody is signed in.
 */
package cn.elnebex.lebronjiang.mivavex.activity.msg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.activity.popup.AddRelationPopupWindow;
import cn.elnebex.lebronjiang.mivavex.activity.popup.SelectRelationsPopupWindow;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.My2Activity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.Ta2Activity;
import cn.elnebex.lebronjiang.mivavex.bean.RelationListBean;
import cn.elnebex.lebronjiang.mivavex.bean.UserInfoBean;
import cn.elnebex.lebronjiang.mivavex.bean.WantedItemBean;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.net.ImageDownloaderNew;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.ImageUtils;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.UserInfo;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;

public class MessageNeedDetailActivity extends Activity
{

    /**
     * 需求详情
     */
    TextView txtName;
    TextView txtCity;
    TextView txtDate;
    TextView txtTime;
    TextView txtContent;

    /**
     * 需求
     */
    WantedItemBean need;
    /**
     * 发布者
     */
    UserInfoBean info;
    /**
     * SharePopup
     */
    SelectRelationsPopupWindow popupSelect;
    /**
     * AddRelationPopupWindow
     */
    AddRelationPopupWindow popupAddRelation;
    /**
     * Created in initData, emptied each time the share popup opens, and filled with the popup's
     * selection when the user confirms it.
     */
    ArrayList<RelationListBean> selected_relations;
    /**
     * 根窗口
     */
    View view;
    /**
     * Container of the publisher profile. setPublisherInfo looks up most profile fields inside it,
     * because the item section uses some of the same ids, such as txt_name and txt_city.
     */
    LinearLayout viewUser;
    /**
     * 通用头部
     */
    RelativeLayout topPanel;
    LinearLayout btnSendMessage;
    LinearLayout btnAddRelation;
    LinearLayout btnShare;
    /**
     * Hidden by initData when the item's publisher is the current user.
     */
    View user_toobar;
    View btn_add_relation_div;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_need_detail);

        initTop();
        initViews();
        initData();
    }

    /**
     * Fills the shared header with a back button and a title view; initData sets the title text
     * later.
     */
    private void initTop()
    {
        topPanel = (RelativeLayout) findViewById(R.id.top_panel);
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout leftView = (LinearLayout) inflater.inflate(R.layout.top_left_back, null);
        LinearLayout mediumView = (LinearLayout) inflater.inflate(R.layout.top_medium_title, null);

        ((LinearLayout) topPanel.findViewById(R.id.top_panel_left)).addView(leftView);
        ((LinearLayout) topPanel.findViewById(R.id.top_panel_medium)).addView(mediumView);

        // The back listener sits on the whole left container, not only on the inflated back view.
        findViewById(R.id.top_panel_left).setOnClickListener(SecondaryListeners.getBackListener(this));
    }

    private void initViews()
    {
        view = getWindow().getDecorView();
        txtName = (TextView) findViewById(R.id.txt_name);
        txtCity = (TextView) findViewById(R.id.txt_city);
        txtDate = (TextView) findViewById(R.id.txt_date);
        txtTime = (TextView) findViewById(R.id.txt_time);
        txtContent = (TextView) findViewById(R.id.txt_content);
        viewUser = (LinearLayout) findViewById(R.id.user_info);
        btnAddRelation = (LinearLayout) findViewById(R.id.btn_add_relation);
        btnSendMessage = (LinearLayout) findViewById(R.id.btn_send_message);
        btnShare = (LinearLayout) findViewById(R.id.btn_share);
        user_toobar = findViewById(R.id.user_toobar);
        btn_add_relation_div = findViewById(R.id.btn_add_relation_div);

        btnAddRelation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Without a login initData fetched no publisher, so there is no one to add.
                if (GlobalParams.me == null)
                    CommonMethods.promptLogin(MessageNeedDetailActivity.this);
                else
                    showPopupAddRelation();
            }
        });

        btnSendMessage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                sendMessage();
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Without a login initData made no share list and there are no relations to pick.
                if (GlobalParams.me == null)
                    CommonMethods.promptLogin(MessageNeedDetailActivity.this);
                else
                    showPopupSelect();
            }
        });
    }

    /**
     * Proceeds only when the user is logged in and the publisher profile has arrived. The target
     * is the publisher's rpid: an empty id does nothing, and the user's own id shows a toast.
     * Otherwise JMessage is asked for the target's IM account, and the chat screen opens only if
     * that account exists.
     */
    private void sendMessage()
    {
        if (GlobalParams.me == null)
            CommonMethods.promptLogin(this);
        else if (info != null)
        {
            if (GlobalParams.me == null)
            { // 判断自己是否已登录
                Toast.makeText(MessageNeedDetailActivity.this, "您还未登录", Toast.LENGTH_SHORT).show();
            }
            else
            {
                final String targetId = info.getRpid();
                if (!TextUtils.isEmpty(targetId))
                {
                    if (targetId.equals(GlobalParams.me.getRpid()))
                    {
                        Toast.makeText(MessageNeedDetailActivity.this, "不能和自己发消息", Toast.LENGTH_SHORT).show();
                    }
                    else
                    { // 判断对方是否注册了IM
                        JMessageClient.getUserInfo(targetId, new GetUserInfoCallback()
                        {
                            @Override
                            public void gotResult(int responseCode, String responseMsg, UserInfo userInfo)
                            {
                                // A response code of 0 together with a user means the target has
                                // an IM account; any other result shows the not-registered toast.
                                if (responseCode == 0 && userInfo != null)
                                {
                                    Bundle bundle = new Bundle();
                                    Intent intent = new Intent(MessageNeedDetailActivity.this, ChatActivity.class);
                                    Log.d("msgtrace", " targetId " + targetId);
                                    // The chat target is passed under this fully qualified key;
                                    // the bundle added next is empty.
                                    intent.putExtra("cn.elnebex.lebronjiang.mivavex.activity.msg.targetId", targetId);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                                else
                                {
                                    Toast.makeText(MessageNeedDetailActivity.this, "对方还没有进行注册IM,您不能给他发消息", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                }
            }
        }
    }

    /**
     * Runs only for a logged-in user; otherwise need stays null and nothing is filled in. The need
     * extra must be present, because its getters are called directly.
     */
    private void initData()
    {
        if (GlobalParams.me == null)
            CommonMethods.promptLogin(this);
        else
        {
            need = getIntent().getParcelableExtra("need");
            selected_relations = new ArrayList<RelationListBean>();

            WidgetUtils.setText(view, R.id.txt_title, "详情");
            WidgetUtils.setText(view, R.id.txt_name, need.getTitle());
            WidgetUtils.setText(view, R.id.txt_city, need.getCity());
            WidgetUtils.setText(view, R.id.txt_date, need.getDate());
            WidgetUtils.setText(view, R.id.txt_time, need.getTime());
            WidgetUtils.setText(view, R.id.txt_content, need.getContent());

            // Compares the item's publisher rpid with the current user's; on a match the whole
            // user toolbar is hidden.
            if (need.getPublisher().equals(GlobalParams.me.getRpid()))
            {
                user_toobar.setVisibility(View.GONE);
            }
            // Items already marked as a relationship lose the add-relation button and its divider
            // together.
            if (need.isRelationship())
            {
                btnAddRelation.setVisibility(View.GONE);
                btn_add_relation_div.setVisibility(View.GONE);
            }
            getPublisherInfo();
        }
    }

    /**
     * Requests msget.user.info with the publisher's rpid. The response is parsed twice: first to
     * check that ret is 0, then bound whole into UserInfoBean. Any other ret leaves info null, and
     * sendMessage then does nothing.
     */
    private void getPublisherInfo()
    {
        NetworkInteraction interaction = new NetworkInteraction();
        interaction.setURl("msget.user.info");
        interaction.setrequstData("rpid", need.getPublisher());
        interaction.sendGetRequest(new NetworkCallback<String>()
        {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                if (JSON.parseObject(responseInfo.result).getIntValue("ret") == 0)
                {
                    info = JSON.parseObject(responseInfo.result, UserInfoBean.class);
                    setPublisherInfo();
                }
            }
        });
    }

    /**
     * Fills the profile section from info, so it must run only after info is set.
     */
    private void setPublisherInfo()
    {
        WidgetUtils.setText(viewUser, R.id.txt_name, info.getUsername());
        // The downloaded bitmap is merged with the img_portrait_shape_my drawable by
        // ImageUtils.IntegrateTwoImages before display.
        ImageDownloaderNew.downloadImage(info.getPortrait(), new ImageDownloaderNew.onImageLoaderListener()
        {
            @Override
            public void onImageLoader(Bitmap bitmap)
            {
                ImageView imgPortraitView = (ImageView) findViewById(R.id.img_portrait);
                imgPortraitView.setImageBitmap(ImageUtils.IntegrateTwoImages(BitmapFactory.decodeResource(getResources(), R.drawable.img_portrait_shape_my), bitmap));
            }
        });

        // isConsultant and isAuthenticated return strings. Any consultant value other than "0"
        // gets the frame, and only "2" keeps the auth icon.
        if (!info.isConsultant().equals("0"))
            WidgetUtils.setImageResource(viewUser, R.id.img_portrait_frame, R.drawable.img_portrait_frame_normal);
        WidgetUtils.setText(viewUser, R.id.txt_rp_value, "" + info.getRpvalue());
        LinearLayout layout_stars = (LinearLayout) findViewById(R.id.layout_stars);
        // Hides the stars from index starnum onward. With 5 star views and a starnum of 3, views 3
        // and 4 become invisible; a starnum at or above the child count hides none.
        for (int i = info.getStarnum(); i < layout_stars.getChildCount(); i++)
            layout_stars.getChildAt(i).setVisibility(View.INVISIBLE);
        if (!info.isAuthenticated().equals("2"))
            findViewById(R.id.icon_auth).setVisibility(View.GONE);
        WidgetUtils.setText(viewUser, R.id.txt_job, "<" + info.getJob() + ">");
        WidgetUtils.setText(viewUser, R.id.txt_city, info.getCity());
        WidgetUtils.setText(viewUser, R.id.txt_industry, info.getIndustry());
        WidgetUtils.setText(viewUser, R.id.txt_company, info.getCompany());

        LinearLayout tagsView = (LinearLayout) findViewById(R.id.tags);
        String[] tags;
        // In Java, "".split(",") gives one empty string, so the empty case is handled separately
        // to yield no tags.
        if (info.getTags().equals(""))
            tags = new String[0];
        else
            tags = info.getTags().split(",");
        // Fills at most five tag slots. For tags "a,b", slots 0 and 1 get the icon_tag_a and
        // icon_tag_b drawables and slots 2 to 4 are hidden. Tags past the fifth are ignored, and
        // the tags layout needs at least five children.
        for (int i = 0; i < 5; i++)
        {
            if (i < tags.length)
                WidgetUtils.setImageResource(this, tagsView.getChildAt(i), "icon_tag_" + tags[i]);
            else
                tagsView.getChildAt(i).setVisibility(View.GONE);
        }

        WidgetUtils.setText(viewUser, R.id.txt_signature, info.getSignature());

        // Tapping the profile opens the user's own page when the publisher is the current user.
        // Otherwise it opens the other-user page with the publisher's rpid in the bundle.
        if (GlobalParams.me != null && info.getRpid().equals(GlobalParams.me.getRpid()))
            viewUser.setOnClickListener(SecondaryListeners.getSecondaryListener(this, My2Activity.class));
        else
        {
            Bundle bundle = new Bundle();
            bundle.putString("rpid", info.getRpid());
            viewUser.setOnClickListener(SecondaryListeners.getSecondaryListener(this, Ta2Activity.class, bundle));
        }
    }

    /**
     * The popup gets the same list that was just cleared. onOK adds the popup's getSelected result
     * to it before showing the success toast.
     */
    private void showPopupSelect()
    {
        selected_relations.clear();
        popupSelect = new SelectRelationsPopupWindow(this, selected_relations)
        {
            @Override
            public void onOK()
            {
                MessageNeedDetailActivity.this.selected_relations.addAll(MessageNeedDetailActivity.this.popupSelect.getSelected());
                Toast.makeText(MessageNeedDetailActivity.this.getWindow().getContext(), "分享成功", Toast.LENGTH_SHORT).show();
            }
        };
        popupSelect.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private void showPopupAddRelation()
    {
        // Passes the profile loaded by getPublisherInfo along with
        // MainApplication.APPLICATION_RELATION.
        popupAddRelation = new AddRelationPopupWindow(this, info, MainApplication.APPLICATION_RELATION);
        popupAddRelation.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

}
