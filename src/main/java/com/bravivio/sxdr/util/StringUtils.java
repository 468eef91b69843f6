package com.bravivio.sxdr.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * null 或 "" 为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 是否是数字, 小数也算, 如价格 "12.50" 或 "-1". Empty text and null are not numbers.
     */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * 保留两位小数, 四舍五入: 12.345 gives "12.35", 3 gives "3.00"
     */
    public static String twoNum(double num) {
        return BigDecimal.valueOf(num).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 只保留日期: "2017-03-01 10:20:30" gives "2017-03-01". Text that doesn't start with a
     * date comes back unchanged.
     */
    public static String formatDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            return format.format(format.parse(date));
        } catch (Exception e) {
            return date;
        }
    }

    /**
     * 是否是手机号: 11 位, 1 开头, 第二位 3-9
     */
    public static boolean isMobileNum(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }
}
