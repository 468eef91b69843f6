/*
 * Exercises ServerRequest.requestHttp through three outcomes: data on success, the server's
 * message when the request is refused, and a fixed text when the connection fails. The listener
 * records each answer prefixed with whether it ran on the main looper, so every case checks both
 * the thread and the text.
 */
package com.bravivio.sxdr.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.AppTest;
import com.bravivio.sxdr.entity.TypeInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The requests every screen makes, against the backend stand-in. */
public class ServerRequestTest extends AppTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // A plain Activity is enough as the context that each request is given.
        activity = Robolectric.setupActivity(Activity.class);
    }

    /** Records each answer, and whether it came on the main thread. */
    private final List<String> answers = new ArrayList<>();
    private final ServerResultListener listener = new ServerResultListener() {
        @Override
        public void onSuccess(String data, String msg) {
            answers.add((Looper.myLooper() == Looper.getMainLooper()) + " " + data);
        }

        @Override
        public void onFailure(String msg) {
            answers.add((Looper.myLooper() == Looper.getMainLooper()) + " " + msg);
        }
    };

    @Test
    public void answersOnTheMainThreadWithTheDataOrAMessageToShow() throws Exception {
        ServerRequest.requestHttp(activity, ServerUrl.showProductTypes, new HashMap<String, Object>(), "加载中", listener);
        waitFor(() -> answers.size() == 1);
        assertTrue(answers.get(0).startsWith("true "));
        // substring(5) drops the "true " prefix, leaving the JSON data to parse.
        assertEquals("水果", JSON.parseArray(answers.get(0).substring(5), TypeInfo.class).get(0).getTypeName());

        Map<String, Object> map = new HashMap<>();
        map.put("phone", "13900000001");
        map.put("password", "123456");
        ServerRequest.requestHttp(activity, ServerUrl.login, map, "", listener);
        waitFor(() -> answers.size() == 2);
        assertEquals("true 该手机号未注册", answers.get(1));

        // Nothing listens on port 1 of the loopback address, so the connection fails and the
        // listener gets the network message.
        ServerRequest.requestHttp(activity, "http://127.0.0.1:1/shop/mobile/user/login", map, "", listener);
        waitFor(() -> answers.size() == 3);
        assertEquals("true 网络连接失败,请稍后再试", answers.get(2));
    }
}
