/*
 * Lazy singleton that holds one chat message listener and one connection listener for the
 * Hyphenate client. addMessageListener unregisters the previous message listener before
 * registering the new one. The first initMyConnectionListener call registers a single SDK
 * connection listener; later calls only replace the Activity and listener it reads. Disconnect
 * reports therefore go to whichever page set them last, on that page's UI thread.
 */
package com.bravivio.androidhxbase.listener;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;

/**
 * 消息监听和连接监听：各只保留最后设置的一个
 */
public class ListenerUtil {
    private static ListenerUtil listenerUtil;
    private EMMessageListener messageListener;
    private Activity connectionActivity;
    private OnMyConnectionListener connectionListener;

    public static ListenerUtil getInstance() {
        if (listenerUtil == null) {
            listenerUtil = new ListenerUtil();
        }
        return listenerUtil;
    }

    public void addMessageListener(EMMessageListener listener) {
        // Removing first keeps at most one message listener registered through this class.
        removeListener();
        messageListener = listener;
        EMClient.getInstance().chatManager().addMessageListener(listener);
    }

    public void removeListener() {
        if (messageListener != null) {
            EMClient.getInstance().chatManager().removeMessageListener(messageListener);
            messageListener = null;
        }
    }

    /**
     * 连接断开时按原因在最后设置的页面的主线程回调：账号被移除、在其他设备登录、有网络但连不上服务器、没有网络
     */
    public void initMyConnectionListener(Activity activity, OnMyConnectionListener listener) {
        // The SDK listener is registered only on the first call, while connectionListener is still
        // null. It reads the fields when a disconnect happens rather than capturing the arguments
        // of this call.
        if (connectionListener == null) {
            EMClient.getInstance().addConnectionListener(new EMConnectionListener() {
                @Override
                public void onConnected() {
                }

                @Override
                public void onDisconnected(final int error) {
                    // Copied into locals so the Runnable uses the pair that was current at
                    // disconnect time, even if a later call replaces them.
                    final Activity activity = connectionActivity;
                    final OnMyConnectionListener listener = connectionListener;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The two account errors are checked first. Any other error is split
                            // by whether the device has a connected network: for example, a server
                            // timeout with Wi-Fi up gives onConnectToServer.
                            if (error == EMError.USER_REMOVED) {
                                listener.onAccountRemoved();
                            } else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                                listener.onAccountOtherDevicesLogin();
                            } else if (isNetworkAvailable(activity)) {
                                listener.onConnectToServer();
                            } else {
                                listener.onNetworkIsNotAvailable();
                            }
                        }
                    });
                }
            });
        }
        connectionActivity = activity;
        connectionListener = listener;
    }

    private static boolean isNetworkAvailable(Context context) {
        // No active network yields null and counts as unavailable.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
