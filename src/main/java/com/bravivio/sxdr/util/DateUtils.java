/*
 * Turns a past epoch-millisecond timestamp into a short Chinese relative-age label, using the
 * largest unit that fits at least once: 30-day month, week, day, hour, minute, or else "just now".
 */
package com.bravivio.sxdr.util;

import java.util.Date;

public class DateUtils {
     private static long minute = 60 * 1000;// 1分钟
     private static long hour = 60 * minute;// 1小时
     private static long day = 24 * hour;// 1天
     private static long halfamonth = 15 * day;// 半个月
     private static long month = 30 * day;

    public static String getDateDiff(long dateTimeStamp) {
        long now = new Date().getTime();
        long diffValue = now - dateTimeStamp;

        long monthC = diffValue / month;
        long weekC = diffValue / (7 * day);
        long dayC = diffValue / day;
        long hourC = diffValue / hour;
        long minC = diffValue / minute;
        String result;
        // Example: a timestamp 10 days old gives monthC 0 and weekC 1, so the result is 1周前; a
        // future timestamp makes every count zero or negative and yields 刚刚.
        if (monthC >= 1) {
            result = (Integer.parseInt(monthC + "")) + "个月前";
        } else if (weekC >= 1) {
            result = (Integer.parseInt(weekC + "")) + "周前";
        } else if (dayC >= 1) {
            result = (Integer.parseInt(dayC + "")) + "天前";
        } else if (hourC >= 1) {
            result = (Integer.parseInt(hourC + "")) + "小时前";
        } else if (minC >= 1) {
            result = (Integer.parseInt(minC + "")) + "分钟前";
        } else {
            result = "刚刚";
        }
        return result;
    }


}
