/*
 * Uses a Handler on the creating thread to repost one Runnable every interval milliseconds; each
 * run advances the page and wraps from the last page to the first.
 */
package com.bravivio.sxdr.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 每隔interval毫秒自动翻到下一页, 最后一页之后回到第一页
 */
public class AutoScrollViewPager extends ViewPager {
    private long interval = 5000;
    private Handler handler = new Handler();

    private Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With no adapter or only one page there is nothing to advance, but the task still
            // reposts itself and keeps checking.
            if (adapter != null && adapter.getCount() > 1) {
                // With 3 pages, page 2 goes to (2+1)%3 = 0.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        // Removing the task first keeps only one pending, so repeated starts don't make paging
        // faster.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(scrollTask);
    }
}
