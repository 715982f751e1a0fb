/*
 * Converts dp to pixels with the display density, e.g. 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
 */
package cn.elnebex.lebronjiang.mivavex.utils;

import android.content.Context;

public class DensityUtils {

    /** dp to px, rounded to nearest */
    public static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
