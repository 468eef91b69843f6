/*
 * Scroll-based picker wheel. setViewAdapter fills a vertical LinearLayout with the adapter's
 * items, padded by two empty rows above and below, each row itemHeight tall; the view measures
 * itself exactly five rows high. Item i sits in the middle row when scrollY is i × itemHeight, and
 * onScrollChanged maps scrollY back to currentItem by rounding. While a finger is down the wheel
 * scrolls freely; on release it smooth-scrolls to the current row. Scrolling, clicking and
 * setCurrentItem all change currentItem through setCurrent, which notifies the listener only on a
 * real change.
 */
package com.bravivio.sxdr.SanJiSelect;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 滚轮: 显示VISIBLE_ITEMS行, 中间一行是当前项。手指离开后停在离中间最近的一项上,
 * 点击某一项则滚到该项。
 */
public class WheelView extends ScrollView {
    private static final int VISIBLE_ITEMS = 5;
    private static final int ITEM_HEIGHT_DP = 40;

    /**
     * Row height in pixels, from 40 dp; for example, 120 px at density 3.
     */
    private int itemHeight;
    private LinearLayout itemsLayout;
    private WheelViewAdapter viewAdapter;
    /**
     * Index into the adapter's items, not into itemsLayout's children, which are offset by the two
     * padding rows.
     */
    private int currentItem = 0;
    /**
     * True from ACTION_DOWN until UP or CANCEL, so layout passes do not snap the wheel under the
     * finger.
     */
    private boolean touching = false;
    private Paint linePaint = new Paint();

    private OnWheelChangedListener changedListener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) (ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        linePaint.setColor(Color.LTGRAY);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        itemsLayout.removeAllViews();
        // VISIBLE_ITEMS / 2 = 2 empty rows before and after the items let the first and last item
        // reach the middle row.
        for (int i = 0; i < VISIBLE_ITEMS / 2; i++) {
            addItem(viewAdapter.getEmptyItem(null, itemsLayout));
        }
        for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
            final int index = i;
            View item = viewAdapter.getItem(i, null, itemsLayout);
            // The listener captures the adapter index, so a tap brings that item to the middle.
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            addItem(item);
        }
        for (int i = 0; i < VISIBLE_ITEMS / 2; i++) {
            addItem(viewAdapter.getEmptyItem(null, itemsLayout));
        }
        // Reset to 0 without notifying the listener, since it bypasses setCurrent.
        currentItem = 0;
        scrollTo(0, 0);
    }

    /**
     * 文字项的滚轮
     */
    public void setAdapter(final WheelAdapter adapter) {
        setViewAdapter(new WheelViewAdapter() {
            @Override
            public int getItemsCount() {
                return adapter.getItemsCount();
            }

            @Override
            public View getItem(int index, View convertView, ViewGroup parent) {
                return textItem(adapter.getItem(index));
            }

            @Override
            public View getEmptyItem(View convertView, ViewGroup parent) {
                // Padding rows are text items with no text, so they match the real rows in size
                // and style.
                return textItem("");
            }

            // WheelAdapter的数据不变, 没有要通知的观察者
            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
            }
        });
    }

    private TextView textItem(String text) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(16);
        textView.setTextColor(Color.DKGRAY);
        textView.setSingleLine(true);
        textView.setText(text);
        return textView;
    }

    private void addItem(View item) {
        itemsLayout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrent(index);
        // Jumps without animation. The listener is notified first; for an index in range,
        // onScrollChanged then resolves to the same index and stays silent.
        scrollTo(0, index * itemHeight);
    }

    private void setCurrent(int index) {
        // An unchanged index is ignored, so the many scroll callbacks within one row fire
        // onChanged only once.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            if (changedListener != null) {
                changedListener.onChanged(this, old, index);
            }
        }
    }

    public void setOnWheelChangedListener(OnWheelChangedListener changedListener) {
        this.changedListener = changedListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly five rows whatever the parent asks; for example, 5 × 120 =
        // 600 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(VISIBLE_ITEMS * itemHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 未布局时滚不动, 布局后再停到当前项
        if (!touching) {
            scrollTo(0, currentItem * itemHeight);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            // Rounds scrollY to the nearest row: with itemHeight 120, scrollY 179 gives 1.49 → 1
            // and 181 gives 1.51 → 2. The result is then clamped to the adapter's range.
            int index = Math.round((float) t / itemHeight);
            setCurrent(Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1)));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // super runs first, so the ScrollView and the item clicks see the event before the snap
        // starts.
        boolean handled = super.dispatchTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // Snaps to the row that scrolling last selected, so the chosen item settles
                // exactly in the middle.
                smoothScrollTo(0, currentItem * itemHeight);
                break;
        }
        return handled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // 中间一行上下的两条线
        int top = getScrollY() + VISIBLE_ITEMS / 2 * itemHeight;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }
}
