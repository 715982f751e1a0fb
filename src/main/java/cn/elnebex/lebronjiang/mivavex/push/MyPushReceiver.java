/*
 * Handles JPush broadcasts by action string and caches the registration id in a static field that
 * getRegId exposes. A received notification becomes a MessageBean stamped with today's date, and a
 * MessageEvent is then posted on the default EventBus. That event carries no data, so subscribers
 * learn only that a notification arrived. Registration, custom-message and the remaining actions
 * are only logged.
 */
package cn.elnebex.lebronjiang.mivavex.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.elnebex.lebronjiang.mivavex.base.DebugLog;
import cn.elnebex.lebronjiang.mivavex.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 自定义推送接收器
 */
public class MyPushReceiver extends BroadcastReceiver {

    private static final String TAG = "MyReceiver";
    // 缓存最近收到的Registration Id
    private static String regId = "";

    /**
     * Flag stored on the MessageBean of a notification that has not been opened yet.
     */
    private final static int MESSAGE_NOT_OPEN = 0;


    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.v("onReceive");
        // Filled only in the notification-received branch.
        MessageBean messageBean = new MessageBean();
        // A broadcast without extras reads as an empty bundle; one without a registration id keeps
        // the cached one.
        Bundle bundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        regId = bundle.getString("cn.jpush.android.REGISTRATION_ID", regId);
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            // Read without a default, so a registration broadcast that lacks the id sets regId to
            // null, and getRegId then returns null.
            regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            String message = bundle.getString("cn.jpush.android.MESSAGE");
            Log.d(TAG, "myreiver" + message);

            ToastUtils.show(context, "ACTION_REGISTRATION_ID");

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "message-----------------------------------");
            String message = bundle.getString("cn.jpush.android.MESSAGE");
            Log.d(TAG, "myreiver" + message);

            processCustomMessage(context, bundle);

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            // Day precision only: every notification received on the same day gets the same
            // yyyy-MM-dd string.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String today = sdf.format(new Date());
            DebugLog.v(TAG, "time" + today);
            messageBean.setTitle(bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
            messageBean.setContent(bundle.getString("cn.jpush.android.ALERT"));
            messageBean.setFlag(MESSAGE_NOT_OPEN);
            messageBean.setTime(today);
            DebugLog.v(TAG, "content" + messageBean.getTitle() + messageBean.getContent());
            DebugLog.v(TAG, messageBean.toString());
            EventBus.getDefault().post(new MessageEvent());

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            //极光连接变化
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            // getBooleanExtra reads the intent itself and falls back to false when the extra is
            // missing.
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Returns the id from the latest broadcast in this process; it stays empty until a broadcast
     * carrying one arrives.
     */
    public static String getRegId() {
        return regId;
    }

    private void receivingNotification(Context context, Bundle bundle) {
        // Logs the title, alert text and extras of a notification bundle; missing keys log as
        // null.
        String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        DebugLog.d(TAG, " title : " + title);
        String message = bundle.getString("cn.jpush.android.ALERT");
        DebugLog.d(TAG, "message : " + message);
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        DebugLog.d(TAG, "extras : " + extras);
    }

    // 拼接所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // Typed getters serve the keys known to hold an int or a boolean, because
            // Bundle.getString returns null for a value that is not a string.
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void processCustomMessage(Context context, Bundle bundle) {
    }
}
