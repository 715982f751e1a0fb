/*
 * Shows another user's profile page, taking the visited user's id from the "rpid" intent extra.
 * getInfo fetches the profile and relationship flags, getConsultants fills a consultant strip, and
 * a two-tab list pages through the user's comments or dynamic posts. The profile, consultant strip
 * and tab bar are list headers, and a floating copy of the tab bar appears once the inner one
 * scrolls away. Every list load goes through TaHandler: tab clicks, pull-up paging and messages
 * other screens post through the handler registered on MainApplication all end in getComment or
 * getDynamic. Their callbacks fill per-tab lists, which updateAdapter copies into the single
 * list_data the adapter reads, while the follow, relation, hire and message buttons send requests
 * that update the shared has_* flags and button images.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.person;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.activity.msg.ChatActivity;
import cn.elnebex.lebronjiang.mivavex.activity.popup.AddRelationPopupWindow;
import cn.elnebex.lebronjiang.mivavex.activity.popup.ShowMorePopupWindow;
import cn.elnebex.lebronjiang.mivavex.activity.relation.RelationActivity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.DynamicDetailActivity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.IssueCommentActivity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.bean.CommentItemBean;
import cn.elnebex.lebronjiang.mivavex.bean.DynamicItemBean;
import cn.elnebex.lebronjiang.mivavex.bean.UserBean;
import cn.elnebex.lebronjiang.mivavex.bean.UserInfoBean;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.hailong.StringUtils;
import cn.elnebex.lebronjiang.mivavex.net.ImageDownloaderNew;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.DialogUtils;
import cn.elnebex.lebronjiang.mivavex.utils.ImageUtils;
import cn.elnebex.lebronjiang.mivavex.utils.ListUtils;
import cn.elnebex.lebronjiang.mivavex.utils.SharePrefUtils;
import cn.elnebex.lebronjiang.mivavex.utils.ToastUtils;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.UserInfo;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 他人主页
 */
public class Ta2Activity extends Activity {

    /**
     * Set true in onResume when the dynamic tab is reloaded because DynamicDetailActivity raised
     * its change flag; nothing in this class sets it back to false.
     */
    public static boolean DYNAMIC_CHANGED = false;  //标记" 动态 "页面的数据改变（加载或删除）
    /**
     * Set true each time the follow button sends a follow or unfollow request, and cleared in
     * onResume when the dynamic tab is reloaded.
     */
    public static boolean DYNAMIC_FRESH = false;    //标记 " 动态 "页面是否需要刷新

    View view;
    Toast toast;    //toast

    LinearLayout suspTab;
    RelativeLayout topPanel;
    PullToRefreshListView refreshListView;
    ListView listView;
    ImageView imgMask;
    /**
     * Visited user's profile parsed from the visit response; it stays null until that callback
     * succeeds, and the button handlers and supplementInfo read it.
     */
    UserInfoBean info;
    LinearLayout consultantsView, consultants, innerTab;
    /**
     * Starts empty and is replaced only when the "consultants" array parses to a non-null list;
     * the popup receives this same list.
     */
    List<UserBean> list_consultants = new ArrayList<>();
    /**
     * The *_data lists hold only the latest page returned by the server, while the *_list_data
     * lists accumulate every page loaded for that tab; the last item of an accumulated list is the
     * paging cursor.
     */
    List<DynamicItemBean> dynamic_data, dynamic_list_data;
    List<CommentItemBean> comment_data, comment_list_data;
    BaseAdapter listAdapter;
    RelativeLayout tabComment, tabDynamic, suspComment, suspDynamic;
    TextView txt_comment_num, txt_comment_num_sus;
    ImageView btnMore, btnAddFollow, btnAddRelation, btnHire, btnSendMessage;
    /**
     * Relationship flags from the logged-in visit response; they stay false when not logged in,
     * and the follow, unfollow and dismissal callbacks keep them in step with the button images.
     */
    boolean has_follow;
    boolean has_relation;
    boolean has_hire;
    /**
     * Stays -1 until the logged-in visit response supplies "userrole".
     */
    int userRole = -1;    //标记担任的角色
    /**
     * Defaults to true, so messaging a stranger is blocked only after the logged-in visit response
     * reports "allowmessage" as false; an existing relationship overrides it.
     */
    boolean allowMessage = true;
    ShowMorePopupWindow popupMore;
    AddRelationPopupWindow popupAddRelation, popupHire;
    /**
     * Visited user's id, set at the start of getInfo; getConsultants, getComment and getDynamic
     * send it as the target, so getInfo has to run before them.
     */
    String tarpid;
    /**
     * 0 means the comment tab is showing and 1 the dynamic tab; updateAdapter and the refresh
     * listener branch on it, and callers set it to the other value before performClick to force a
     * tab reload.
     */
    int current_index;
    /**
     * Rows the adapter renders, filled by updateAdapter from whichever tab list is current;
     * getView casts the previous row to DynamicItemBean, relying on one tab's items being present
     * at a time.
     */
    List<Object> list_data;          //最终的列表数据
    /**
     * Also registered on MainApplication, so other screens can post load and refresh messages to
     * this page.
     */
    TaHandler handler;

    /**
     * Persisted "||"-separated ids of strangers messaged today, read back by ensureSendMessage.
     */
    String currentAllowMessageList = "";

