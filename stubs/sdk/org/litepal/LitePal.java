// Stand-in for LitePal (org.litepal.LitePal), the object store over Android's SQLite: initialize
// hands it the app, whose assets hold litepal.xml.
package org.litepal;

import android.content.Context;

public class LitePal {
    private static Context context;

    public static void initialize(Context context) {
        LitePal.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
