package com.bravivio.sxdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.activity.LoginActivity;
import com.bravivio.sxdr.entity.UserInfo;
import com.bravivio.sxdr.backend.ShopServer;
import com.bravivio.sxdr.server.ServerRequest;
import com.hyphenate.EMCallBack;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Base of the job tests: the backend replacement runs on this machine, the setting points the app at
 * it, and each job starts as a user starts the app, from the manifest's launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String PASSWORD = "123456";
    /** The pom reserves the port and points ServerUrl (sxdr.server, sxdr.geocode) at it. */
    protected static final String server = System.getProperty("sxdr.server");
    private static boolean started;
    private static long phones = System.currentTimeMillis() % 100000000L;
    /** A chat call's callback for a step that waits for nothing from it. */
    public static final EMCallBack done = new EMCallBack() {
        public void onSuccess() {
        }

        public void onError(int code, String error) {
        }

        public void onProgress(int progress, String status) {
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        if (!started) {
            try {
                ShopServer.start(Integer.getInteger("sxdr.port"));
            } catch (java.net.BindException alreadyRunning) {
                // started by another Robolectric sandbox of this run
            }
            started = true;
        }
    }

    /** Runs the main looper until the condition holds (the backend answers on a worker thread). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out; the latest toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** A test's last requests answer in it, not in the next test (a login's answer saves the user). */
    @After
    public void lastAnswers() {
        awaitAnswers();
    }

    /** Runs the main looper until every request that the app has sent has answered. */
    public static void awaitAnswers() {
        ThreadPoolExecutor requests;
        try {
            Field field = ServerRequest.class.getDeclaredField("executor");
            field.setAccessible(true);
            requests = (ThreadPoolExecutor) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // A request handed to the pool counts as active only once its thread picks it up, so the
        // pool and the looper must be quiet on three checks in a row.
        int[] quiet = {0};
        waitFor(() -> (requests.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? ++quiet[0] : (quiet[0] = 0)) >= 3);
    }

    /** The app from its launcher, once the start's requests (feed, user, city group) have answered. */
    public static MainActivity startApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitAnswers();
        return main;
    }

    /** The screen that the last tap started, created with the intent it was given. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the main screen's bottom tab (0 首页 .. 4 购物车). */
    public static void tab(MainActivity main, int index) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tl_2)).getChildAt(0);
        tabs.getChildAt(index).performClick();
        awaitAnswers();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        awaitAnswers();
    }

    /** Waits for the toast that the last step shows and returns its text. */
    public static String toast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the view and returns the toast that follows. */
    public static String toastOf(View view) {
        ShadowToast.reset();
        view.performClick();
        awaitAnswers();
        return toast();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The list's row at the position, laid out as the screen shows it. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The holder of the list's row at the position, bound to another row as RecyclerView binds a recycled holder. */
    @SuppressWarnings("unchecked")
    public static View rebind(RecyclerView list, int position, int other) {
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row(list, position));
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).onBindViewHolder(holder, other);
        return holder.itemView;
    }

    /** A form post to the backend replacement, as a second person (or the test) makes it. */
    public static String post(String path, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** A phone number that no account has yet. */
    public static String newPhone() {
        return "139" + String.format("%08d", phones++ % 100000000L);
    }

    /** A new account in the backend, made as the register screen makes it; returns its phone. */
    public static String newAccount() throws Exception {
        String phone = newPhone();
        post("mobile/user/sendCode", "phone", phone, "type", "0");
        post("mobile/user/register", "phone", phone, "password", PASSWORD, "code", ShopServer.lastCode(phone));
        return phone;
    }

    /** A new account, as the backend's login answers it. */
    public static UserInfo account() throws Exception {
        String answer = post("mobile/user/login", "phone", newAccount(), "password", PASSWORD);
        return JSON.parseObject(JSON.parseObject(answer).getString("resultObject"), UserInfo.class);
    }

    /** Logs in through the login screen, as a user does from the main screen. */
    public static void logIn(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, PASSWORD);
        tap(login, R.id.tvLogin);
        waitFor(login::isFinishing);
    }
}
