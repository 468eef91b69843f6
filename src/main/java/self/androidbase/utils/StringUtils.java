/*
 * Treats null and zero-length strings alike as empty; whitespace counts as content.
 */
package self.androidbase.utils;

public class StringUtils {

    /**
     * null 或 "" 为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
