/*
 * Supplies one tab to FlycoTabLayout's CommonTabLayout. The constructor fixes a title and two icon
 * ids, and the three overrides hand them back to the layout whenever it asks. Nothing reassigns
 * them afterwards.
 */
package com.bravivio.sxdr.entity;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * CommonTabLayout 的一个标签: 标题和选中、未选中的图标
 */
public class TabEntity implements CustomTabEntity {
    private String title;
    /**
     * Icons are int ids, one for each selection state; unSelectedIcon is returned by
     * getTabUnselectedIcon.
     */
    private int selectedIcon;
    private int unSelectedIcon;

    public TabEntity(String title, int selectedIcon, int unSelectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unSelectedIcon = unSelectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unSelectedIcon;
    }
}
