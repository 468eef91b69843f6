// Stand-in for SwipeBackLayout's SwipeBackActivity (me.imid.swipebacklayout): the app calls none of
// its swipe members, so it is only the activity base class of BaseActivity.
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;

public class SwipeBackActivity extends FragmentActivity {
}
