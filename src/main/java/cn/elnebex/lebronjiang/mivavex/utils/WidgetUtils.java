/*
 * Sets text and images on child views found by id, leaving a missing view or unknown drawable name
 * untouched, and switches window dimming on and off.
 */
package cn.elnebex.lebronjiang.mivavex.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View helpers: text and images on views found by id, drawables looked up by name, window dimming.
 */
public class WidgetUtils {

    public static void setText(View parent, int viewId, CharSequence text) {
        TextView textView = (TextView) parent.findViewById(viewId);
        // findViewById returns null for an unknown id, in which case nothing is set.
        if (textView != null) {
            textView.setText(text);
        }
    }

    public static void setImageResource(View parent, int viewId, int drawableRes) {
        ImageView imageView = (ImageView) parent.findViewById(viewId);
        if (imageView != null) {
            imageView.setImageResource(drawableRes);
        }
    }

    /** Sets the drawable named drawableName (e.g. "icon_tag_3") on the view. */
    public static void setImageResource(Context context, View view, String drawableName) {
        // getIdentifier returns 0 when no drawable has this name, and the call then does nothing.
        int resId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        if (resId == 0 || view == null) {
            return;
        }
        // An ImageView gets the drawable as its image; any other view gets it as background.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        } else {
            view.setBackgroundResource(resId);
        }
    }

    public static void setImageResource(Context context, View parent, int viewId, String drawableName) {
        setImageResource(context, parent.findViewById(viewId), drawableName);
    }

    /** Dims (alpha < 1) or restores (1f) the activity window, e.g. behind a popup. */
    public static void setWindowBgAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        // Alpha 1 or more also removes the dim flag, otherwise it is added; setAttributes at the
        // end applies the changed parameters to the window.
        if (alpha >= 1f) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }
}
