package com.bravivio.sxdr.server;

import static com.bravivio.sxdr.server.TestServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.activity.LoginActivity;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.TypeInfo;
import com.bravivio.sxdr.entity.UserInfo;
import com.bravivio.sxdr.listener.ServerResultListeners;
import com.bravivio.sxdr.storage.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The requests every screen makes, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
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
        await(() -> answers.size() == 1);
        assertTrue(answers.get(0).startsWith("true "));
        assertEquals("水果", JSON.parseArray(answers.get(0).substring(5), TypeInfo.class).get(0).getTypeName());

        Map<String, Object> map = new HashMap<>();
        map.put("phone", "13900000001");
        map.put("password", "123456");
        ServerRequest.requestHttp(activity, ServerUrl.login, map, "", listener);
        await(() -> answers.size() == 2);
        assertEquals("true 该手机号未注册", answers.get(1));

        ServerRequest.requestHttp(activity, "http://127.0.0.1:1/shop/mobile/user/login", map, "", listener);
        await(() -> answers.size() == 3);
        assertEquals("true 网络连接失败,请稍后再试", answers.get(2));
    }

    @Test
    public void aFileGoesUpWithTheTextBesideIt() throws Exception {
        UserInfo user = TestServer.signUp(activity, "13900000002");
        File head = File.createTempFile("head", ".png");
        byte[] bytes = "\u0089PNG\r\n--\r\n\u0000 head".getBytes("ISO-8859-1");
        Files.write(head.toPath(), bytes);
        Map<String, Object> map = new HashMap<>();
        map.put("userId", user.getUserId());
        map.put("userNickName", "小明");
        map.put("memberHeadImg", head);
        final UserInfo[] changed = new UserInfo[1];
        ServerRequest.requestHttps(activity, ServerUrl.modifyUserInfo, map, "加载中", new ServerResultListeners() {
            @Override
            public void onSuccess(String data, String msg) {
                changed[0] = JSON.parseObject(data, UserInfo.class);
            }

            @Override
            public void onFailure(String resultCode, String msg) {
            }
        });
        await(() -> changed[0] != null);
        assertEquals("小明", changed[0].getUserNickName());
        try (InputStream in = new URL(changed[0].getUserHeadImg()).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void addingToTheCartNeedsALoginThenCountsTheCart() throws Exception {
        AppContext.getInstance().cleanUserInfo();
        ServerRequest.addCart(activity, "1", "19.9", "1", new Handler(), true, new Handler());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        AppContext.getInstance().saveUserInfo(TestServer.signUp(activity, "13900000003"));
        final List<Object> counts = new ArrayList<>();
        Handler countHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                counts.add(msg.obj);
            }
        };
        ServerRequest.addCart(activity, "1", "19.9", "1", countHandler, true, new Handler());
        await(() -> counts.size() == 1);
        ServerRequest.addCart(activity, "1", "19.9", "1", countHandler, true, new Handler());
        await(() -> counts.size() == 2);
        assertEquals("2", counts.get(1));
        assertEquals("2", AppContext.getInstance().getUserInfo().getCountCar());
        assertEquals("changeCartNum", shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void aPickedDistrictIsStoredWithItsCoordinates() throws Exception {
        final boolean[] done = new boolean[1];
        ServerRequest.getData(activity, "朝阳区", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                done[0] = true;
            }
        }, "北京市");
        await(() -> done[0]);
        assertEquals("北京市朝阳区", Preference.getStringPreferences(activity, "city01", "") + Preference.getStringPreferences(activity, "city", ""));
        assertEquals("39.921444", Preference.getStringPreferences(activity, "lat", ""));
        assertEquals("116.443136", Preference.getStringPreferences(activity, "lng", ""));
    }
}
