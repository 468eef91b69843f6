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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** The city wheels of the home page and the delivery-time wheels of the order: choice and broadcast. */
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
        int itemHeight = ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight();
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10, 50, 0));
        wheel.scrollTo(0, (int) (rows * itemHeight));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 10, 50, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Math.round(rows) * itemHeight, wheel.getScrollY());
    }

    private Intent lastBroadcast() {
        List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return intents.get(intents.size() - 1);
    }

    @Test
    public void cityPickSendsTheChosenCityAndDistrict() {
        SanJiSelectorDialog dialog = new SanJiSelectorDialog(activity, 0, true);
        dialog.show();
        WheelView sheng = dialog.findViewById(R.id.wheel_sheng);
        WheelView shi = dialog.findViewById(R.id.wheel_shi);
        WheelView xian = dialog.findViewById(R.id.wheel_xian);
        drag(sheng, 2.4f);   // 广东省
        assertEquals(2, sheng.getCurrentItem());
        drag(shi, 0.6f);     // 深圳市
        drag(xian, 1.8f);    // 南山区
        dialog.findViewById(R.id.tv_confirm).performClick();

        Intent intent = lastBroadcast();
        assertEquals("showAddress", intent.getAction());
        assertEquals("深圳市", intent.getStringExtra("shi"));
        assertEquals("南山区", intent.getStringExtra("xian"));
    }

    @Test
    public void anotherProvinceStartsItsCitiesAndDistrictsAtTheTop() {
        SanJiSelectorDialog dialog = new SanJiSelectorDialog(activity, 0, true);
        dialog.show();
        drag((WheelView) dialog.findViewById(R.id.wheel_sheng), 2);
        drag((WheelView) dialog.findViewById(R.id.wheel_shi), 1);
        drag((WheelView) dialog.findViewById(R.id.wheel_sheng), 6);   // 四川省
        dialog.findViewById(R.id.tv_confirm).performClick();

        assertEquals("成都市", lastBroadcast().getStringExtra("shi"));
        assertEquals("锦江区", lastBroadcast().getStringExtra("xian"));
    }

    @Test
    public void deliveryTimeIsADayAndASlot() {
        ErJiSelectorDialog dialog = new ErJiSelectorDialog(activity, 0, true);
        dialog.show();
        drag((WheelView) dialog.findViewById(R.id.wheel_shi), 2);
        dialog.findViewById(R.id.tv_confirm).performClick();

        Intent intent = lastBroadcast();
        assertEquals("showTime", intent.getAction());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), intent.getStringExtra("sheng"));
        assertEquals("13:00-15:00", intent.getStringExtra("shi"));
    }
}
