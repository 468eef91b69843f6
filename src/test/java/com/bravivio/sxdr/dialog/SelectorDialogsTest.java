/*
 * Tests the three-level city selector dialog, hosted in a bare Activity. A helper drags a
 * WheelView to a fractional row, runs the main looper and checks that the wheel settles on the
 * nearest whole row. The test moves the province wheel, then the city wheel, then the province
 * wheel again, confirms, and reads the city and district extras of the last broadcast.
 */
package com.bravivio.sxdr.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bravivio.sxdr.R;
import com.bravivio.sxdr.SanJiSelect.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The city wheels of the home page: a drag settles on the nearer row; another province starts its lists at the top. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SelectorDialogsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A drag let go between two rows picks the nearer one and settles on it. */
    private void drag(WheelView wheel, float rows) {
        shadowOf(Looper.getMainLooper()).idle();
        // The row height is read from the first row of the wheel's inner container, so the looper
        // must already have run layout.
        int itemHeight = ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight();
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10, 50, 0));
        // scrollTo places the wheel at the fractional offset directly; the down and move events
        // only start the drag, and the up event releases it.
        wheel.scrollTo(0, (int) (rows * itemHeight));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 10, 50, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Math.round picks the nearer row: 1.6 rows settles at 2 row heights, 0.6 at 1 and 5.7 at
        // 6.
        assertEquals(Math.round(rows) * itemHeight, wheel.getScrollY());
    }

    private Intent lastBroadcast() {
        List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return intents.get(intents.size() - 1);
    }

    @Test
    public void anotherProvinceStartsItsCitiesAndDistrictsAtTheTop() {
        SanJiSelectorDialog dialog = new SanJiSelectorDialog(activity, 0, true);
        dialog.show();
        drag((WheelView) dialog.findViewById(R.id.wheel_sheng), 1.6f);
        drag((WheelView) dialog.findViewById(R.id.wheel_shi), 0.6f);
        // Moving to another province after a city was moved must reset the city and district
        // wheels, so the confirm reports the new province's first city and district.
        drag((WheelView) dialog.findViewById(R.id.wheel_sheng), 5.7f);   // 四川省
        dialog.findViewById(R.id.tv_confirm).performClick();

        assertEquals("成都市", lastBroadcast().getStringExtra("shi"));
        assertEquals("锦江区", lastBroadcast().getStringExtra("xian"));
    }
}
