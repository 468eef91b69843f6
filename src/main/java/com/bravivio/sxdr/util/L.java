package com.bravivio.sxdr.util;

import android.util.Log;

/**
 * 日志. A null message is logged as "null": android.util.Log refuses null.
 */
public class L {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
