/*
 * Builds a drop-down popup whose content is a vertical LinearLayout. Each addAction call appends a
 * white text row and numbers it in call order, starting at 0. A row click first dismisses the
 * popup, then passes the item and its number to the listener set by setItemOnClickListener, so
 * that listener has to be set before any row can be clicked. show anchors the popup below the
 * given view.
 */
package com.bravivio.sxdr.titleMenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 标题栏弹窗: a dark drop-down list of ActionItems under the anchor. A click on an item closes
 * the popup and tells the listener which item and position it was.
 */
public class TitlePopup extends PopupWindow {
    private Context mContext;
    private LinearLayout mLayout;
    private int mItemCount = 0;
    private OnItemOnClickListener mItemOnClickListener;

    public TitlePopup(Context context, int width, int height) {
        super(context);
        mContext = context;
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(mLayout);
        setWidth(width);
        setHeight(height);
        // Focusable together with outside-touchable lets a tap outside the popup or the back key
        // close it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EE3A3A3A")));
    }

    public void addAction(final ActionItem action) {
        // Post-increment means the first item gets 0, the second 1, and so on.
        final int position = mItemCount++;
        // 12dp in pixels: at density 2.0 the padding is 24px, and the horizontal padding below is
        // twice that, 48px.
        int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        TextView textView = new TextView(mContext);
        textView.setText(action.mTitle);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(16);
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the popup is already closed when the
                // listener runs.
                dismiss();
                mItemOnClickListener.onItemClick(action, position);
            }
        });
        mLayout.addView(textView);
    }

    public void show(View view) {
        showAsDropDown(view);
    }

    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        this.mItemOnClickListener = onItemOnClickListener;
    }

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }
}
