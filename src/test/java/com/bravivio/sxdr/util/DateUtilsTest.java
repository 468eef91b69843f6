/*
 * Checks DateUtils.getDateDiff against ages measured back from the current time, with one case for
 * each unit from seconds to months.
 */
package com.bravivio.sxdr.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The time-ago text that the lists show beside posts, reviews and messages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateUtilsTest {
    private static final long MINUTE = 60 * 1000L;

    @Test
    public void timeAgoTextPicksTheLargestWholeUnit() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", DateUtils.getDateDiff(now - 30 * 1000L));
        assertEquals("5分钟前", DateUtils.getDateDiff(now - 5 * MINUTE));
        // The extra minute keeps each age past its unit boundary, so the whole count holds despite
        // the time that passes between reading now and the call.
        assertEquals("3小时前", DateUtils.getDateDiff(now - 3 * 60 * MINUTE - MINUTE));
        assertEquals("2天前", DateUtils.getDateDiff(now - 2 * 24 * 60 * MINUTE - MINUTE));
        // Fifteen days hold two whole weeks, so weeks are chosen over days.
        assertEquals("2周前", DateUtils.getDateDiff(now - 15 * 24 * 60 * MINUTE));
        assertEquals("1个月前", DateUtils.getDateDiff(now - 31 * 24 * 60 * MINUTE));
    }
}
