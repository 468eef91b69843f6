// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat.EMClient). No chat server can be had here,
// so this process is the server: the singleton keeps the accounts, and its managers the
// conversations and groups of every account. Other users are other accounts of the same store.
// Callbacks and listeners run later on the main thread, as a server's answers would.
package com.hyphenate.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    private static final EMClient instance = new EMClient();

    private final Map<String, String> passwords = new HashMap<>();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private volatile String currentUser;
    private Context context;

    public static EMClient getInstance() {
        return instance;
    }

    public void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /**
     * An account is made by its first login; later logins must give the same password.
     */
    public void login(String userName, String password, final EMCallBack callback) {
        final int error;
        synchronized (passwords) {
            String known = passwords.get(userName);
            if (TextUtils.isEmpty(userName)) {
                error = EMError.INVALID_USER_NAME;
            } else if (TextUtils.isEmpty(password) || (known != null && !known.equals(password))) {
                error = EMError.INVALID_PASSWORD;
            } else {
                error = 0;
                passwords.put(userName, password);
                currentUser = userName;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (error != 0) {
                    callback.onError(error, "login refused");
                    return;
                }
                callback.onSuccess();
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onConnected();
                }
            }
        });
    }

    public void logout(boolean unbindToken, final EMCallBack callback) {
        currentUser = null;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public String getCurrentUser() {
        return currentUser;
    }

    String requireUser() throws HyphenateException {
        String user = currentUser;
        if (user == null) {
            throw new HyphenateException("not logged in");
        }
        return user;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
