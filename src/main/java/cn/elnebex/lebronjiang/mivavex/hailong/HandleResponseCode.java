/*
 * Builds the resource name at runtime, so adding a string resource named, for example, server_123
 * is enough to give that code its own text.
 */
package cn.elnebex.lebronjiang.mivavex.hailong;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Tells the user what a non-zero IM result code means. The texts are the string resources named
 * after the code (server_*, sdk_87x_*, sdk_http_*); codes without one show the number.
 */
public class HandleResponseCode {

    public static void onHandle(Context context, int status, boolean isCenter) {
        String text = null;
        // Prefixes are tried in order and the first hit wins, so a code with both a server_ and an
        // sdk_http_ string shows the server text; getIdentifier returns 0 when no such resource
        // exists.
        for (String prefix : new String[]{"server_", "sdk_87x_", "sdk_http_"}) {
            int id = context.getResources().getIdentifier(prefix + status, "string", context.getPackageName());
            if (id != 0) {
                text = context.getString(id);
                break;
            }
        }
        if (text == null) {
            text = "操作失败(" + status + ")";
        }
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        if (isCenter) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
