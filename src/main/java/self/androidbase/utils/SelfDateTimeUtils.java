/*
 * Wraps epoch milliseconds in a Date and formats dates to the minute in the device's default
 * locale and time zone.
 */
package self.androidbase.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SelfDateTimeUtils {

    public static Date formatMillisecond(long millisecond) {
        return new Date(millisecond);
    }

    /**
     * 格式化到分钟，如 2017-05-06 13:45
     */
    public static String formatDateMinute(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }
}
