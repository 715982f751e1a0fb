/*
 * Wraps android.util.Log. The zero- and one-argument v() forms walk the current thread's stack to
 * find their caller, while the two-argument forms pass straight to Log.
 */
package cn.elnebex.lebronjiang.mivavex.base;

import android.util.Log;

/**
 * Debug logging; without a tag the calling class is the tag, and the calling method and line
 * are prefixed to the message.
 */
public class DebugLog {

    public static void v() {
        Log.v(callerTag(), callerPlace());
    }

    public static void v(String msg) {
        Log.v(callerTag(), callerPlace() + " " + msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Skips the frames before the first DebugLog frame and the DebugLog frames themselves,
     * returning the first frame after them; if none follows, the last frame is used.
     */
    private static StackTraceElement caller() {
        // the first frame after the DebugLog frames
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        boolean seen = false;
        for (StackTraceElement e : st) {
            if (e.getClassName().equals(DebugLog.class.getName())) {
                seen = true;
            } else if (seen) {
                return e;
            }
        }
        return st[st.length - 1];
    }

    private static String callerTag() {
        String cls = caller().getClassName();
        // Keeps the simple class name: "a.b.Foo" becomes "Foo", and an inner class keeps its "$"
        // part.
        return cls.substring(cls.lastIndexOf('.') + 1);
    }

    private static String callerPlace() {
        StackTraceElement e = caller();
        // Produces text such as "onCreate(MainActivity.java:42)".
        return e.getMethodName() + "(" + e.getFileName() + ":" + e.getLineNumber() + ")";
    }
}
