/*
 * Converts between dp and px using the display density; adding 0.5 before truncating rounds to the
 * nearest value, so 10dp at density 1.5 gives 15px.
 */
package self.androidbase.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * 屏幕宽度(px)
     */
    public static float getWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
