/*
 * Custom Application that holds app-wide constants (request codes and Handler message codes), a
 * static reference to itself, and the Handler objects that screens register through setters so
 * that other components can reach them. onCreate sets the static instance first, then initialises
 * the JMessage client and JPush debug mode, computes the preview size, sets the notification mode,
 * creates the notification click receiver and sets up the image loader with the image cache
 * directory. Static state set in onCreate keeps its default until the system has run onCreate:
 * getInstance returns null and DYNAMIC_PREVIEW_SIZE is 0.
 */
package cn.elnebex.lebronjiang.mivavex.activity.main;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import cn.elnebex.lebronjiang.mivavex.activity.home.Home2Activity;
import cn.elnebex.lebronjiang.mivavex.activity.relation.RelationDetailFragment;
import cn.elnebex.lebronjiang.mivavex.activity.relation.RelationMyFragment;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.My2Activity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.Ta2Activity;
import cn.elnebex.lebronjiang.mivavex.receiver.NotificationClickEventReceiver;
import cn.elnebex.lebronjiang.mivavex.utils.DensityUtils;
import cn.elnebex.lebronjiang.mivavex.utils.FileCacheUtil;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;

import com.nostra13.universalimageloader.utils.ImageLoaderUtils;

import java.io.File;

/**
 * 自定义 Application 类
 */
public class MainApplication extends Application {

    /** 城市列表 */
    public static final int CITY_LIST_REQUEST = 0x0101;
    /** 行业列表 */
    public static final int INDUSTRY_LIST_REQUEST = 0x0102;
    /** 相册&选择照片 */
    public static final int GALLERY_CAMERA_REQUEST = 0x0103;

    /** 行业选择回调 */
    public static final int INDUSTRY_SELECT_CALLBACK = 0x600;

    // MainActivity.handler
    /** 显示登录界面 */
    public static final int MAIN_SHOW_LOGIN = 0x001;
    /** 账号注销 */
    public static final int MAIN_LOGOUT = 0x002;
    /** 账号登录 */
    public static final int MAIN_LOGIN = 0x003;
    /** 忘记密码 */
    public static final int MAIN_FORGET_PWD = 0x004;
    /** 自动登录 */
    public static final int MAIN_AUTO_LOGIN = 0x005;
    /** 更新我的状态 */
    public static final int MAIN_UPDATE_ME = 0x006;

    /** 加载数据 */
    public static final int AROUND_LOAD = 0x200;
    /** 刷新数据 */
    public static final int AROUND_REFRESH = 0x201;
    /** 加载更多 */
    public static final int AROUND_MORE = 0x202;

    /** 加载数据 */
    public static final int DYNAMIC_LOAD = 0x300;
    /** 刷新数据 */
    public static final int DYNAMIC_REFRESH = 0x301;
    /** 加载更多 */
    public static final int DYNAMIC_MORE = 0x302;
    /** 删除动态 */
    public static final int DYNAMIC_DELETE = 0x303;
    /** 我发表的动态刷新 */
    public static final int DYNAMIC_MY_REFRESH = 0x306;
    /** 回复动态 */
    public static final int DYNAMIC_REPLY = 0x304;
    /** 删除回复 */
    public static final int DYNAMIC_REPLY_DELETE = 0x305;
    /** 预览动态图片大小 */
    public static int DYNAMIC_PREVIEW_SIZE;

    /** 我的人脉 */
    public static final int APPLICATION_RELATION = 0x500;
    /** 我的招聘 */
    public static final int APPLICATION_HIRE = 0x501;

    /** 显示无分组列表 */
    public static final int RELATION_LIST = 0x400;
    /** 显示分组列表 */
    public static final int RELATION_GROUP = 0x401;
    /** 显示关注列表 */
    public static final int RELATION_FOLLOW = 0x402;
    /** 显示最新列表 */
    public static final int RELATION_NEW = 0x403;
    /** 显示顾问列表 */
    public static final int RELATION_CONSULTANT = 0x404;
    /** 显示客户列表 */
    public static final int RELATION_CLIENT = 0x405;
    /** 显示同事列表 */
    public static final int RELATION_COLLEAGUE = 0x406;

    /** 加载评论 */
    public static final int COMMENT_LOAD = 0x600;
    /** 加载更多评论 */
    public static final int COMMENT_MORE = 0x601;
    /** 回复评论 */
    public static final int COMMENT_REPLY = 0x602;
    /** 删除评论 */
    public static final int COMMENT_DELETE = 0x603;
    /** 删除评论回复 */
    public static final int COMMENT_REPLY_DELETE = 0x604;

