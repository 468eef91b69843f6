/*
 * Returns the app's label as the package manager resolves it, including a label held in a string
 * resource.
 */
package self.androidbase.utils;

import android.content.Context;

public class BaseAppUtils {

    /**
     * 应用名称
     */
    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
