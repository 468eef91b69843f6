// Stand-in for the JPush client (cn.jpush.android.api.JPushInterface), a push service that can't be
// had here: nothing is pushed; an alias is taken at once.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;

public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    /**
     * Answers the callback with success (0).
     */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        callback.gotResult(0, alias, Collections.<String>emptySet());
    }
}
