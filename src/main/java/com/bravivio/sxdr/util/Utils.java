/*
 * Detects an installed app by asking the package manager for its package info.
 */
package com.bravivio.sxdr.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    /**
     * 是否安装了微信
     */
    public static boolean isWeixinAvilible(Context context) {
        // NameNotFoundException means the package is absent, so the check answers false.
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