    /** 线程数 */
    public static final int THREAD_NUM = 8;
    /** 所有图片根目录 */
    public static final String SD_ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + "/MivaVex/";
    /**
     * Mutable static that starts at 9; unlike the constants above, any code in the process can
     * reassign it, and the change is seen everywhere.
     */
    public static int GALLERY_LEFT_NUMBER = 9;
    /** 全局 Application 实例 */
    private static MainApplication context;
    /**
     * Each handler field stays null until its screen calls the matching setter, so callers of the
     * getters must allow for a null result.
     */
    private MainActivity.MainHandler mainHandler;
    private Home2Activity.HomeHandler homeHandler;
    private My2Activity.MyHandler myHandler;
    private Ta2Activity.TaHandler taHandler;
    private RelationMyFragment.RelationMyHandler relationMyHandler;
    private RelationDetailFragment.RelationDetailHandler relationDetailHandler;
    /**
     * Static, and only assigned in minitImageLoader; getImageLoaderUtils returns null until that
     * method has run.
     */
    private static ImageLoaderUtils mimageLoaderUtils;

    public MainActivity.MainHandler getMainHandler() {
        return this.mainHandler;
    }

    public void setMainHandler(MainActivity.MainHandler h) {
        this.mainHandler = h;
    }

    public Home2Activity.HomeHandler getHomeHandler() {
        return this.homeHandler;
    }

    public void setHomeHandler(Home2Activity.HomeHandler h) {
        this.homeHandler = h;
    }

    public My2Activity.MyHandler getMyHandler() {
        return this.myHandler;
    }

    public void setMyHandler(My2Activity.MyHandler h) {
        this.myHandler = h;
    }

    public Ta2Activity.TaHandler getTaHandler() {
        return this.taHandler;
    }

    public void setTaHandler(Ta2Activity.TaHandler h) {
        this.taHandler = h;
    }

    public RelationMyFragment.RelationMyHandler getRelationMyHandler() {
        return this.relationMyHandler;
    }

    public void setRelationMyHandler(RelationMyFragment.RelationMyHandler h) {
        this.relationMyHandler = h;
    }

    public RelationDetailFragment.RelationDetailHandler getRelationDetailHandler() {
        return this.relationDetailHandler;
    }

    public void setRelationDetailHandler(RelationDetailFragment.RelationDetailHandler h) {
        this.relationDetailHandler = h;
    }

    /**
     * Returns the instance stored in onCreate, so it is null if called before the system has
     * created the Application.
     */
    public static MainApplication getInstance() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the calls below because dp2px and initImageLoader read the static
        // context field rather than this.
        context = this;
        // Initialised with the application context, which lives as long as the process, rather
        // than with an activity context.
        JMessageClient.init(this.getApplicationContext());
        JPushInterface.setDebugMode(true);
        // Computed here rather than in the field initializer because converting 80 through
        // DensityUtils needs a Context, which only exists once onCreate runs.
        DYNAMIC_PREVIEW_SIZE = DensityUtils.dp2px(context, 80.0F);
        JMessageClient.setNotificationMode(1);
        // The new receiver object is not stored in any field; only what its constructor does with
        // the context takes effect.
        new NotificationClickEventReceiver(getApplicationContext());
        initImageLoader();
    }

    /**
     * Sets up the com.nostra13 ImageLoaderUtils imported above, storing a new instance in the
     * static field and then initialising it, whereas onCreate only calls initImageLoader, which
     * uses the app's own utils class.
     */
    public void minitImageLoader() {
        mimageLoaderUtils = ImageLoaderUtils.newInstance(getApplicationContext());
        ImageLoaderUtils.initImageLoader(getApplicationContext());

    }

    public static ImageLoaderUtils getImageLoaderUtils() {
        return mimageLoaderUtils;
    }

    /**
     * Uses fully qualified names because the imported ImageLoaderUtils is the library class with
     * the same simple name. It passes the cache directory from FileCacheUtil as a File to the
     * app's own loader.
     */
    private void initImageLoader() {
        String path = FileCacheUtil.getInstance().getImageCacheDir();
        // The instance returned here is discarded; the call happens before initImageLoader runs.
        cn.elnebex.lebronjiang.mivavex.utils.ImageLoaderUtils.getInstance();
        cn.elnebex.lebronjiang.mivavex.utils.ImageLoaderUtils.initImageLoader(context, new File(path));
    }

    /**
     * Looks up this package's ApplicationInfo with flags 0 through the PackageManager and returns
     * its label cast to String.
     */
    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }
}
