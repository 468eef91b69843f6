/*
 * Wraps one favourited product, held by reference; it stays null until set.
 */
package com.bravivio.sxdr.entity;

import java.io.Serializable;

/**
 * 收藏
 */
public class CollectionInfo implements Serializable {
    private ProductInfo product; //收藏的商品

    public ProductInfo getProduct() {
        return product;
    }

    public void setProduct(ProductInfo product) {
        this.product = product;
    }
}
