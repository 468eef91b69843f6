/*
 * Bare FrameLayout subclass whose one constructor just passes the context up.
 */
package com.bravivio.androidhxbase.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * @功能描述: 内置表情的功能
 */

public class EmoView extends FrameLayout {

    public EmoView(Context context) {
        super(context);
    }
}
