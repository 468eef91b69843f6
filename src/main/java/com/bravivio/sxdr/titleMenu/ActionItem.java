/*
 * Holds only the title text that TitlePopup shows on one row.
 */
package com.bravivio.sxdr.titleMenu;

import android.content.Context;

/**
 * 标题栏弹窗的一项
 */
public class ActionItem {
    public String mTitle;

    public ActionItem(Context context, String title) {
        this.mTitle = title;
    }
}
