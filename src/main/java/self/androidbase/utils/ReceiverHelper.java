/*
 * Keeps an app-wide registry of broadcast receivers keyed by caller-chosen objects, so each key
 * holds at most one live registration. register unregisters and drops any receiver already under
 * the key, then registers the new one for the given actions, and unRegister undoes it by key. The
 * map is static and the helper is a lazily created singleton holding the application context.
 */
package self.androidbase.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ReceiverHelper {
    private static Map<Object, BroadcastReceiver> registerMap = new HashMap<>();
    private Context context;
    private static ReceiverHelper receiverHelper;

    public static ReceiverHelper getInstance(Context context) {
        // Only the first caller's application context is kept; contexts passed later are ignored.
        if (receiverHelper == null) {
            receiverHelper = new ReceiverHelper(context);
        }
        return receiverHelper;
    }

    private ReceiverHelper(Context context) {
        // The application context keeps the long-lived singleton from holding an Activity.
        this.context = context.getApplicationContext();

    }

    public void register(Object keyObj, BroadcastReceiver receiver, String... actions) {
        try {
            // Re-registering under the same key replaces the old receiver; if unregistering fails,
            // the put below still overwrites the entry.
            if (registerMap.containsKey(keyObj)) {
                context.unregisterReceiver(registerMap.get(keyObj));
                registerMap.remove(keyObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        registerMap.put(keyObj, receiver);

        IntentFilter mIntentFilter = new IntentFilter();
        for (String action : actions
                ) {
            mIntentFilter.addAction(action);
        }
        // Unlike registerNotExported, this passes no export flag.
        context.registerReceiver(receiver, mIntentFilter);
        Log.d("TAG", "注册广播：" + keyObj + "//" + StringUtils.join(actions, "#"));
    }

    /**
     * Registers a receiver of the app's own broadcasts: from Android 13 on, other apps can't send
     * to it.
     */
    public static void registerNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void unRegister(Object keyObj) {
        try {
            // Unknown keys do nothing; if unregistering throws, the error is swallowed and the
            // entry stays.
            if (registerMap.containsKey(keyObj)) {
                context.unregisterReceiver(registerMap.get(keyObj));
                registerMap.remove(keyObj);
            }
        } catch (Exception ignore) {
        }

    }
}
