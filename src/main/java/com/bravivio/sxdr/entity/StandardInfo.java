/*
 * Holds one option of a product's specification: id, name, price and a selection flag. Prices are
 * text, and the flag is view state kept beside the server data.
 */
package com.bravivio.sxdr.entity;

import java.io.Serializable;

/**
 * 商品规格
 */
public class StandardInfo implements Serializable {
    private String standardId;
    private String standardSubtitle; //规格名称
    /**
     * A price as text; parse it before any arithmetic.
     */
    private String standardPrice; //规格价格
    /**
     * Defaults to false. Selection lives on each item, so keeping a single choice means clearing
     * the flag on the others.
     */
    private boolean check; //是否选中

    public String getStandardId() {
        return standardId;
    }

    public void setStandardId(String standardId) {
        this.standardId = standardId;
    }

    public String getStandardSubtitle() {
        return standardSubtitle;
    }

    public void setStandardSubtitle(String standardSubtitle) {
        this.standardSubtitle = standardSubtitle;
    }

    public String getStandardPrice() {
        return standardPrice;
    }

    public void setStandardPrice(String standardPrice) {
        this.standardPrice = standardPrice;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
