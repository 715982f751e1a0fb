// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface: no push network; a device id kept in preferences.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * Unlike JPush, which gets the registration id from its server, this stub makes a random
 * 19-character id locally and stores it.
 */
public class JPushInterface {
    private static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void onResume(Context context) {
        if (debug) Log.d("JPush", "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        if (debug) Log.d("JPush", "onPause " + context.getClass().getSimpleName());
    }

    public static String getRegistrationID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        String id = sp.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            sp.edit().putString("registration_id", id).apply();
        }
        return id;
    }
}
