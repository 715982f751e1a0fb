/*
 * Shows short toasts with the application context, posting to the main thread when called from any
 * other thread.
 */
package cn.elnebex.lebronjiang.mivavex.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts; safe to call from any thread.
 */
public class ToastUtils {

    public static void show(Context context, final String text) {
        // The application context keeps a pending toast from holding an activity; the passed
        // context is used when it has none.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
