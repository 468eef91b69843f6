/*
 * Sends the app's server calls and one geocoder lookup off the main thread and brings each answer
 * back to it. requestHttps does the work: it may show a ProgressDialog, runs post on the shared
 * cached thread pool, and parses the envelope. It then posts the outcome to a main-looper Handler,
 * which closes the dialog and calls the listener. requestHttp only narrows that to the
 * two-argument ServerResultListener. post chooses a form or multipart body, and open, form, read
 * and copy serve both post and getData. The business calls build a parameter map and pick a
 * ServerUrl; most report through FailureToast, Handlers, broadcasts and the cached user.
 */
package com.bravivio.sxdr.server;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.activity.LoginActivity;
import com.bravivio.sxdr.activity.MyOldDriverActivity;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.CartOtherInfo;
import com.bravivio.sxdr.entity.LocationInfoList;
import com.bravivio.sxdr.entity.UserInfo;
import com.bravivio.sxdr.listener.ServerResultListeners;
import com.bravivio.sxdr.storage.Preference;
import com.bravivio.sxdr.util.L;
import com.bravivio.sxdr.util.StringUtils;
import com.bravivio.sxdr.view.Toasts;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求. A request posts its map to the URL on a worker thread (multipart when a value is a
 * File, else a form; null values are left out) and answers on the main thread. The server
 * answers {resultCode, resultDesc, resultObject}: resultCode "1" is success.
 */
public class ServerRequest {
    /**
     * Given to the listener whenever no envelope could be read, whether from a timeout, an HTTP
     * error or unparsable text.
     */
    private static final String NET_ERROR = "网络连接失败,请稍后再试";
    private static final String AMAP_KEY = "AMAP_WEB_KEY_PLACEHOLDER";
    /**
     * One pool serves every request. A cached pool starts a new thread when all are busy and
     * reuses idle ones, so parallel calls do not queue behind a slow one.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * onSuccess(resultObject as text, resultDesc) or onFailure(resultDesc) on the main thread;
     * when no answer can be read, onFailure gets a network error text.
     */
    public static void requestHttp(Context context, String url, Map<String, Object> params, String loadingMsg, final ServerResultListener listener) {
        // Adapts the three-part listener by dropping resultCode, so callers see only the message.
        requestHttps(context, url, params, loadingMsg, new ServerResultListeners() {
            @Override
            public void onSuccess(String data, String msg) {
                listener.onSuccess(data, msg);
            }

            @Override
            public void onFailure(String resultCode, String msg) {
                listener.onFailure(msg);
            }
        });
    }

