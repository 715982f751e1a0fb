// Stand-in for xUtils' com.lidroid.xutils.util.LogUtils (tag = calling class and method).
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private static String tag() {
        StackTraceElement c = new Throwable().getStackTrace()[2];
        String cls = c.getClassName();
        return cls.substring(cls.lastIndexOf('.') + 1) + "." + c.getMethodName() + "(L:" + c.getLineNumber() + ")";
    }

    public static void d(String content) {
        Log.d(tag(), String.valueOf(content));
    }

    public static void e(String content) {
        Log.e(tag(), String.valueOf(content));
    }
}
