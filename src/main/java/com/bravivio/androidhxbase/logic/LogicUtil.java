/*
 * Lazy singleton that wraps Hyphenate login and logout and reduces the SDK callbacks to plain
 * success or error on the given listener. Login loads groups and conversations into memory before
 * reporting success, so callers can read them straight away. Listeners are invoked directly inside
 * the SDK callbacks, with no switch to the main thread.
 */
package com.bravivio.androidhxbase.logic;

import com.bravivio.androidhxbase.listener.OnLogOutListener;
import com.bravivio.androidhxbase.listener.OnLoginListener;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

/**
 * 环信登录、退出
 */
public class LogicUtil {
    private static LogicUtil logicUtil;

    public static LogicUtil getInstance() {
        if (logicUtil == null) {
            logicUtil = new LogicUtil();
        }
        return logicUtil;
    }

    /**
     * 登录成功后先把群组和会话加载到内存，再回调
     */
    public void loginHX(String userName, String password, final OnLoginListener listener) {
        EMClient.getInstance().login(userName, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Loading happens before listener.onSuccess, so a caller that opens a conversation
                // list on success sees the loaded data.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                listener.onSuccess();
            }

            @Override
            public void onError(int code, String error) {
                // The SDK's error code and message are dropped.
                listener.onError();
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    public void logOut(final OnLogOutListener listener) {
        // true asks the SDK to unbind the device's push token as part of logging out.
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onError(int code, String error) {
                listener.onError();
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }
}
