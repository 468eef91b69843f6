/*
 * Reads and writes string values in one private SharedPreferences file; a save uses commit, which
 * writes synchronously, so the value is stored by the time the call returns.
 */
package com.bravivio.sxdr.storage;

import android.content.Context;

/**
 * 字符串偏好设置, 如搜索历史 oldStr 和定位 city01, city, lat, lng
 */
public class Preference {
    private static final String NAME = "sxdr_preference";

    public static String getStringPreferences(Context context, String key, String defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void saveStringPreferences(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
