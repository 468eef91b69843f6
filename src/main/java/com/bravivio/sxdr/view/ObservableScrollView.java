/*
 * Behaves as a plain ScrollView; it only provides the constructor used when the view is inflated
 * from a layout.
 */
package com.bravivio.sxdr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动的ScrollView, as ScrollViewListener names it
 */
public class ObservableScrollView extends ScrollView {

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
