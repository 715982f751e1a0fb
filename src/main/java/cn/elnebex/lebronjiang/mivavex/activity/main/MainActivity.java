/*
 * Runs the app's main screen: a first-run guide pager, a top bar whose left slot switches between
 * logged-out and logged-in layouts, and four bottom tabs that swap fragments inside one container.
 * Other code drives the screen in two ways: by sending message codes to the MainHandler stored on
 * the application object, and by broadcasting the intents caught by the receiver. onCreate
 * registers both before it queues an auto-login message, so that message is handled only after
 * onCreate has returned. Login and logout both end in recordLoginState, which saves the values
 * that autoLogin reads on the next start.
 */
package cn.elnebex.lebronjiang.mivavex.activity.main;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnebex.lebronjiang.mivavex.activity.home.Home2Activity;
import cn.elnebex.lebronjiang.mivavex.activity.msg.MessageActivity;
import cn.elnebex.lebronjiang.mivavex.activity.popup.ForgetPwdPopupWindow;
import cn.elnebex.lebronjiang.mivavex.activity.popup.LoginPopupWindow;
import cn.elnebex.lebronjiang.mivavex.activity.popup.PostPopupWindow;
import cn.elnebex.lebronjiang.mivavex.activity.relation.RelationActivity;
import cn.elnebex.lebronjiang.mivavex.activity.renpin.RenpinActivity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SearchActivity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.My2Activity;
import cn.elnebex.lebronjiang.mivavex.bean.CityBean;
import cn.elnebex.lebronjiang.mivavex.bean.IndustryBean;
import cn.elnebex.lebronjiang.mivavex.bean.MyInfoBean;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.ImageUtils;
import cn.elnebex.lebronjiang.mivavex.utils.ReadUtils;
import cn.elnebex.lebronjiang.mivavex.utils.SharePrefUtils;
import cn.elnebex.lebronjiang.mivavex.utils.ToastUtils;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.utils.ImageLoaderUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity{

    /**
     * Set to true in onResume and false in onPause, so other code can check whether this screen is
     * in front.
     */
    public static boolean isForeground = false;
    public static final String MESSAGE_RECEIVED_ACTION = "com.Mivavex.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    private static final String[] PERMISSION_SHOWCONTACTS = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"};
    private static int REQUEST_SHOWCONTACTS = 1;

    /**
     * Stored on the application by initMsgHandler so that popups and other screens can reach this
     * activity by message code. The activity is held through a WeakReference, so a handler kept by
     * the application does not keep the activity alive. Each code maps to one private method, and
     * unknown codes are ignored.
     */
    public final class MainHandler extends Handler{
        WeakReference<MainActivity> activityRef;
        MainHandler(MainActivity activity){
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainActivity ma = activityRef.get();
            switch (msg.what){
                case MainApplication.MAIN_SHOW_LOGIN:
                    ma.showPopupLogin();
                    break;
                case MainApplication.MAIN_LOGOUT:
                    ma.logout();
                    break;
                case MainApplication.MAIN_LOGIN:
                    ma.login();
                    break;
                case MainApplication.MAIN_FORGET_PWD:
                    ma.showPopupForgetPwd();
                    break;
                case MainApplication.MAIN_AUTO_LOGIN:
                    Log.d("trace108", " MAIN_AUTO_LOGIN ");
                    ma.autoLogin();
                    break;
                case MainApplication.MAIN_UPDATE_ME:
                    ma.updateMe();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created in initMsgHandler and passed to the login popup; initSplash and autoLogin also post
     * through it.
     */
    MainHandler handler;
    MainApplication app;

    LoginPopupWindow popupLogin;
    ForgetPwdPopupWindow popupForgetPwd;
    PostPopupWindow popupPost;

    /**
     * Index of the guide dot that is currently highlighted. It starts at 0, which matches the
     * first dot being set to selected when the guide is built.
     */
    int current_nav_index;

    /**
     * True only during the 2000 ms window after a first back press; the Timer thread in
     * exitBy2Click resets it.
     */
    static Boolean isExit = false;

    RelativeLayout topPanel;

    /**
     * Passed to updateAvatarJMessage after a successful JMessage login.
     */
    private String avatarPath = "";

    /**
     * Index of the tab being shown: 0 home, 1 message, 2 relation, 3 rp. These numbers are also
     * positions in viewMenus. It is 0 by default, which matches the home tab being selected first.
     */
    int current_index;
    /**
     * Set by the tab click listener before it decides whether to switch. If the clicked view's id
     * matches no tab, it keeps its previous value.
     */
    int tapped_index ;

    View menuHome, menuMsg, menuRelation, menuRp;
    /**
     * The order must stay home, msg, relation, rp, because the tab listener indexes this list with
     * current_index and tapped_index.
     */
    List<View> viewMenus;

    Home2Activity homeFrag;
    MessageActivity msgFrag;
    RelationActivity relationFrag;
    RenpinActivity rpFrag;

    /**
     * In-memory copies of the flags saved through SharePrefUtils; they decide whether the red dots
     * on the message and relation tabs are visible.
     */
    boolean hasMsg = false;
    boolean hasRelation = false;

    View img_msg_dot, img_relation_dot;

    /**
     * Preferences file "settings", which holds the keys nav, auto, phonenum and password. It is
     * assigned in initNav, so autoLogin needs initNav to have run first.
     */
    SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mivavex.type.logout");
        filter.addAction("com.mivavex.type.relation");
        filter.addAction("com.mivavex.type.systemmessage");
        filter.addAction("com.mivavex.relation.handle");
        filter.addAction("com.mivavex.relation.authenticated");
        filter.addAction("com.mivavex.relation.consultant");
        // Unregistered in onDestroy; these two calls must stay paired so the receiver is released
        // with the activity.
        registerReceiver(receiver,filter);
        initMsgHandler();
        initSplash();
        Log.d("trace110", " MainActivity onCreate ");
        // Either shows the guide and waits for its enter button, or calls init directly.
        initNav();
        // Sent as a message instead of called directly, so autoLogin runs on a later pass of the
        // main looper, after onCreate returns.
        app.getMainHandler().sendEmptyMessage(MainApplication.MAIN_AUTO_LOGIN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("trace110", " onDestroy ");
         unregisterReceiver(receiver);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Removes every fragment the framework restored and adds a fresh home fragment. This keeps
        // the container from holding restored fragments that the tab fields do not reference. The
        // other tab fragments are rebuilt lazily when their tabs are tapped.
        List<Fragment> fragList = getSupportFragmentManager().getFragments();
        for(Fragment frag : fragList){
            getSupportFragmentManager().beginTransaction().remove(frag).commit();
        }
        homeFrag = new Home2Activity();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.tab_container, homeFrag, "home")
                .show(homeFrag)
                .commit();
    }

    /**
     * Reads GlobalParams.me, so it needs a logged-in user; the receiver checks that before calling
     * it. Only a ret of 0 updates the authenticated and consultant flags; any other reply leaves
     * them unchanged.
     */
    private void getAuthenticateStatus(){
        NetworkInteraction interaction = new NetworkInteraction();
        interaction.setURl("msget/user/getstate");
        interaction.setrequstData("rpid",GlobalParams.me.getRpid());
        interaction.sendGetRequest(new NetworkCallback<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject jObj = JSON.parseObject(responseInfo.result);
                if(jObj.getIntValue("ret")==0){
                    GlobalParams.me.setAuthenticated(jObj.getIntValue("authenticated"));
                    GlobalParams.me.setConsultant(jObj.getIntValue("consultant"));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so the default back handling that would
        // finish the activity never runs. Other keys return false without calling super.
        boolean ret = false;
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                exitBy2Click();
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * The first back press sets isExit, shows a toast and schedules a reset 2000 ms later. A
     * second press inside that window ends the whole process with System.exit(0). For example,
     * presses at 0 s and 1.5 s exit; presses at 0 s and 2.5 s show the toast twice.
     */
    private void exitBy2Click(){
        Timer tExit;
        if(!isExit){
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            },2000);
        }else {
            System.exit(0);
        }
    }

    private void initMsgHandler(){
        app = (MainApplication)getApplication();
        handler = new MainHandler(this);
        app.setMainHandler(handler);
    }

    /**
     * After 2000 ms, fades img_splash from fully opaque to transparent over 500 ms. setFillAfter
     * keeps it transparent afterwards, because the view itself is never hidden.
     */
    private void initSplash(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation animation = new AlphaAnimation(1, 0);
                animation.setDuration(500);
                animation.setFillAfter(true);
                findViewById(R.id.img_splash).startAnimation(animation);
            }
        }, 2000);
    }

    /**
     * The nav preference defaults to true, so on the first launch four guide images and a final
     * enter page are built. Once the enter button sets the preference to false, later launches go
     * straight to init. In the guide branch, init runs only after the enter button is tapped.
     */
    private void initNav(){
        settings = getSharedPreferences("settings", MODE_PRIVATE);
        if(settings.getBoolean("nav",true)){
            final LinearLayout viewNav = (LinearLayout)findViewById(R.id.view_nav);
            final View content = getLayoutInflater().inflate(R.layout.pager_nav, null);
            final ArrayList<View> images = new ArrayList<>();
            ImageView imageView;
            for(int i=0;i<4;++i){
                imageView = new ImageView(this);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // For i from 0 to 3, the resource names become img_nav_1 through img_nav_4.
                WidgetUtils.setImageResource(this, imageView,String.format("img_nav_%d",i+1));
                images.add(imageView);
            }
            final ViewPager pager = ((ViewPager)content.findViewById(R.id.pager));
            LinearLayout viewEnter = (LinearLayout)getLayoutInflater().inflate(R.layout.nav_enter,null);
            viewEnter.findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlphaAnimation animation = new AlphaAnimation(1,0);
                    animation.setDuration(500);
                    animation.setFillAfter(true);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Only the pager is set to GONE; viewNav itself stays in place, kept
                            // transparent by fill-after.
                            pager.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    viewNav.startAnimation(animation);
                    // Saving false here is what makes the next launch skip the guide.
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("nav",false);
                    editor.apply();
                    // Runs immediately, while the fade is still playing, so the main views are
                    // ready underneath it.
                    init();
                }
            });
            // The enter layout becomes the fifth page, index 4, so the pager and the dot row each
            // hold five entries.
            images.add(viewEnter);
            final LinearLayout swither = (LinearLayout)content.findViewById(R.id.switcher);
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return images.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                // Pages are never removed from the container. When a page is visited again its
                // view still has a parent, so addView throws; the empty catch lets the same view
                // be returned anyway.
                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    try{
                        container.addView(images.get(position));
                    }catch(Exception e){

                    }
                    return images.get(position);
                }
            });
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Moves the highlight from the old dot to the new one; re-selecting the same
                    // page changes nothing.
                    if(current_nav_index!=position){
                        ((ImageView)swither.getChildAt(current_nav_index)).setImageResource(R.drawable.img_nav_dot);
                        ((ImageView)swither.getChildAt(position)).setImageResource(R.drawable.img_nav_dot_selected);
                        current_nav_index = position;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // One dot per page (five in total), with 6 px margins on the left and right; dot 0
            // starts as selected.
            for(int i=0;i<images.size();++i){
                ImageView v = new ImageView(this);
                v.setImageResource(R.drawable.img_nav_dot);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                params.setMargins(6,0,6,0);
                v.setLayoutParams(params);
                swither.addView(v);
            }
            ((ImageView)swither.getChildAt(0)).setImageResource(R.drawable.img_nav_dot_selected);
            viewNav.addView(content);
        }else {
            init();
        }
    }

    /**
     * Callbacks keyed by request code, which onRequestPermissionsResult looks up. Entries are
     * never removed, so a later request that reuses a code replaces the earlier callbacks.
     */
    private Map<Integer,Runnable> allowablePermissionRunnables = new HashMap<>();
    private Map<Integer,Runnable> disallowablePermissionRunnables = new HashMap<>();

    /**
     * On Android M and later, a permission that is already granted runs allowableRunnable at once;
     * a missing one is requested from the system, and the callbacks wait for
     * onRequestPermissionsResult. Below M, permissions are granted at install time, so it runs at
     * once. A null allowableRunnable is rejected before anything is stored.
     */
    protected void requestPermission(final int id, final String permission, final Runnable allowableRunnable, final Runnable disallowableRunnable) {
        if(allowableRunnable == null) {
            throw new IllegalArgumentException("allowableRunnable == null");
        }
        allowablePermissionRunnables.put(id, allowableRunnable);
        if(disallowableRunnable != null) {
            disallowablePermissionRunnables.put(id, disallowableRunnable);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = checkSelfPermission(permission);
            if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{permission},id);
                return;
            } else {
                allowableRunnable.run();
            }
        } else {
            allowableRunnable.run();
        }
    }

    /**
     * Asks only for the permissions not yet granted. For example, if two of four are already held,
     * a two-element array is requested; if none are missing, allowableRunnable runs at once.
     */
    protected void requestPermission(final int id, final String[] permissions, final Runnable allowableRunnable) {
        if(allowableRunnable == null) {
            throw new IllegalArgumentException("allowableRunnable == null");
        }
        allowablePermissionRunnables.put(id, allowableRunnable);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> targetPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    targetPermissions.add(permission);
                }
            }
            // Copies the filtered list into an array, as requestPermissions expects.
            String[] permissionArray = new String[targetPermissions.size()];
            for (int i = 0; i < targetPermissions.size(); i++) {
                permissionArray[i] = targetPermissions.get(i);
            }
            if (permissionArray != null) {
                ToastUtils.show(this," 权限请求个数 " + permissionArray.length);
            }
            if (targetPermissions.size() > 0) {
                requestPermissions(permissionArray, id);
            } else {
                allowableRunnable.run();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                final Runnable allowRun = allowablePermissionRunnables.get(requestCode);
                if(allowRun != null) {
                    allowRun.run();
                }
            } else {
                final Runnable disallowRun = disallowablePermissionRunnables.get(requestCode);
                if(disallowRun != null) {
                    disallowRun.run();
                }
            }
        }
    }

    /**
     * Builds the top bar and tabs first, then loads data. On Android M and later, the data load
     * waits for the storage permission; it runs whether the permission is granted or denied, and a
     * denial adds a warning toast.
     */
    private void init(){
        initTop();
        initViews();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 3 is the key under which both callbacks are stored for
            // onRequestPermissionsResult.
            requestPermission(3, Manifest.permission.WRITE_EXTERNAL_STORAGE, new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(MainActivity.this, "权限拒绝会导致头像无法正常显示！");
                    initData();
                }
            });
        }else{
            initData();
        }
    }

    /**
     * The left slot starts with the logged-out layout; login and logout later replace its contents
     * and its click listener.
     */
    private void initTop(){
        topPanel = (RelativeLayout)findViewById(R.id.top_panel);
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout leftView,rightView;
        leftView = (LinearLayout)inflater.inflate(R.layout.top_left_unlogined,null);
        rightView = (LinearLayout)inflater.inflate(R.layout.top_right_search_post,null);

        ((LinearLayout)topPanel.findViewById(R.id.top_panel_left)).addView(leftView);
        ((LinearLayout)topPanel.findViewById(R.id.top_panel_right)).addView(rightView);

        // This listener is on the top_panel_left container, which login and logout fetch again and
        // give new listeners.
        findViewById(R.id.top_panel_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupLogin();
            }
        });
        findViewById(R.id.img_icon_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opens only for a logged-in user; otherwise the shared login prompt is
                // shown.
                if (GlobalParams.me == null) {
                    CommonMethods.promptLogin(MainActivity.this);
                } else {
                    Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                    startActivity(intent);
                    MainActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        });
        findViewById(R.id.img_icon_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 showPopupPost();
            }
        });
    }

    private void initViews(){
        // ADJUST_NOTHING stops the soft keyboard from resizing or panning this window.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        img_msg_dot = findViewById(R.id.img_msg_dot);
        // Called before each read here, just as the receiver calls it before each write.
        SharePrefUtils.setSharedPref(this);
        hasMsg = SharePrefUtils.getHasMsg(this);
        img_msg_dot.setVisibility(hasMsg?View.VISIBLE:View.INVISIBLE);

        img_relation_dot = findViewById(R.id.img_relation_dot);
        SharePrefUtils.setSharedPref(this);
        hasRelation = SharePrefUtils.getHasRelation(this);
        img_relation_dot.setVisibility(hasRelation?View.VISIBLE:View.INVISIBLE);

        initTabs();
    }

    private void initTabs(){
        menuHome = findViewById(R.id.tab_home);
        menuMsg  = findViewById(R.id.tab_msg);
        menuRelation = findViewById(R.id.tab_relation);
        menuRp = findViewById(R.id.tab_rp);

        viewMenus = new ArrayList<>();
        viewMenus.add(menuHome);
        viewMenus.add(menuMsg);
        viewMenus.add(menuRelation);
        viewMenus.add(menuRp);

        for(View v:viewMenus){
            v.setOnClickListener(getTabOnClickListener());
        }

        // Marks home as selected to match current_index, which starts at 0.
        menuHome.setSelected(true);

        // Reuses the home fragment if onRestoreInstanceState already created one.
        if(homeFrag == null)
            homeFrag = new Home2Activity();
        Log.d("trace111", " initTab ");
        getSupportFragmentManager().beginTransaction()
                .add(R.id.tab_container, homeFrag, "home")
                .show(homeFrag)
                .commit();
    }

    /**
     * Turns the clicked tab's id into an index and a fragment tag. A logged-out user may open only
     * tab 0; any other tab shows a login prompt instead. Tapping the tab already shown does
     * nothing. For example, tapping msg while on home hides home, adds or shows the message
     * fragment and moves the selection from index 0 to index 1.
     */
    private View.OnClickListener getTabOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = "";
                switch(v.getId()){
                    case R.id.tab_home:
                        tapped_index = 0;
                        tag = "home";
                        break;
                    case R.id.tab_msg:
                        tapped_index = 1;
                        tag = "msg";
                        break;
                    case R.id.tab_relation:
                        tapped_index = 2;
                        tag = "relation";
                        break;
                    case R.id.tab_rp:
                        tapped_index = 3;
                        tag = "rp";
                        break;
                    default:
                        break;
                }
                if((GlobalParams.me==null) && (tapped_index!=0)){
                    CommonMethods.promptLoginAtMain(MainActivity.this.getWindow().getContext());
                }
                else if(tapped_index != current_index){
                    // One transaction hides every other fragment that exists and shows the chosen
                    // one. The home and message fragments are reused once created, while the
                    // relation and rp fragments are recreated whenever they are not attached.
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    switch(tapped_index){
                        case 0:
                            if(msgFrag!=null) transaction.hide(msgFrag);
                            if(relationFrag!=null) transaction.hide(relationFrag);
                            if(rpFrag!=null) transaction.hide(rpFrag);
                            if(homeFrag==null) homeFrag = new Home2Activity();
                            if(!homeFrag.isAdded())
                                transaction.add(R.id.tab_container,homeFrag,tag);
                            transaction.show(homeFrag).commit();
                            break;
                        case 1:
                            Log.d("trace111", " homeFrag "+homeFrag);
                            if(homeFrag!=null) transaction.hide(homeFrag);
                            if(relationFrag!=null) transaction.hide(relationFrag);
                            if(rpFrag!=null) transaction.hide(rpFrag);
                            if(msgFrag==null) msgFrag = new MessageActivity();
                            if(!msgFrag.isAdded())
                                transaction.add(R.id.tab_container,msgFrag,tag);
                            transaction.show(msgFrag).commit();
                            break;
                        case 2:
                            if(homeFrag!=null) transaction.hide(homeFrag);
                            if(msgFrag!=null) transaction.hide(msgFrag);
                            if(rpFrag!=null) transaction.hide(rpFrag);
                            // Also covers a fragment object that exists but is not attached, for
                            // example after onRestoreInstanceState removed it; a new instance is
                            // added in its place.
                            if(relationFrag==null || !relationFrag.isAdded()) {
                                relationFrag = new RelationActivity();
                                transaction.add(R.id.tab_container, relationFrag, tag);
                            }
                            transaction.show(relationFrag).commit();
                            break;
                        case 3:
                            if(homeFrag!=null) transaction.hide(homeFrag);
                            if(msgFrag!=null) transaction.hide(msgFrag);
                            if(relationFrag!=null) transaction.hide(relationFrag);
                            if(rpFrag==null || !rpFrag.isAdded()) {
                                rpFrag = new RenpinActivity();
                                transaction.add(R.id.tab_container, rpFrag, tag);
                            }
                            transaction.show(rpFrag).commit();
                            break;
                        default:
                            break;
                    }
                    // Tells listeners to load messages each time the message tab is switched to.
                    if(tapped_index == 1)
                        sendBroadcast(new Intent("com.mivavex.messageload"));
                    viewMenus.get(current_index).setSelected(false);
                    viewMenus.get(tapped_index).setSelected(true);
                    // Any tab switch clears the message dot and its saved flag; for relations,
                    // only the in-memory flag is reset.
                    if(hasMsg){
                        hasMsg = false;
                        SharePrefUtils.setHasMsg(false);
                        SharePrefUtils.commit();
                        img_msg_dot.setVisibility(View.INVISIBLE);
                    }
                    if(hasRelation){
                        hasRelation = false;
                    }
                    // Updated last, after the selection highlight has been moved away from the old
                    // index.
                    current_index = tapped_index;
                }
            }
        };
    }

    /**
     * Posted to the main looper, so it runs after the current work finishes. It fills the shared
     * industry and city lists, which are null if their files fail to load. It creates the SD root
     * directory with mkdir, which makes only that one level. It also decodes the default portrait
     * bitmap.
     */
    private void initData(){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                GlobalParams.industries = getIndustryList();
                GlobalParams.cities = getCityList();
                File root_dir = new File(MainApplication.SD_ROOT_DIR);
                if(!root_dir.exists())
                    root_dir.mkdir();
                GlobalParams.default_portrait = BitmapFactory.decodeResource(getResources(),R.drawable.img_portrait_my);
            }
        });
    }

    /**
     * Runs only when the auto flag is saved and both the stored phone number and password are
     * non-empty. If the login reply has ret "0", it builds GlobalParams.me from data.list and puts
     * the stored credentials back on it. It then registers this device's JPush registration id
     * with the server and finally queues MAIN_LOGIN so that login() updates the UI. Any other
     * reply leaves the app logged out.
     */
    private void autoLogin(){
        boolean auto = settings.getBoolean("auto",false);
        if(auto){
            final String phonenum,password;
            phonenum = settings.getString("phonenum","");
            password = settings.getString("password","");
            if(phonenum.equals("") || password.equals(""))
                return;
            NetworkInteraction interaction = new NetworkInteraction();
            interaction.setURl("msget/base/login");
            interaction.setrequstData("phonenum",phonenum);
            interaction.setrequstData("loginpwd", password);
            interaction.setrequstData("devicename", "android");
            interaction.sendGetRequest(new NetworkCallback<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    JSONObject jObj = JSON.parseObject(responseInfo.result);
                    if(jObj.getString("ret").equals("0")){
                        GlobalParams.me = JSON.parseObject(jObj.getJSONObject("data").getJSONObject("list").toJSONString(),MyInfoBean.class);
                        GlobalParams.me.setPhone(phonenum);
                        GlobalParams.me.setPassword(password);
                        NetworkInteraction interaction = new NetworkInteraction();
                        interaction.setURl("msget/base/registerdevice");
                        interaction.setrequstData("rpid",GlobalParams.me.getRpid());
                        interaction.setrequstData("registrationid", JPushInterface.getRegistrationID(MainActivity.this));
                        interaction.sendGetRequest(new NetworkCallback<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                JSONObject jObj = JSON.parseObject(responseInfo.result);
                                if(jObj.getIntValue("ret")==0){

                                }
                            }
                        });
                        // Queued right away, without waiting for the registerdevice reply, whose
                        // result is ignored.
                        MainActivity.this.handler.sendEmptyMessage(MainApplication.MAIN_LOGIN);
                    }
                }
            });
        }
    }

    /**
     * A new popup is built on each call and given this activity's handler, so it can send message
     * codes back.
     */
    private void showPopupLogin(){
        popupLogin = new LoginPopupWindow(this,handler);
        popupLogin.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,0,0);
    }

    /**
     * Uploads the file at imgPath as the JMessage avatar; the result code is ignored.
     */
    private void updateAvatarJMessage(String imgPath){
        File imgFile = new File(imgPath);
        JMessageClient.updateUserAvatar(imgFile, new BasicCallback() {
            @Override
            public void gotResult(int i, String s) {

            }
        });
    }

    /**
     * The post popup is created once and reused. The window is dimmed to 0.6 alpha while it shows,
     * and the dismiss listener restores 1.0.
     */
    private void showPopupPost(){
        if(popupPost == null)
            popupPost = new PostPopupWindow(this);
        WidgetUtils.setWindowBgAlpha(this, 0.6f);
        popupPost.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WidgetUtils.setWindowBgAlpha(MainActivity.this, 1.0f);
            }
        });
        popupPost.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Unlike the post popup, a new instance is built on every call; the dimming is restored when
     * it is dismissed.
     */
    private void showPopupForgetPwd(){
        popupForgetPwd = new ForgetPwdPopupWindow(this);
        WidgetUtils.setWindowBgAlpha(this, 0.6f);
        popupForgetPwd.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WidgetUtils.setWindowBgAlpha(MainActivity.this, 1.0f);
            }
        });
        popupForgetPwd.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Parses the raw city file and sorts it by the first character of each pinyin only. Cities
     * sharing a first letter compare as equal, and Collections.sort is stable, so for example two
     * cities starting with 'b' keep their order from the file. Any exception, such as a null or
     * empty pinyin, makes the whole method return null.
     */
    private List<CityBean> getCityList(){
        List<CityBean> cityList = null;
        try {
            InputStream in = getResources().openRawResource(R.raw.city_list);
            String data = ReadUtils.getStringFromInputStream(in);
            cityList = JSON.parseArray(data,CityBean.class);
            Comparator<CityBean> comparator = new Comparator<CityBean>() {
                @Override
                public int compare(CityBean city1, CityBean city2) {
                    char c1,c2;
                    int ret = 0;
                    c1 = city1.getPinyin().charAt(0);
                    c2 = city2.getPinyin().charAt(0);
                    if(c1<c2)
                        ret = -1;
                    else if(c1>c2)
                        ret = 1;
                    return ret;
                }
            };
            Collections.sort(cityList,comparator);
        } catch (Exception e) {
            e.printStackTrace();
            cityList = null;
        }
        return cityList;
    }

    /**
     * Parses the raw industry file unsorted; any exception makes it return null instead of a
     * partial list.
     */
    private List<IndustryBean> getIndustryList(){
        List<IndustryBean> industryList = null;
        try {
            InputStream in = getResources().openRawResource(R.raw.industry_list);
            String data = ReadUtils.getStringFromInputStream(in);
            industryList = JSON.parseArray(data,IndustryBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            industryList = null;
        }
        return industryList;
    }

    /**
     * Dismisses the login popup if it is showing and swaps in the logged-in top layout. It logs
     * any previous JMessage session out, then logs in with getRpid() as both arguments; on success
     * it sets the nickname and avatar. It fills the portrait, name and value, points the left slot
     * at My2Activity and asks the home handler to refresh. It then saves the credentials and
     * preloads the relation lists. GlobalParams.me must already be set, which autoLogin does
     * before queuing MAIN_LOGIN.
     */
    private void login(){
        if(popupLogin!=null && popupLogin.isShowing())
            popupLogin.dismiss();
        LinearLayout leftView = (LinearLayout)topPanel.findViewById(R.id.top_panel_left);
        leftView.removeAllViews();
        leftView.addView(getLayoutInflater().inflate(R.layout.top_left_logined, null));

        MyInfoBean me = GlobalParams.me;

        JMessageClient.logout();
        JMessageClient.login(me.getRpid(), me.getRpid(), new BasicCallback() {
            @Override
            public void gotResult(int i, String s) {
                if (i == 0) {
                    UserInfo myUserInfo = JMessageClient.getMyInfo();
                    myUserInfo.setNickname(GlobalParams.me.getUsername());
                    JMessageClient.updateMyInfo(UserInfo.Field.nickname, myUserInfo, new BasicCallback() {
                        @Override
                        public void gotResult(int i, String s) {

                        }
                    });
                    updateAvatarJMessage(avatarPath);
                }
            }
        });

        // A failed portrait load is only logged, so the rest of the login still runs.
        try{
            ImageLoaderUtils.newInstance(this).getBitmapFromUrl2(this, (ImageView) findViewById(R.id.img_userportrait), me.getPortrait(), R.drawable.img_portrait_unlogined, me);
        }catch (Exception e){
            e.printStackTrace();
        }
        ((TextView)leftView.findViewById(R.id.txt_username)).setText(me.getUsername());
        ((TextView) leftView.findViewById(R.id.txt_user_rpValue)).setText(String.format("%d", me.getRpvalue()));
        leftView.setOnClickListener(SecondaryListeners.getSecondaryListener(this, My2Activity.class));
        app.getHomeHandler().sendEmptyMessage(MainApplication.AROUND_REFRESH);
        app.getHomeHandler().sendEmptyMessage(MainApplication.DYNAMIC_LOAD);

        recordLoginState();
        getAllLists();
    }

    /**
     * Draws the portrait by combining the logged-out placeholder with me.getImage() through
     * ImageUtils, then refreshes the name and value text. It needs GlobalParams.me to be non-null.
     */
    private void updateMe(){
        MyInfoBean me = GlobalParams.me;

        ((ImageView)findViewById(R.id.img_userportrait)).setImageBitmap(
                ImageUtils.IntegrateTwoImages(BitmapFactory.decodeResource(getResources(),R.drawable.img_portrait_unlogined),
                        me.getImage()));

        LinearLayout leftView = (LinearLayout)topPanel.findViewById(R.id.top_panel_left);

        ((TextView)leftView.findViewById(R.id.txt_username)).setText(me.getUsername());
        ((TextView)leftView.findViewById(R.id.txt_user_rpValue)).setText(String.format("%d",me.getRpvalue()));
    }

    private void getAllLists(){
        // relation lists first, then message lists
        int[] lists ={
                MainApplication.RELATION_CONSULTANT,
                MainApplication.RELATION_CLIENT,
                MainApplication.RELATION_COLLEAGUE,

                MainApplication.RELATION_LIST,
                MainApplication.RELATION_GROUP,
                MainApplication.RELATION_FOLLOW,
                MainApplication.RELATION_NEW
        };
        // Requests each list in the array's order, one getData call per code.
        for(int l:lists){
            RelationActivity.getData(this,l);
        }
    }

    /**
     * The logout action runs the full logout. The relation and system-message actions save a flag
     * and show the matching dot, so the dot survives a restart through initViews. relation.handle
     * hides the relation dot in memory only. authenticated refreshes the flags, but only when a
     * user is logged in.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.mivavex.type.logout".equals(action)){
                logout();
                Log.d("trace109", " jjjjjlj logout ");
            }else if("com.mivavex.type.relation".equals(action)){
                SharePrefUtils.setSharedPref(MainActivity.this);
                SharePrefUtils.setHasRelation(true);
                SharePrefUtils.commit();
                hasRelation = true;
                img_relation_dot.setVisibility(View.VISIBLE);
            }else if("com.mivavex.type.systemmessage".equals(action)){
                SharePrefUtils.setSharedPref(MainActivity.this);
                SharePrefUtils.setHasMsg(true);
                SharePrefUtils.commit();
                hasMsg = true;
                img_msg_dot.setVisibility(View.VISIBLE);
            }else if("com.mivavex.relation.handle".equals(action)){
                hasRelation = false;
                img_relation_dot.setVisibility(View.INVISIBLE);
            }
            else if("com.mivavex.relation.authenticated".equals(action)){
                if(GlobalParams.me!=null)
                    getAuthenticateStatus();
            }
        }
    };

    private void logout(){
        // Makes onResumeFragments switch back to the home tab the next time fragments resume.
        haveLogout = true;
        clearMsgHandlers();
        // recordLoginState at the end runs after this clear, so it saves the state left once
        // GlobalParams is cleared.
        GlobalParams.clear();
        LinearLayout leftView = (LinearLayout)topPanel.findViewById(R.id.top_panel_left);
        leftView.removeAllViews();
        leftView.addView(getLayoutInflater().inflate(R.layout.top_left_unlogined,null));
        // Brings back the click-to-login behaviour, replacing the My2Activity listener that login
        // installed.
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupLogin();
            }
        });
        app.getHomeHandler().sendEmptyMessage(MainApplication.AROUND_REFRESH);
        app.getHomeHandler().sendEmptyMessage(MainApplication.DYNAMIC_LOAD);

        recordLoginState();
    }

    /**
     * Drops the handlers of screens that belong to the logged-in user, so the application no
     * longer routes messages to them.
     */
    private void clearMsgHandlers(){
        app.setMyHandler(null);
        app.setRelationMyHandler(null);
        app.setRelationDetailHandler(null);
    }

    boolean haveLogout;

    /**
     * Clicks the home tab after a logout. Home is allowed while logged out, and the click does
     * nothing if home is already shown. The flag is reset so this happens only once per logout.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if(haveLogout){
            menuHome.performClick();
            haveLogout = false;
        }
    }

    /**
     * With a logged-in user, saves auto as true together with the phone number and password that
     * autoLogin reads at the next start. Without one, it sets auto to false and empties both
     * strings, so autoLogin returns early. apply writes in the background.
     */
    private void recordLoginState(){
        SharedPreferences.Editor editor = settings.edit();
        if(GlobalParams.me!=null) {
            editor.putBoolean("auto", true);
            editor.putString("phonenum", GlobalParams.me.getPhone());
            editor.putString("password", GlobalParams.me.getPassword());
        }else {
            LogUtils.e("aaa-----------------------------------------a");
            editor.putBoolean("auto",false);
            editor.putString("phonenum","");
            editor.putString("password","");
        }
        editor.apply();
    }
}
