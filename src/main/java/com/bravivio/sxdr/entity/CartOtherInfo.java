/*
 * Carries a smaller set of cart-line fields, all as strings. Only getPriceDesc normalizes its
 * value; every other getter returns exactly what was set, so unlike CartInfo, getProductCount and
 * getCarPrice here may return null or non-numeric text.
 */
package com.bravivio.sxdr.entity;

import com.bravivio.sxdr.util.StringUtils;

import java.io.Serializable;

public class CartOtherInfo implements Serializable {
    private String standardId;
    private String productCount;
    private String productPrice;
    private String userId;
    private String carPrice;
    private String priceDesc;
    private String productId;

    public String getStandardId() {
        return standardId;
    }

    public void setStandardId(String standardId) {
        this.standardId = standardId;
    }

    public String getProductCount() {
        return productCount;
    }

    public void setProductCount(String productCount) {
        this.productCount = productCount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returned raw; callers needing a "0" fallback must apply it themselves, as
     * CartInfo.getCarPrice does.
     */
    public String getCarPrice() {
        return carPrice;
    }

    public void setCarPrice(String carPrice) {
        this.carPrice = carPrice;
    }


    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getPriceDesc() {
        // Null or empty becomes "", matching CartInfo.getPriceDesc.
        return StringUtils.isEmpty(priceDesc) ? "" : priceDesc;
    }

    public void setPriceDesc(String priceDesc) {
        this.priceDesc = priceDesc;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
