/*
 * Holds one product category as id, name and image path. A text code says whether the entry is a
 * category or a product, and a selection flag is kept alongside.
 */
package com.bravivio.sxdr.entity;

import java.io.Serializable;

/**
 * 商品分类
 */
public class TypeInfo implements Serializable {
    private String typeId;
    private String typeName; //分类名称
    private String typeImage; //分类图片相对路径
    /**
     * Text codes, so compare with "0".equals(...) or "1".equals(...), which also copes with null.
     */
    private String typeTop; //0 分类, 1 商品
    /**
     * Defaults to false. Selection lives on each item, so showing one chosen category means
     * clearing the flag on the rest.
     */
    private boolean check; //是否选中

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeImage() {
        return typeImage;
    }

    public void setTypeImage(String typeImage) {
        this.typeImage = typeImage;
    }

    public String getTypeTop() {
        return typeTop;
    }

    public void setTypeTop(String typeTop) {
        this.typeTop = typeTop;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