    /**
     * As requestHttp; onSuccess gets (resultObject, resultDesc) and onFailure (resultCode,
     * resultDesc), the code "-1" when no answer can be read.
     */
    public static void requestHttps(Context context, final String url, final Map<String, Object> params, String loadingMsg, final ServerResultListeners listener) {
        // A null or empty loadingMsg means a silent request: no dialog is built, and later steps
        // check for null. With a message, the dialog is created and shown on the calling thread,
        // so the call must come from the main thread.
        final ProgressDialog progressDialog = StringUtils.isEmpty(loadingMsg) ? null : new ProgressDialog(context);
        if (progressDialog != null) {
            progressDialog.setMessage(loadingMsg);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
        // Bound to the main looper, not the caller's, so the listener runs on the main thread even
        // when requestHttps is called from a worker.
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // These defaults cover the failure path: if post throws or the text cannot be
                // parsed, the listener gets onFailure("-1", NET_ERROR). If parsing works but a key
                // is missing, getString gives null, so onFailure may receive a null code.
                String code = "-1", desc = NET_ERROR, data = null;
                try {
                    JSONObject result = JSON.parseObject(post(url, params));
                    code = result.getString("resultCode");
                    desc = result.getString("resultDesc");
                    // resultObject is read as text whatever its JSON type, so callers parse it
                    // again, for instance into CartOtherInfo or UserInfo.
                    data = result.getString("resultObject");
                } catch (Exception e) {
                    L.d("ServerRequest", url + " " + e);
                }
                // Final copies are needed because the inner Runnable cannot capture the reassigned
                // locals.
                final String resultCode = code, resultDesc = desc, resultObject = data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is closed before the listener runs, so a screen or toast
                        // opened by the listener is not left under it.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Only the text "1" is success. A numeric 1 in the JSON also passes,
                        // because getString turns it into "1".
                        if ("1".equals(resultCode)) {
                            listener.onSuccess(resultObject, resultDesc);
                        } else {
                            listener.onFailure(resultCode, resultDesc);
                        }
                    }
                });
            }
        });
    }

    /**
     * Writes the body and returns the answer text. Any IOException goes up to requestHttps, which
     * reports it as the network error.
     */
    private static String post(String url, Map<String, Object> params) throws IOException {
        HttpURLConnection conn = open(url);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        // One File value anywhere switches the whole body to multipart. For example, {userId: "7",
        // head: File} is sent as multipart and {userId: "7"} as a form.
        boolean multipart = false;
        for (Object value : params.values()) {
            multipart |= value instanceof File;
        }
        if (!multipart) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form(params).getBytes("UTF-8"));
            out.close();
            return read(conn);
        }
        // The boundary must not occur inside any part; it is made from a fixed prefix plus the
        // current time in milliseconds.
        String boundary = "----sxdr" + System.currentTimeMillis();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            // Each part starts with "--" plus the boundary and a Content-Disposition naming the
            // key; the part's own headers, a blank line and the body follow.
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"";
            if (value instanceof File) {
                // The File's own name goes out as the filename, with a generic binary type
                // whatever its suffix. The bytes are then streamed straight from disk.
                out.write((head + "; filename=\"" + ((File) value).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream((File) value);
                copy(in, out);
                in.close();
            } else {
                // Other values are written as their string form, with a text/plain type.
                out.write((head + "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + value).getBytes("UTF-8"));
            }
            // Ends this part's body, so the next boundary line starts on a fresh line.
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The final boundary carries a trailing "--", which tells the server no more parts follow.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
        return read(conn);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Allows 15 s to connect and 30 s to read. Going over either throws, which requestHttps
        // reports as the network error.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        return conn;
    }

    /**
     * Builds URL-encoded pairs, skipping null values; keys and String.valueOf(value) are encoded.
     * For example, {a: "x y", b: null} gives "a=x+y". Pair order follows the map's iteration
     * order, which a HashMap does not fix. getData also uses this for its query string.
     */
    private static String form(Map<String, Object> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return body.toString();
    }

    private static String read(HttpURLConnection conn) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // For HTTP error codes, getInputStream throws instead of returning, so such an answer
        // never reaches the buffer and becomes the network error.
        InputStream in = conn.getInputStream();
        copy(in, out);
        in.close();
        conn.disconnect();
        // The whole body is buffered before decoding, so a multibyte UTF-8 character split across
        // two reads stays intact.
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Each chunk is written as it is read; the loop stops when read returns -1 at end of
        // stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * 加入购物车, without a spec (standardId "-1").
     */
    public static void addCart(Context context, String productId, String productPrice, String productCount, Handler countHandler, boolean isShowTips, Handler jsonHandler) {
        // Passes standardId "-1", the marker for a product with no chosen spec.
        addCart(context, "-1", productId, productPrice, productCount, countHandler, isShowTips, jsonHandler);
    }

    /**
     * 加入购物车, productCount "1" or "-1". Nobody logged in opens the login screen. On success the
     * cached cart count (countCar, in units, as the cart's delete and the order take it off
     * again) changes by productCount and "changeCartNum" is sent; countHandler gets the line's
     * new count and jsonHandler the CartOtherInfo JSON as obj. isShowTips toasts the message.
     */
    public static void addCart(final Context context, String standardId, String productId, String productPrice, final String productCount, final Handler countHandler, final boolean isShowTips, final Handler jsonHandler) {
        String userId = AppContext.getInstance().getUserInfo().getUserId();
        // An empty id means nobody is logged in. The login screen opens and nothing is sent, so
        // neither handler hears anything.
        if (StringUtils.isEmpty(userId)) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("productId", productId);
        map.put("productPrice", productPrice);
        map.put("productCount", productCount);
        map.put("standardId", standardId);
        requestHttp(context, ServerUrl.addShopCar, map, "加载中", new FailureToast(context) {
            @Override
            public void onSuccess(String data, String msg) {
                UserInfo userInfo = AppContext.getInstance().getUserInfo();
                // The count is kept as text. For example, a cached "3" with productCount "-1"
                // becomes "2".
                userInfo.setCountCar("" + (Integer.parseInt(userInfo.getCountCar()) + Integer.parseInt(productCount)));
                AppContext.getInstance().saveUserInfo(userInfo);
                // Sent after saveUserInfo, so a receiver that rereads the cached user sees the new
                // count.
                context.sendBroadcast(new Intent("changeCartNum"));
                if (isShowTips) {
                    Toasts.showTips(context, R.mipmap.img_sucess, msg);
                }
                // The same answer is used twice: parsed here to pull out the line's count, and
                // passed raw to jsonHandler.
                CartOtherInfo cartOtherInfo = JSON.parseObject(data, CartOtherInfo.class);
                // Both handlers get what 0. countHandler's obj is the count as CartOtherInfo holds
                // it.
                countHandler.sendMessage(countHandler.obtainMessage(0, cartOtherInfo.getProductCount()));
                jsonHandler.sendMessage(jsonHandler.obtainMessage(0, data));
            }
        });
    }

    /**
     * 刷新用户信息: the handler gets the UserInfo as obj, which is also cached, with the cached
     * group kept (the group comes from the location, not from this answer).
     */
    public static void refUserInfo(final Context context, String userId, String mainUserId, final Handler handler) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("mainUserId", mainUserId);
        // Empty loading message, so the refresh runs without a dialog.
        requestHttp(context, ServerUrl.refreshUserInfo, map, "", new FailureToast(context) {
            @Override
            public void onSuccess(String data, String msg) {
                UserInfo userInfo = JSON.parseObject(data, UserInfo.class);
                // Order matters: the group must be read from the old cached user before
                // saveUserInfo replaces it.
                userInfo.setGroupInfo(AppContext.getInstance().getUserInfo().getGroupInfo());
                AppContext.getInstance().saveUserInfo(userInfo);
                handler.sendMessage(handler.obtainMessage(0, userInfo));
            }
        });
    }

    /**
     * 选择的城市(shi)和区县(xian)转为经纬度 through the AMap geocoder, saved with the names as the
     * preferences city01, city, lat and lng; then the handler gets an empty message.
     */
    public static void getData(final Context context, final String xian, final Handler handler, final String shi) {
        // Does not go through requestHttps, because the geocoder does not answer in the resultCode
        // envelope. This method does its own GET and its own handoff to the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String location = null;
                try {
                    Map<String, Object> map = new HashMap<>();
                    map.put("key", AMAP_KEY);
                    // The city is both put in front of the district and sent as the city filter.
                    // For example, shi "A市" and xian "B区" ask for "A市B区" within "A市".
                    map.put("address", shi + xian);
                    map.put("city", shi);
                    // A GET, since open leaves the request method at its default; only the first
                    // geocode is used. Any failure, including an empty geocode list, is caught and
                    // leaves location null.
                    location = JSON.parseObject(read(open(ServerUrl.getLngLat + "?" + form(map))), LocationInfoList.class).getGeocodes().get(0).getLocation();
                } catch (Exception e) {
                    L.d("ServerRequest", "getLngLat " + e);
                }
                final String lngLat = location;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure nothing is saved and the caller's handler is not called, so
                        // the previous city and coordinates stay in the preferences.
                        if (lngLat == null) {
                            Toasts.showTips(context, R.mipmap.img_error, "获取位置失败");
                            return;
                        }
                        Preference.saveStringPreferences(context, "city01", shi);
                        Preference.saveStringPreferences(context, "city", xian);
                        // The location text is "lng,lat", so part 0 is the longitude and part 1
                        // the latitude.
                        Preference.saveStringPreferences(context, "lng", lngLat.split(",")[0]);
                        Preference.saveStringPreferences(context, "lat", lngLat.split(",")[1]);
                        // Sent only after all four preferences are saved, so the handler can read
                        // them.
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        });
    }

    /**
     * 发表评论: the handler gets what 0 with the new comment's JSON (CommentInfo) as obj, or what
     * 1 after a failure, which is toasted here.
     */
    public static void sendPl(final Context context, String targetType, final Handler handler, String userId, String content, String targetId, String parentId, String toUserId) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("commentContent", content);
        map.put("targetType", targetType);
        map.put("targetId", targetId);
        map.put("parentId", parentId);
        map.put("toUserId", toUserId);
        requestHttp(context, ServerUrl.addComment, map, "发送中", new FailureToast(context) {
            @Override
            public void onSuccess(String data, String msg) {
                handler.sendMessage(handler.obtainMessage(0, data));
            }

            @Override
            public void onFailure(String msg) {
                // Calls super first so the failure is still toasted, then tells the handler with
                // an empty what 1.
                super.onFailure(msg);
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * 点赞: the handler hears only of a success; a failure is toasted here.
     */
    public static void requestFabulous(final Context context, final Handler handler, String targetType, String clickType, String targetId) {
        Map<String, Object> map = new HashMap<>();
        // The user id comes from the cached user, not from a parameter as in sendPl.
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        map.put("targetType", targetType);
        map.put("clickType", clickType);
        map.put("targetId", targetId);
        // Runs without a dialog. The answer's data and message are ignored, and the handler gets
        // only an empty what 0.
        requestHttp(context, ServerUrl.doClick, map, "", new FailureToast(context) {
            @Override
            public void onSuccess(String data, String msg) {
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * 约老司机: driverOrderId is the chosen driver's order, or "-1" when the user drives the order
     * himself; then userPhone is given and, on success, 我是老司机 opens with it.
     */
    public static void toDriver(final Context context, String orderId, String driverOrderId, final String userPhone) {
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("driverOrderId", driverOrderId);
        // A null userPhone is left out of the request body rather than sent empty.
        map.put("userPhone", userPhone);
        requestHttp(context, ServerUrl.toDriver, map, "加载中", new FailureToast(context) {
            @Override
            public void onSuccess(String data, String msg) {
                Toasts.showTips(context, R.mipmap.img_sucess, msg);
                // The screen opens on userPhone alone, whatever driverOrderId was.
                if (!StringUtils.isEmpty(userPhone)) {
                    context.startActivity(new Intent(context, MyOldDriverActivity.class).putExtra("userPhone", userPhone));
                }
            }
        });
    }

    /** The business calls' listener: a failure is toasted. */
    private abstract static class FailureToast extends ServerResultListener {
        private final Context context;

        FailureToast(Context context) {
            this.context = context;
        }

        @Override
        public void onFailure(String msg) {
            Toasts.showTips(context, R.mipmap.img_error, msg);
        }
    }

    /**
     * 检查版本. No address for updates is named anywhere, so there is nothing to ask: the running
     * version is only logged.
     */
    public static void checkVersion(Context context) {
        L.d("ServerRequest", "version " + AppContext.getInstance().getVersionName() + " (" + AppContext.getInstance().getVersionCode() + ")");
    }
}
