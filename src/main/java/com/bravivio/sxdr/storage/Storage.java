package com.bravivio.sxdr.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.UserInfo;

/**
 * 登录用户的缓存, kept as JSON in the app's SharedPreferences so it outlives a restart. The JSON
 * is written and read field by field: UserInfo's getters fill in defaults (an avatar gets the
 * server address in front, an empty mark name gives the nickname), which must not be stored.
 */
public class Storage {
    private static final String NAME = "sxdr_user";
    private static final String KEY = "userInfo";
    private static final SerializeConfig SERIALIZE_CONFIG = new SerializeConfig(true);
    private static final ParserConfig PARSER_CONFIG = new ParserConfig(true);

    private static SharedPreferences getPreferences() {
        return AppContext.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * 获取缓存的用户, 没有则为 null
     */
    public static UserInfo GetUserInfo() {
        String json = getPreferences().getString(KEY, null);
        return json == null ? null : JSON.<UserInfo>parseObject(json, UserInfo.class, PARSER_CONFIG);
    }

    public static void saveUsersInfo(UserInfo userInfo) {
        getPreferences().edit().putString(KEY, JSON.toJSONString(userInfo, SERIALIZE_CONFIG)).commit();
    }

    public static void ClearUserInfo() {
        getPreferences().edit().remove(KEY).commit();
    }
}
