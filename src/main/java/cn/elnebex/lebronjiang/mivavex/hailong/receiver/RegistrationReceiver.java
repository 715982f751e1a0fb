/*
 * Handles push-service broadcasts in two passes. First, any broadcast that carries extras has its
 * EXTRA string parsed into a numeric push type, and an in-app broadcast whose action matches that
 * type is sent. Second, the intent action is dispatched: a registration stores the ID in a static
 * field and in shared preferences, an opened notification starts MainActivity, and the other
 * actions are only logged. The push type and registration ID are static, so they outlive a single
 * onReceive call and are visible to other classes.
 */
package cn.elnebex.lebronjiang.mivavex.hailong.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainActivity;
import cn.elnebex.lebronjiang.mivavex.utils.SharePrefUtils;

/**
 * 自定义接收器
 * 将接收到的以及点开的信息进行重写
 */
public class RegistrationReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    /**
     * Holds the last registration ID received by any instance; it stays null until a REGISTRATION
     * broadcast arrives.
     */
    public static String regId;

    /**
     * Last parsed push type; -1 means the last parse failed, and a broadcast without extras leaves
     * the previous value in place.
     */
    public static int PUSH_TYPE = -1;
    private Context mContext;

    /**
     * Relies on mContext being set at the top of onReceive; the preferences are bound to that
     * context before the ID is written and committed.
     */
    private void applyRegIdToLocal(String regId) {
        SharePrefUtils.setSharedPref(mContext);
        SharePrefUtils.setRegistrationId(regId);
        SharePrefUtils.commit();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        Bundle bundle = intent.getExtras();

        if (null != bundle) {
            Log.d("tracer109", " bundle type " + bundle.getString("type") + " onepoint " + bundle.getString("onepoint"));
            Log.d("tracer109", " bundle " + bundle);
            String extras = bundle.getString("cn.jpush.android.EXTRA");
            try {
                // Example: {"type":2} becomes "type":2, splits on ':' into ["type", "2"], and
                // parses to 2. A quoted value such as "2", a second key, or a null extra throws,
                // and the catch below resets the type to -1.
                String extrasReplace = extras
                        .replace("{", "").replace("}", "");
                PUSH_TYPE = Integer.parseInt(extrasReplace.split("[:]")[1].trim());
                Log.d("tracer109", " PUSH_TYPE " + PUSH_TYPE);
            } catch (Exception e) {
                PUSH_TYPE = -1;
            }

            Log.d("tracer110", " jjjjjlj PUSH_TYPE " + PUSH_TYPE);
        }

        /*
              推送类型:1.踢出 2.动态 3.关系 4.评论
        5.系统消息6.企业信用认证成功通知
        */
        if (null != bundle) {
            Intent typeIntent = new Intent();
            switch (PUSH_TYPE) {
                case 1:
                    typeIntent.setAction("com.mivavex.type.logout");
                    break;
                case 2:
                    typeIntent.setAction("com.mivavex.type.dynamic");
                    break;
                case 3:
                    typeIntent.setAction("com.mivavex.type.relation");
                    break;
                case 4:
                    typeIntent.setAction("com.mivavex.type.comment");
                    break;
                case 5:
                    typeIntent.setAction("com.mivavex.type.systemmessage");
                    break;
                case 6:
                    typeIntent.setAction("com.mivavex.relation.authenticated");
                    break;
                default:
                    break;
            }
            // Sent for every bundle, so an unknown type still broadcasts an Intent that has no
            // action.
            context.sendBroadcast(typeIntent);
        }


        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            RegistrationReceiver.regId = regId;
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            applyRegIdToLocal(regId);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
            // non-Activity context; CLEAR_TOP reuses an existing MainActivity and closes the
            // activities above it. The activity gets all push extras.
            Intent i = new Intent(context, MainActivity.class);
            i.putExtras(bundle);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // Defaults to false when the extra is absent.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }


}
