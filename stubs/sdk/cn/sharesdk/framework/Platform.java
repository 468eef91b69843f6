// Stand-in for ShareSDK (cn.sharesdk.framework.Platform), a sign-in service that can't be had here.
// showUser signs in as the account that the settings sharesdk.userId, sharesdk.nickname and
// sharesdk.icon name, and cancels when sharesdk.userId is unset. The listener is called on the main
// thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private final PlatformDb db;
    private PlatformActionListener listener;

    Platform(String name) {
        db = new PlatformDb(name);
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.getUserId() != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.setUser(null, null, null);
    }

    /**
     * There is no platform app to sign in through, so this changes nothing.
     */
    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        final String userId = System.getProperty("sharesdk.userId");
        if (!TextUtils.isEmpty(userId)) {
            db.setUser(userId, System.getProperty("sharesdk.nickname", ""), System.getProperty("sharesdk.icon", ""));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(userId)) {
                    listener.onCancel(Platform.this, ACTION_USER_INFOR);
                    return;
                }
                HashMap<String, Object> user = new HashMap<>();
                user.put("userID", db.getUserId());
                user.put("nickname", db.getUserName());
                user.put("icon", db.getUserIcon());
                listener.onComplete(Platform.this, ACTION_USER_INFOR, user);
            }
        });
    }
}
