/*
 * Formats a chat message time relative to a given now, choosing the pattern by comparing calendar
 * year and then day of year in the default time zone.
 */
package cn.elnebex.lebronjiang.mivavex.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Time label of a chat message: "HH:mm" today, "昨天 HH:mm" yesterday, "M月d日 HH:mm" this year,
     * else "yyyy年M月d日 HH:mm" (12-hour clock when the device uses it).
     */
    public static String getNoticeTime(Context context, long msgTime, long now) {
        String clock = DateFormat.is24HourFormat(context) ? "HH:mm" : "a h:mm";
        Calendar msg = Calendar.getInstance();
        msg.setTimeInMillis(msgTime);
        Calendar cur = Calendar.getInstance();
        cur.setTimeInMillis(now);
        String pattern;
        if (msg.get(Calendar.YEAR) != cur.get(Calendar.YEAR)) {
            pattern = "yyyy年M月d日 " + clock;
        } else {
            // Within one year, now on day 100 and a message on day 99 gives 1 and the yesterday
            // label; a msgTime later than now gives a negative count and takes the month-and-day
            // pattern.
            int days = cur.get(Calendar.DAY_OF_YEAR) - msg.get(Calendar.DAY_OF_YEAR);
            if (days == 0) {
                pattern = clock;
            } else if (days == 1) {
                pattern = "昨天 " + clock;
            } else {
                pattern = "M月d日 " + clock;
            }
        }
        // Locale.CHINA fixes the language of the am/pm marker used by the 12-hour pattern.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(msgTime));
    }
}