    /**
     * In-memory ids of strangers already messaged on the current day; ensureSendMessage rebuilds
     * it before each send, and the send callback writes it back.
     */
    ArrayList<String> rpList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ta2);
        // Order matters: preInit creates the decor view reference and the handler that later steps
        // use, and initViews adds the list headers before initData sets the adapter, which older
        // platform versions require for header views.
        preInit();
        initTop();
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MainApplication) getApplication()).setTaHandler(handler);
        // After a change reported by DynamicDetailActivity, the dynamic list is cleared and
        // current_index is set to 0. This lets the tab listener's switch-to-dynamic branch run,
        // find the list empty and post DYNAMIC_LOAD. It also leaves the dynamic tab selected, and
        // clearing the flag makes the reload happen once.
        if (DynamicDetailActivity.TAB_DYNAMIC_CHANGE) {
            current_index = 0;
            dynamic_list_data.clear();
            tabDynamic.performClick();          //模拟点击事件，重新加载动态
            DYNAMIC_CHANGED = true;
            DYNAMIC_FRESH = false;
            DynamicDetailActivity.TAB_DYNAMIC_CHANGE = false;
        }
    }

    private void preInit() {
        // The decor view is the root for later WidgetUtils lookups and the anchor for every popup.
        view = getWindow().getDecorView();
        handler = new TaHandler(this);
        ((MainApplication) getApplication()).setTaHandler(handler);
        suspTab = (LinearLayout) view.findViewById(R.id.susp_tab);//悬浮式“动态/评价 item"
        // The floating tab bar starts hidden; the scroll listener shows it once the inner tab bar
        // has scrolled off.
        suspTab.setVisibility(View.GONE);
        // One toast instance is reused for the follow, unfollow and dismissal results, so each
        // result updates the same toast, shown centred and 300 pixels down.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 300);
    }

    private void initTop() {
        topPanel = (RelativeLayout) findViewById(R.id.top_panel);
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout leftView = (LinearLayout) inflater.inflate(R.layout.top_left_back, null);
        LinearLayout mediumView = (LinearLayout) inflater.inflate(R.layout.top_medium_title, null);
        ((LinearLayout) topPanel.findViewById(R.id.top_panel_left)).addView(leftView);
        ((LinearLayout) topPanel.findViewById(R.id.top_panel_medium)).addView(mediumView);
        // The listener sits on the whole left slot, so a tap anywhere in it goes back, not only on
        // the inflated back view.
        findViewById(R.id.top_panel_left).setOnClickListener(SecondaryListeners.getBackListener(this));
    }

    /**
     * Rebuilds rpList from the persisted list of strangers messaged today; it is called only from
     * the send-message callback, just before the daily-limit check.
     */
    private void ensureSendMessage() {
        rpList.clear();
        boolean timeOut = false;

        currentAllowMessageList = SharePrefUtils.getAllowMessageList(this);
        // The stored time is from the last send attempt that reached the limit check. Past 24
        // hours (86,400,000 ms), the persisted list is erased and rpList stays empty, so the count
        // starts again from zero.
        long sinceLastSend = System.currentTimeMillis() - SharePrefUtils.getCurrentTime(this);
        if (sinceLastSend > 1000 * 60 * 60 * 24) {
            SharePrefUtils.setAllowMessageList(this, "");
            timeOut = true;
        }


        // An exception while splitting leaves rpList with whatever ids were added before it.
        try {
            if (!timeOut) {
                if (!StringUtils.isEmpty(currentAllowMessageList)) {

                    // The pattern is a character class that matches a single '|', so "a||b||"
                    // splits into "a", "", "b" (trailing empties dropped); the empty check below
                    // discards the blank middle entries.
                    String[] rps = currentAllowMessageList.split("[||]");
                    if (rps != null && rps.length > 0) {
                        for (String rp : rps) {
                            Log.d("hailong112", " rppp " + rp);
                            if (!StringUtils.isEmpty(rp))
                                rpList.add(rp);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }

    }

    private void initViews() {
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.list);
        listView = refreshListView.getRefreshableView();
        imgMask = (ImageView) view.findViewById(R.id.img_mask);
        // The mask covers the content until setConsultants hides it after the consultant list
        // arrives.
        imgMask.setVisibility(View.VISIBLE);
        listView.setSelector(android.R.color.transparent); // item点击的背景色设为透明
        listView.setHeaderDividersEnabled(false);
        refreshListView.setOnScrollListener(getOnScrollListener());
        // Only the bottom pull is enabled, so a pull always means "load the next page" of the
        // current tab.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);//只有上啦加载更多
        refreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
        refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载...");
        refreshListView.setOnRefreshListener(getOnRefreshListener());
        // The headers are added in the fixed order info, consultants, tabs, which the header
        // positions counted by the scroll and tab listeners depend on.
        initInfo();
        initConsultants();
        initTabs();
    }

    private void initInfo() {
        // The profile header is the first list header; its buttons get their listeners now but
        // read info and the has_* flags only when tapped, so taps before the visit response see
        // the default flags.
        LinearLayout header = (LinearLayout) getLayoutInflater().inflate(R.layout.ta_header, null);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(params);
        listView.addHeaderView(header);
        btnAddFollow = (ImageView) header.findViewById(R.id.btn_add_follow);
        btnAddFollow.setOnClickListener(getFollowListener());
        btnAddRelation = (ImageView) header.findViewById(R.id.btn_add_relation);
        btnAddRelation.setOnClickListener(getRelationListener());
        btnHire = (ImageView) header.findViewById(R.id.btn_hire);
        btnHire.setOnClickListener(getHireListener());
        btnSendMessage = (ImageView) header.findViewById(R.id.btn_send_message);
        btnSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens until the visit response has set info, and an empty target rpid
                // also ends the click without a message.
                if (info != null) {
                    if (GlobalParams.me == null) {
                        Toast.makeText(Ta2Activity.this, "您还未登录", Toast.LENGTH_SHORT).show();
                    } else {
                        String targetId = info.getRpid();
                        if (!TextUtils.isEmpty(targetId)) {
                            if (targetId.equals(GlobalParams.me.getRpid())) {
                                Toast.makeText(Ta2Activity.this, "不能和自己发消息", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Messaging a stranger goes ahead only if the target allows messages;
                            // an existing relationship bypasses that setting.
                            if (allowMessage || has_relation)
                            {

                            } else {
                                ToastUtils.show(Ta2Activity.this, "对方已禁止陌生人发送消息！");
                                return;
                            }

                            Log.d("hailong108", " targetId " + targetId);
                            // Before any counting, the target must have an IM account: a result of
                            // 0 with a non-null user means it exists, and anything else shows the
                            // not-registered toast.
                            JMessageClient.getUserInfo(targetId, new GetUserInfoCallback() {
                                @Override
                                public void gotResult(int result, String desc, UserInfo userInfo) {
                                    LogUtils.e("result.............." + result + "......." + userInfo);
                                    if (result == 0 && userInfo != null) {
                                        // The daily limit applies only to strangers; with a
                                        // relationship the chat opens directly with nothing
                                        // stored.
                                        if (!has_relation) {

                                            ensureSendMessage();


                                            long now = System.currentTimeMillis();
                                            // Days are compared as yyyyMMdd text parsed to a
                                            // number, which grows from one local calendar day to
                                            // the next, so a positive difference means the last
                                            // stored send fell on an earlier day.
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                                            Date nowDate = new Date(now);
                                            String todayText = sdf.format(nowDate);
                                            long today = Long.parseLong(todayText);


                                            Log.d("hailong112", " times1 " + today);

                                            // With no stored time (0 or less), lastSendDay equals
                                            // today. The difference is then 0 and the same-day
                                            // branch runs.
                                            long lastSendDay = today;


                                            long lastSendTime = SharePrefUtils.getCurrentTime(Ta2Activity.this);
                                            if (lastSendTime > 0) {
                                                Date lastSendDate = new Date(lastSendTime);
                                                String lastSendDayText = sdf.format(lastSendDate);
                                                lastSendDay = Long.parseLong(lastSendDayText);
                                                Log.d("hailong112", " times2 " + lastSendDay);
                                            }

                                            // New day: the list restarts with just this target and
                                            // is saved with the current time, so this target
                                            // becomes the first of today's three.
                                            if (today - lastSendDay > 0) {
                                                rpList.clear();
                                                rpList.add(targetId);
                                                StringBuffer stringBuffer = new StringBuffer();
                                                for (int i = 0; i < rpList.size(); i++) {
                                                    String rp = rpList.get(i);
                                                    stringBuffer.append(rp + "||");
                                                }
                                                Log.d("hailong112", " jjj rpss " + stringBuffer.toString());

                                                SharePrefUtils.setCurrentTime(Ta2Activity.this, now);
                                                SharePrefUtils.setAllowMessageList(Ta2Activity.this, stringBuffer.toString());

                                            } else {
                                                // Same day with fewer than three ids: the target is
                                                // added if new and the list is saved, e.g. rpList
                                                // [a, b] with new target c stores "a||b||c||" and
                                                // the chat opens.
                                                if (rpList.size() < 3) {
                                                    if (!rpList.contains(targetId)) {
                                                        rpList.add(targetId);
                                                    }
                                                    StringBuffer stringBuffer = new StringBuffer();
                                                    for (int i = 0; i < rpList.size(); i++) {
                                                        String rp = rpList.get(i);
                                                        stringBuffer.append(rp + "||");
                                                    }
                                                    Log.d("hailong112", " jjj rpss " + stringBuffer.toString());

                                                    SharePrefUtils.setCurrentTime(Ta2Activity.this, now);
                                                    SharePrefUtils.setAllowMessageList(Ta2Activity.this, stringBuffer.toString());
                                                } else {
                                                    // With three ids already stored, a new target is
                                                    // refused with the limit toast after the current
                                                    // time is stored, e.g. [a, b, c] refuses d. A target
                                                    // already in the list, such as b, falls through and
                                                    // the chat opens without any write.
                                                    if (!rpList.contains(targetId)) {
                                                        SharePrefUtils.setCurrentTime(Ta2Activity.this, now);
                                                        ToastUtils.show(Ta2Activity.this, "和陌生人发信息每天不能超过3次！");
                                                        return;
                                                    }
                                                }
                                            }
                                        }

                                        // Only the target id reaches ChatActivity, through the
                                        // extra key used here; the bundle added alongside it is
                                        // empty.
                                        Bundle bundle = new Bundle();
                                        Intent intent = new Intent(Ta2Activity.this, ChatActivity.class);
                                        intent.putExtra("cn.elnebex.lebronjiang.mivavex.activity.msg.targetId", targetId);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(Ta2Activity.this, "对方还没有进行注册IM,您不能给他发消息", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });

    }

    /**
     * The second list header holds the consultant slots filled by setConsultants; its more button
     * opens a popup with the whole list.
     */
    private void initConsultants() {
        consultantsView = (LinearLayout) getLayoutInflater().inflate(R.layout.ta_consultants, null);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        consultantsView.setLayoutParams(params);
        listView.addHeaderView(consultantsView);
        consultants = (LinearLayout) consultantsView.findViewById(R.id.users);
        btnMore = (ImageView) consultantsView.findViewById(R.id.btn_more);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMore();
            }
        });
    }

    /**
     * The third header is the inner tab bar. The floating bar's children use the same ids, so one
     * listener serves all four tabs and either bar switches the page.
     */
    private void initTabs() {
        innerTab = (LinearLayout) getLayoutInflater().inflate(R.layout.ta_tab_bar, null);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        innerTab.setLayoutParams(params);
        listView.addHeaderView(innerTab);
        tabComment = (RelativeLayout) innerTab.findViewById(R.id.tab_comment);
        tabDynamic = (RelativeLayout) innerTab.findViewById(R.id.tab_dynamic);
        suspComment = (RelativeLayout) suspTab.findViewById(R.id.tab_comment);
        suspDynamic = (RelativeLayout) suspTab.findViewById(R.id.tab_dynamic);
        // The comment count is written to both bars in getComment, so the two bars always show the
        // same number.
        txt_comment_num = (TextView) tabComment.findViewById(R.id.txt_comment_num);
        txt_comment_num_sus = (TextView) suspComment.findViewById(R.id.txt_comment_num);
        tabComment.setOnClickListener(getTabOnClickListener());
        tabDynamic.setOnClickListener(getTabOnClickListener());
        suspComment.setOnClickListener(getTabOnClickListener());
        suspDynamic.setOnClickListener(getTabOnClickListener());
        // The comment tab is the starting tab; initData posts COMMENT_LOAD to fill it.
        current_index = 0;
        tabComment.setSelected(true);
        suspComment.setSelected(true);
    }

    /**
     * The lists are created before any request starts, so the callbacks and the adapter find them
     * ready.
     */
    private void initData() {
        list_data = new ArrayList<>();
        comment_list_data = new ArrayList<>();
        dynamic_list_data = new ArrayList<>();

        Log.d("hailong108", "TA  initData ");

        // getInfo sets tarpid before it sends its request, so getConsultants, called right after,
        // sends the correct target id.
        getInfo();
        getConsultants();
        listAdapter = getListAdapter();
        listView.setAdapter(listAdapter);
        // The first comment page is loaded through the handler, like every other load.
        handler.sendEmptyMessage(MainApplication.COMMENT_LOAD);
    }

    private void judeSevenDay() {
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.setURl("msget.message.post");
        networkInteraction.setrequstData("tarpid", getIntent().getStringExtra("rpid"));
        networkInteraction.setrequstData("rpid", GlobalParams.me.getRpid());
        networkInteraction.sendGetRequest(new NetworkCallback<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject jObj = JSON.parseObject(responseInfo.result);
                if (jObj.getIntValue("ret") == 0) {

                }
            }
        });
    }


    /**
     * Both branches call msget.user.visit with the target id; only the logged-in request adds the
     * viewer's rpid and reads the follow, relationship, hire, role and messaging flags. A non-zero
     * "ret" leaves info null and the header unfilled.
     */
    private void getInfo() {
        tarpid = getIntent().getStringExtra("rpid");
        LogUtils.e("rpid-----------------------------" + tarpid);
        NetworkInteraction networkInteraction = new NetworkInteraction();
        if (GlobalParams.me == null) {      //表示未登录
            networkInteraction.setURl("msget.user.visit");
            networkInteraction.setrequstData("tarpid", tarpid);
            networkInteraction.sendGetRequest(new NetworkCallback<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    JSONObject jObj = JSON.parseObject(responseInfo.result);
                    LogUtils.e("setinfo..................." + jObj.toJSONString());
                    if (jObj.getIntValue("ret") == 0) {
                        info = JSON.parseObject(responseInfo.result, UserInfoBean.class);
                        setInfo();
                    }
                }
            });
        } else {
            networkInteraction.setURl("msget.user.visit");
            Log.d("hailong112", " TA targetId " + tarpid);
            networkInteraction.setrequstData("tarpid", tarpid);
            networkInteraction.setrequstData("rpid", GlobalParams.me.getRpid());
            networkInteraction.sendGetRequest(new NetworkCallback<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    JSONObject jObj = JSON.parseObject(responseInfo.result);
                    LogUtils.e("tatatatatatatatat................" + jObj.toJSONString());
                    if (jObj.getIntValue("ret") == 0) {
                        info = JSON.parseObject(responseInfo.result, UserInfoBean.class);
                        // fastjson's getBooleanValue yields false for a missing key, so an absent
                        // flag counts as no follow, relationship or hire, and a missing
                        // "allowmessage" blocks messaging strangers.
                        has_follow = jObj.getBooleanValue("follow");
                        has_relation = jObj.getBooleanValue("relationship");
                        Log.d("hailong108", " has_relation " + has_relation);
                        has_hire = jObj.getBooleanValue("hire");
                        userRole = jObj.getIntValue("userrole");
                        allowMessage = jObj.getBooleanValue("allowmessage");
                        setInfo();
                    }
                }
            });
        }
    }

    /**
     * Runs in the visit callback after info is parsed; it fills the profile header and ends by
     * setting the button images through setBtnStates.
     */
    private void setInfo() {
        WidgetUtils.setText(view, R.id.txt_title, info.getUsername());
        WidgetUtils.setText(view, R.id.txt_name, info.getUsername());

        // The portrait downloads asynchronously and is combined with img_portrait_shape by
        // ImageUtils.IntegrateTwoImages before display.
        ImageDownloaderNew.downloadImage(info.getPortrait(), new ImageDownloaderNew.onImageLoaderListener() {
            @Override
            public void onImageLoader(Bitmap bitmap) {
                ImageView imageView = (ImageView) findViewById(R.id.img_portrait);
                imageView.setImageBitmap(ImageUtils.IntegrateTwoImages(BitmapFactory.decodeResource(getResources(), R.drawable.img_portrait_shape), bitmap));
            }
        });
        LogUtils.e("guwen00000000000000000000000000000000000" + info.isConsultant());
        // Here isConsultant is a string; only the exact value "false" switches to the normal
        // frame, and any other value keeps the layout's default frame.
        if (info.isConsultant().equals("false")) {
            WidgetUtils.setImageResource(view, R.id.img_portrait_frame, R.drawable.img_portrait_frame_normal);
        }

        WidgetUtils.setText(view, R.id.txt_rp_value, "" + info.getRpvalue());

        LinearLayout layout_stars = (LinearLayout) findViewById(R.id.layout_stars);
        // A starnum of N hides children N and up and puts the star icon on the first N; e.g. 3
        // with five children shows stars at 0 to 2 and hides 3 and 4.
        for (int i = info.getStarnum(); i < layout_stars.getChildCount(); ++i) {
            layout_stars.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < info.getStarnum(); ++i) {
            ((ImageView) ((LinearLayout) layout_stars.getChildAt(i)).getChildAt(0)).setImageResource(R.drawable.icon_star);
        }
        // The auth icon is hidden only when isAuthenticated is exactly "0".
        if (info.isAuthenticated().equals("0")) {
            findViewById(R.id.icon_auth).setVisibility(View.GONE);
        }
        WidgetUtils.setText(view, R.id.txt_job, "<" + info.getJob() + ">");
        WidgetUtils.setText(view, R.id.txt_city, info.getCity());
        WidgetUtils.setText(view, R.id.txt_industry, info.getIndustry());
        WidgetUtils.setText(view, R.id.txt_company, info.getCompany());
        LinearLayout tagsView = (LinearLayout) findViewById(R.id.tags);
        if (info == null) {
            ToastUtils.show(this, "用户信息获取失败");
            finish();
        } else {
            String[] tags = new String[0];
            // Tags are split only when the string is non-null and neither "" nor "null". With
            // null, both equals calls return false and the null check skips the split, so tags
            // stays empty.
            if (!("".equals(info.getTags()) | "null".equals(info.getTags())) && null != info.getTags()) {
                tags = info.getTags().split(",");
            }
            // Slot i shows the drawable named "icon_tag_" plus the i-th tag, and slots past the
            // tag count are hidden, e.g. "a,b" shows two slots and hides three; tags beyond five
            // are ignored.
            for (int i = 0; i < 5; ++i) {
                if (i < tags.length) {
                    WidgetUtils.setImageResource(this, tagsView.getChildAt(i), "icon_tag_" + tags[i]);
                } else {
                    tagsView.getChildAt(i).setVisibility(View.GONE);
                }
            }
            WidgetUtils.setText(view, R.id.txt_signature, info.getSignature());
            setBtnStates();

        }
    }

    //根据服务器反馈结果设置按钮的显示状态
    private void setBtnStates() {
        // End result: the hire button shows jiepin whenever has_hire is set, otherwise pinyong
        // unless isConsultant is "Y", where the layout's own image stays.
        if (!(info.isConsultant().equals("Y"))) {//非顾问，则显示“聘用”
            btnHire.setBackgroundResource(R.drawable.pinyong);
        } else {
            if (has_hire)
                btnHire.setBackgroundResource(R.drawable.jiepin);
        }
        //若已存在聘用关系，则“聘用”显示为“解聘”

        if (has_hire) {
            btnHire.setBackgroundResource(R.drawable.jiepin);
        }
        //若已存在关注关系，则“关注”显示为“取消关注”
        if (has_follow) {
            btnAddFollow.setBackgroundResource(R.drawable.guanzhu_quxiao);
        }
        //若已存在关系，则显示“评价”，并视为已关注
        if (has_relation) {
            btnAddRelation.setBackgroundResource(R.drawable.bg_btn_evaluate);
            has_follow = true;
            btnAddFollow.setBackgroundResource(R.drawable.guanzhu_quxiao);
        }
    }


    /**
     * Requests the visited user's consultants; on ret 0 it replaces list_consultants only when the
     * array parses to non-null, then redraws the strip.
     */
    private void getConsultants() {
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.setURl("msget.base.consultants");
        networkInteraction.setrequstData("rpid", tarpid);
        networkInteraction.sendGetRequest(new NetworkCallback<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject jObj = JSON.parseObject(responseInfo.result);
                LogUtils.e("ret=1---------------------------------------------------" + jObj.toJSONString());
                if (jObj.getIntValue("ret") == 0) {
                    List<UserBean> cons = JSON.parseArray(jObj.getString("consultants"), UserBean.class);
                    if (cons != null) {
                        list_consultants = JSON.parseArray(jObj.getString("consultants"), UserBean.class);
                    }

                    // Runs even when parsing gave null, so the existing list (initially empty) is
                    // drawn; e.g. a missing array shows the count （0） and still removes the mask.
                    setConsultants();
                }
            }
        });
    }

    private void setConsultants() {


        if (list_consultants == null) {
            ToastUtils.show(this, "顾问列表为空");
        } else {
            int num = list_consultants.size();
            // Only the first five consultants get a slot, while the count label shows the full
            // size, e.g. eight consultants fill five slots and show （8）.
            for (int i = 0; i < Math.min(5, num); ++i) {
                LinearLayout userView = (LinearLayout) consultants.getChildAt(i);
                final ImageView imageView = (ImageView) userView.findViewById(R.id.img_portrait);
                UserBean u = list_consultants.get(i);
                ImageDownloaderNew.downloadImage(u.getPortrait(), new ImageDownloaderNew.onImageLoaderListener() {
                    @Override
                    public void onImageLoader(Bitmap bitmap) {
                        imageView.setImageBitmap(ImageUtils.IntegrateTwoImages(BitmapFactory.decodeResource(getResources(), R.drawable.img_portrait_shape), bitmap));
                    }
                });
                ((TextView) userView.findViewById(R.id.txt_name)).setText(u.getName());
                if (!u.isConsultant()) {
                    WidgetUtils.setImageResource(userView, R.id.img_portrait_frame, R.drawable.img_portrait_frame_normal);
                }
                userView.setVisibility(View.VISIBLE);
                Bundle bundle = new Bundle();
                bundle.putString("rpid", u.getRpid());
                // Each slot opens another Ta2Activity for that consultant's rpid.
                userView.setOnClickListener(SecondaryListeners.getSecondaryListener(this, Ta2Activity.class, bundle));
            }
            WidgetUtils.setText(consultantsView, R.id.txt_consultant_number, String.format("（%d）", num));
            // The mask is removed only here, after a successful consultant response.
            imgMask.setVisibility(View.GONE);
        }
    }

    private void showPopupMore() {
        // The popup gets the full consultant list, including those beyond the five slots.
        popupMore = new ShowMorePopupWindow(this, "TA的顾问", list_consultants);
        popupMore.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /** 重新加载“评论”标签列表 */
    private void refreshCommentReply() {
        // Setting current_index to 1 makes the comment tab's click branch run even when comments
        // are already showing. With the list cleared, it posts COMMENT_LOAD, which starts from the
        // first page because no cursor is sent.
        current_index = 1;
        comment_list_data.clear();
        tabComment.performClick();
    }

    /**
     * The msg code decides what happens to the page: COMMENT_LOAD passes it through
     * CommonMethods.copyList into comment_list_data, and COMMENT_MORE appends it. The cursor is
     * the last loaded comment's id, so a first-page load must follow a clear.
     */
    private void getComment(final int msg) {
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.setURl("msget.user.comments");
        networkInteraction.setrequstData("tarpid", tarpid);

        if (!ListUtils.isEmpty(comment_list_data)) {
            Log.d("hailong112", " dynamic_list_data size " + comment_list_data.size());
            networkInteraction.setrequstData("lastcommentid", comment_list_data.get(comment_list_data.size() - 1).getCommentid());
        }


        networkInteraction.sendGetRequest(new NetworkCallback<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject jObj = JSON.parseObject(responseInfo.result);
                LogUtils.e("..json------------------." + jObj.toJSONString());
                if (jObj.getIntValue("ret") == 0) {
                    comment_data = JSON.parseArray(jObj.getString("comments"), CommentItemBean.class);
                    // The count comes with every page and is written to both tab bars.
                    txt_comment_num.setText("（" + String.valueOf(jObj.getIntValue("commentnum")) + "）");
                    txt_comment_num_sus.setText("（" + String.valueOf(jObj.getIntValue("commentnum")) + "）");
                    switch (msg) {
                        case MainApplication.COMMENT_LOAD:
                            CommonMethods.copyList(comment_data, comment_list_data);
                            updateAdapter(0);
                            break;
                        case MainApplication.COMMENT_MORE:
                            comment_list_data.addAll(comment_data);
                            updateAdapter(0);
                            break;
                    }
                }
            }
        });
    }


    /**
     * Pages the dynamic list the same way as getComment, using the last dynamic id as the cursor;
     * the viewer's rpid is sent only when someone is logged in.
     */
    private void getDynamic(final int msg) {
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.setURl("msget.user.dynamic");
        if (GlobalParams.me != null) {
            networkInteraction.setrequstData("rpid", GlobalParams.me.getRpid());
        }
        networkInteraction.setrequstData("tarpid", tarpid);
        if (dynamic_list_data != null) {
            Log.d("hailong111", " dynamic_list_data size " + dynamic_list_data.size());
        }
        if (!ListUtils.isEmpty(dynamic_list_data)) {

            networkInteraction.setrequstData("dynamicid", dynamic_list_data.get(dynamic_list_data.size() - 1).getDynamicid() + "");
        }
        networkInteraction.sendGetRequest(new NetworkCallback<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject jObj = JSON.parseObject(responseInfo.result);
                if (jObj.getIntValue("ret") == 0) {
                    dynamic_data = JSON.parseArray(jObj.getString("dynamic"), DynamicItemBean.class);
                    // Each new item gets the visited user's identity before the page is stored or
                    // shown.
                    supplementInfo();
                    switch (msg) {
                        case MainApplication.DYNAMIC_LOAD:
                            CommonMethods.copyList(dynamic_data, dynamic_list_data);
                            updateAdapter(1);
                            break;
                        case MainApplication.DYNAMIC_MORE:
                            dynamic_list_data.addAll(dynamic_data);
                            updateAdapter(1);
                            break;
                    }
                }
            }
        });
    }

    /**
     * A response for a tab that is not showing only updates its own list. list_data switches when
     * that tab is selected, because the tab listener calls updateAdapter for a non-empty list.
     */
    private void updateAdapter(int update_index) {
        if (update_index == current_index) {  //只更新当前tab的内容
            switch (current_index) {
                case 0:
                    CommonMethods.copyList(comment_list_data, list_data);
                    break;
                case 1:
                    CommonMethods.copyList(dynamic_list_data, list_data);
                    break;
            }
            listAdapter.notifyDataSetChanged();
            // Ends the pull-up spinner started in onRefresh once the new page is in the list.
            if (refreshListView.isRefreshing()) {
                refreshListView.onRefreshComplete();
            }
        }
    }

    private AbsListView.OnScrollListener getOnScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {}

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is the pull-to-refresh list's own row; 1 to 3 are the headers added in
                // initInfo, initConsultants and initTabs. Once the inner tab bar scrolls off, the
                // floating copy is shown so the tabs stay reachable. Changing the header count means
                // changing this 3 and the ones in the tab listener.
                if(firstVisibleItem >= 3)
                    suspTab.setVisibility(View.VISIBLE);
                else
                    suspTab.setVisibility(View.GONE);
            }
        };
    }

    private PullToRefreshBase.OnRefreshListener<ListView> getOnRefreshListener() {
        return new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                // After 300 ms, it posts the paging message for whichever tab is current at that
                // moment.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switch (current_index) {
                            case 0:
                                handler.sendEmptyMessage(MainApplication.COMMENT_MORE);
                                break;
                            case 1:
                                handler.sendEmptyMessage(MainApplication.DYNAMIC_MORE);
                                break;
                        }
                    }
                }, 300);
            }
        };
    }

    private View.OnClickListener getTabOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only on a real switch, so tapping the tab already shown does nothing. An
                // empty target list triggers a first load; otherwise the cached list is shown at
                // once.
                if (view.getId() == R.id.tab_comment && current_index == 1) {
                    current_index = 0;
                    if (comment_list_data.size() == 0) {
                        handler.sendEmptyMessage(MainApplication.COMMENT_LOAD);
                    } else {
                        updateAdapter(0);
                    }
                    tabComment.setSelected(true);
                    suspComment.setSelected(true);
                    tabDynamic.setSelected(false);
                    suspDynamic.setSelected(false);
                    // Comment rows use 2-pixel dividers, and dynamic rows use none.
                    listView.setDividerHeight(2);
                    // If the list is scrolled past the headers, it jumps back to position 3, the
                    // inner tab bar, so the new tab's rows start just below it rather than at the
                    // old scroll depth.
                    if (listView.getFirstVisiblePosition() > 3) {
                        listView.setSelection(3);
                    }
                } else if (view.getId() == R.id.tab_dynamic && current_index == 0) {
                    current_index = 1;
                    if (dynamic_list_data.size() == 0) {
                        handler.sendEmptyMessage(MainApplication.DYNAMIC_LOAD);
                    } else {
                        updateAdapter(1);
                    }
                    tabComment.setSelected(false);
                    suspComment.setSelected(false);
                    tabDynamic.setSelected(true);
                    suspDynamic.setSelected(true);
                    listView.setDividerHeight(0);
                    if (listView.getFirstVisiblePosition() > 3) {
                        listView.setSelection(3);
                    }
                }
            }
        };
    }

    /**
     * The adapter reads list_data and picks the row builder by each item's exact class; an item of
     * any other class gets a null view.
     */
    private BaseAdapter getListAdapter() {
        return new BaseAdapter() {

            @Override
            public int getCount() {
                return list_data.size();
            }

            @Override
            public Object getItem(int position) {
                return list_data.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Object oitem = getItem(position);
                View v = null;
                if (oitem.getClass() == CommentItemBean.class) {
                    v = new CommentItem(Ta2Activity.this, listView, (CommentItemBean) oitem, false, position, convertView, parent).getCommentItem();
                } else if (oitem.getClass() == DynamicItemBean.class) {
                    DynamicItemBean last_item = null;
                    // The previous row goes to DynamicItem and is null at position 0; the cast
                    // assumes the row above is also a dynamic item.
                    if (position > 0) {
                        last_item = (DynamicItemBean) getItem(position - 1);
                    }
                    DynamicItem dynamicItem = new DynamicItem(Ta2Activity.this, (DynamicItemBean) oitem, last_item, "N", position, convertView, parent);
                    dynamicItem.setRelation(has_relation);
                    // Follow is passed as true for every row, whatever has_follow holds.
                    dynamicItem.setFollow(true);
                    v = dynamicItem.getDynamicItem();
                }
                return v;
            }
        };
    }

    /** 设置 关注 Listener */
    private View.OnClickListener getFollowListener() {
        // A logged-out viewer is asked to log in, and with a relationship the follow can't be
        // toggled here. Otherwise the request chosen by has_follow is sent and DYNAMIC_FRESH is
        // raised before the result is known.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GlobalParams.me == null) {              //登陆判定
                    CommonMethods.promptLogin(getWindow().getContext());
                } else if (has_relation) {
                    ToastUtils.show(Ta2Activity.this, "您需要解除关系后才可以取消关注，请前往关系页面设置！");
                } else {
                    DYNAMIC_FRESH = true;
                    if (!has_follow) {
                        follow();
                    } else {
                        cancelFollow();
                    }
                }
            }
        };
    }

    /**
     * On ret 0, the button image, has_follow and RelationActivity's follow data are updated; any
     * other result leaves all of them unchanged.
     */
    private void follow() {
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.setURl("msget.relation.sendconcern");
        networkInteraction.setrequstData("rpid", GlobalParams.me.getRpid());
        networkInteraction.setrequstData("tarpid", info.getRpid());
        networkInteraction.sendGetRequest(new NetworkCallback<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject jObj = JSON.parseObject(responseInfo.result);
                if (jObj.getIntValue("ret") == 0) {
                    btnAddFollow.setBackgroundResource(R.drawable.guanzhu_quxiao);
                    has_follow = true;
                    RelationActivity.getData(Ta2Activity.this, MainApplication.RELATION_FOLLOW);
                    toast.setText("关注成功");
                    toast.show();
                }
            }
        });
    }

    /**
     * Mirror of follow: on ret 0 the button returns to guanzhu, has_follow is cleared and
     * RelationActivity's follow data is reloaded.
     */
    private void cancelFollow() {
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.setURl("msget.relation.cancelconcern");
        networkInteraction.setrequstData("rpid", GlobalParams.me.getRpid());
        networkInteraction.setrequstData("tarpid", info.getRpid());
        networkInteraction.sendGetRequest(new NetworkCallback<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject jObj = JSON.parseObject(responseInfo.result);
                if (jObj.getIntValue("ret") == 0) {
                    btnAddFollow.setBackgroundResource(R.drawable.guanzhu);
                    has_follow = false;
                    RelationActivity.getData(Ta2Activity.this, MainApplication.RELATION_FOLLOW);
                    toast.setText("取消关注成功");
                    toast.show();
                }
            }
        });
    }

    private View.OnClickListener getRelationListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GlobalParams.me == null) {              //登陆判定
                    CommonMethods.promptLogin(getWindow().getContext());
                } else {
                    // Without a relationship the add-relation popup opens; with one, the button
                    // acts as "rate this user".
                    if (!has_relation) {
                        showPopupAddRelation();
                    } else {
                        // Rating is offered only when myrole is 1 to 4; any other role shows a
                        // dialog saying the other user has not yet defined the viewer.
                        if (info.getMyrole()==1||info.getMyrole()==2||info.getMyrole()==3||info.getMyrole()==4){
                            NetworkInteraction networkInteraction = new NetworkInteraction();
                            networkInteraction.setURl("msget.message.post");
                            networkInteraction.setrequstData("tarpid", getIntent().getStringExtra("rpid"));
                            networkInteraction.setrequstData("rpid", GlobalParams.me.getRpid());
                            // A ret of 0 from msget.message.post counts as permission to rate, and
                            // any other ret shows the "already rated this week" toast. Even with
                            // permission, only viewers whose authenticated value is 2 reach
                            // IssueCommentActivity, which receives info as a parcelable.
                            networkInteraction.sendGetRequest(new NetworkCallback<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    JSONObject jObj = JSON.parseObject(responseInfo.result);
                                    if (jObj.getIntValue("ret") == 0) {
                                        if (GlobalParams.me.getAuthenticated() == 2) {
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("info", info);
                                            Intent intent = new Intent(getWindow().getContext(), IssueCommentActivity.class);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                        } else {
                                            ToastUtils.show(Ta2Activity.this, "只有认证用户才能进行评价，请在个人设置中升级为认证用户");
                                        }
                                    }
                                    else {
                                        ToastUtils.show(Ta2Activity.this, "您本周内已评价了该用户");
                                    }
                                }
                            });



                        } else{
                            DialogUtils.showSingleBtnDialog(Ta2Activity.this,"提示","对方还未对您进行定义，请待对方定义后再进行评价","确定");
                        }
                    }
                }
            }
        };
    }

    /** 添加关系 */
    private void showPopupAddRelation() {
        // The same popup class serves both relation and hire requests, told apart by the
        // MainApplication constant passed with info.
        popupAddRelation = new AddRelationPopupWindow(this, info, MainApplication.APPLICATION_RELATION);
        popupAddRelation.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /** 设置 聘用 listener */
    private View.OnClickListener getHireListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a hire relationship the hire popup opens; with one, cancelHire asks for
                // confirmation before dismissing.
                if (GlobalParams.me == null) {//登陆判定
                    CommonMethods.promptLogin(getWindow().getContext());
                } else if (!has_hire) {
                    showPopupHire();
                } else {
                    cancelHire();
                }
            }
        };
    }

    /** 添加聘用关系 */
    private void showPopupHire() {
        popupHire = new AddRelationPopupWindow(this, info, MainApplication.APPLICATION_HIRE);
        popupHire.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /** 解聘用 */
    private void cancelHire() {
        if (!has_hire) {
            showPopupHire();
        } else {
            // The dismissal is sent only after the positive button. On ret 0 the button returns to
            // pinyong, has_hire is cleared, and RelationActivity reloads both its relation list
            // and its consultant data.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("确定要解除聘用关系吗？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    NetworkInteraction networkInteraction = new NetworkInteraction();
                    networkInteraction.setURl("msget.relation.dismissal");
                    networkInteraction.setrequstData("rpid", GlobalParams.me.getRpid());
                    networkInteraction.setrequstData("tarpid", info.getRpid());
                    networkInteraction.sendGetRequest(new NetworkCallback<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            JSONObject jObj = JSON.parseObject(responseInfo.result);
                            if (jObj.getIntValue("ret") == 0) {
                                btnHire.setBackgroundResource(R.drawable.pinyong);
                                has_hire = false;
                                RelationActivity.getData(Ta2Activity.this, MainApplication.RELATION_LIST);
                                RelationActivity.getData(Ta2Activity.this, MainApplication.RELATION_CONSULTANT);
                                toast.setText("解除聘用关系成功");
                                toast.show();
                            }
                        }
                    });
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /** 用被访问用户的信息补全动态数据 */
    private void supplementInfo() {
        // Reads info, so it relies on the visit response having arrived before any dynamic page is
        // processed.
        for (DynamicItemBean bean : dynamic_data) {
            bean.setRpid(info.getRpid());
            bean.setPortrait(info.getPortrait());
            bean.setUsername(info.getUsername());
            bean.setAuthenticated(info.isAuthenticated());
            bean.setConsultant(info.isConsultant());
            bean.setJob(info.getJob());
        }
    }


    /**
     * The weak reference lets the activity be collected while MainApplication still holds the
     * handler; messages that arrive after that are dropped.
     */
    public static class TaHandler extends Handler {
        WeakReference<Ta2Activity> activityRef;

        TaHandler(Ta2Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Ta2Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Load and paging codes go to getComment or getDynamic with the same code. Comment
            // deletes, reply deletes and new replies all end in refreshCommentReply, which reloads
            // comments from the first page.
            switch (msg.what) {
                case MainApplication.COMMENT_LOAD:
                    activity.getComment(msg.what);
                    break;
                case MainApplication.COMMENT_MORE:
                    activity.getComment(msg.what);
                    break;
                case MainApplication.COMMENT_DELETE:
                    Log.d("hailong111", " refresh COMMENT_DELETE");
                    activity.refreshCommentReply();
                    break;
                case MainApplication.COMMENT_REPLY_DELETE:
                    Log.d("hailong108", " refresh refreshCommentReply");
                    activity.refreshCommentReply();
                    break;
                case MainApplication.DYNAMIC_LOAD:
                    activity.getDynamic(msg.what);
                    break;
                case MainApplication.DYNAMIC_MORE:
                    activity.getDynamic(msg.what);
                    break;
                case MainApplication.COMMENT_REPLY:
                    activity.refreshCommentReply();
                    break;
                default:
                    break;
            }
        }
    }
}
