/*
 * Stores small app flags and values in one private preferences file. Most values are written
 * through one shared static editor that collects puts until commit(), while the allowed-message
 * list and current time are written and committed at once through their own editors; every getter
 * reads the file directly with a default.
 */
package cn.elnebex.lebronjiang.mivavex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small persisted flags. Writes: setSharedPref(ctx), then the setters without a Context, then
 * commit(). Getters and the setters taking a Context work on their own.
 */
public class SharePrefUtils {

    private static final String PREF_NAME = "mivavex_pref";
    private static final String HAS_MSG = "hasMsg";
    private static final String HAS_RELATION = "hasRelation";
    private static final String DYNAMIC = "dynamic";
    private static final String INDUSTRY_FIRST = "industryFirstCategory";
    private static final String INDUSTRY_SECOND = "industrySecondCategory";
    private static final String REGISTRATION_ID = "registrationId";
    private static final String ALLOW_MESSAGE_LIST = "allowMessageList";
    private static final String CURRENT_TIME = "currentTime";

    /**
     * Shared by all callers: puts made anywhere accumulate here until commit(), and the setters
     * without a Context require it to be non-null.
     */
    private static SharedPreferences.Editor editor;

    private static SharedPreferences pref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void setSharedPref(Context context) {
        // Each call starts a new editor; puts still pending on the old one are never committed.
        editor = pref(context).edit();
    }

    public static void commit() {
        if (editor != null) {
            // commit() writes synchronously and blocks until the file is written.
            editor.commit();
        }
    }

    public static boolean getHasMsg(Context context) {
        return pref(context).getBoolean(HAS_MSG, false);
    }

    public static void setHasMsg(boolean hasMsg) {
        editor.putBoolean(HAS_MSG, hasMsg);
    }

    public static boolean getHasRelation(Context context) {
        return pref(context).getBoolean(HAS_RELATION, false);
    }

    public static void setHasRelation(boolean hasRelation) {
        editor.putBoolean(HAS_RELATION, hasRelation);
    }

    public static boolean getDynamic(Context context) {
        return pref(context).getBoolean(DYNAMIC, false);
    }

    public static void setDynamic(boolean dynamic) {
        editor.putBoolean(DYNAMIC, dynamic);
    }

    /**
     * Category positions default to 0 when never stored.
     */
    public static int getIndustryFirstCategory(Context context) {
        return pref(context).getInt(INDUSTRY_FIRST, 0);
    }

    public static void setIndustryFirstCategory(int pos) {
        editor.putInt(INDUSTRY_FIRST, pos);
    }

    public static int getIndustrySecondCategory(Context context) {
        return pref(context).getInt(INDUSTRY_SECOND, 0);
    }

    public static void setIndustrySecondCategory(int pos) {
        editor.putInt(INDUSTRY_SECOND, pos);
    }

    public static void setRegistrationId(String id) {
        editor.putString(REGISTRATION_ID, id);
    }

    /** "rp1||rp2||" list of strangers messaged today; "" when unset */
    public static String getAllowMessageList(Context context) {
        return pref(context).getString(ALLOW_MESSAGE_LIST, "");
    }

    public static void setAllowMessageList(Context context, String list) {
        // A separate editor committed at once, so this write neither depends on nor flushes the
        // shared editor.
        pref(context).edit().putString(ALLOW_MESSAGE_LIST, list).commit();
    }

    /** millis of the last stranger message; 0 when unset */
    public static long getCurrentTime(Context context) {
        return pref(context).getLong(CURRENT_TIME, 0L);
    }

    public static void setCurrentTime(Context context, long millis) {
        pref(context).edit().putLong(CURRENT_TIME, millis).commit();
    }
}
