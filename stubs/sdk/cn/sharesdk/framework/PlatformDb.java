// Stand-in for ShareSDK (cn.sharesdk.framework.PlatformDb): the signed-in account of a platform.
// exportData gives it as JSON: platform, userID, nickname, icon.
package cn.sharesdk.framework;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the user that setUser gives one platform; exportData leaves out any user field that is
 * still null, because org.json's put removes a key given null.
 */
public class PlatformDb {
    private final String platform;
    private String userId, userName, userIcon;

    PlatformDb(String platform) {
        this.platform = platform;
    }

    void setUser(String userId, String userName, String userIcon) {
        this.userId = userId;
        this.userName = userName;
        this.userIcon = userIcon;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String exportData() {
        try {
            return new JSONObject().put("platform", platform).put("userID", userId)
                    .put("nickname", userName).put("icon", userIcon).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
