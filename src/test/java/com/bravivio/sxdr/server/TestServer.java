package com.bravivio.sxdr.server;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.backend.ShopServer;
import com.bravivio.sxdr.entity.UserInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Tests' access to the backend stand-in: started once, with ServerUrl pointed at it. */
public class TestServer {
    private static String url;

    /** Starts the backend once and points every ServerUrl address at it, loaded before or not. */
    public static synchronized String start() throws Exception {
        if (url == null) {
            url = ShopServer.start(0);
            String old = ServerUrl.mainUrl;
            for (Field field : ServerUrl.class.getFields()) {
                String value = (String) field.get(null);
                if (value.startsWith(old)) {
                    field.set(null, url + value.substring(old.length()));
                }
            }
            ServerUrl.getLngLat = url + "geocode/geo";
        }
        return url;
    }

    /** Runs the main looper until the condition holds: requests answer through it. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The data of a request that must succeed. */
    public static String call(Context context, String url, Map<String, Object> params) throws InterruptedException {
        final String[] answer = new String[1];
        ServerRequest.requestHttp(context, url, params, "", new ServerResultListener() {
            @Override
            public void onSuccess(String data, String msg) {
                answer[0] = String.valueOf(data);
            }

            @Override
            public void onFailure(String msg) {
                fail(msg);
            }
        });
        await(() -> answer[0] != null);
        return answer[0];
    }

    /** Signs a new user up with this phone and returns it as the login answers it. */
    public static UserInfo signUp(Context context, String phone) throws InterruptedException {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("type", "0");
        call(context, ServerUrl.sendCode, map);
        map.put("code", ShopServer.lastCode(phone));
        map.put("password", "123456");
        call(context, ServerUrl.register, map);
        return JSON.parseObject(call(context, ServerUrl.login, map), UserInfo.class);
    }
}
