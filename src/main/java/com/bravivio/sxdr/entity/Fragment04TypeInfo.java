/*
 * Pairs an int icon with a caption for one menu item. It is not Serializable, and the icon is 0
 * until set.
 */
package com.bravivio.sxdr.entity;

/**
 * 我的页面的菜单项
 */
public class Fragment04TypeInfo {
    private int res; //图标
    private String typeName; //名称

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
