/*
 * Carries one list of categories for the category page. Unlike most entities here it is not
 * Serializable, and the list stays null until set.
 */
package com.bravivio.sxdr.entity;

import java.util.List;

/**
 * 分类页的一组分类
 */
public class Fragment02Info {
    private List<TypeInfo> typeInfoList;

    public List<TypeInfo> getTypeInfoList() {
        return typeInfoList;
    }

    public void setTypeInfoList(List<TypeInfo> typeInfoList) {
        this.typeInfoList = typeInfoList;
    }
}
