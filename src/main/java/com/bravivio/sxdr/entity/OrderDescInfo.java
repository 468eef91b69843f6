/*
 * Describes one row of the order detail list. The type text says which kind of row it is, and the
 * row carries an order and a product. It is not Serializable.
 */
package com.bravivio.sxdr.entity;

/**
 * 订单详情列表的一行: type "0" 订单头, "2" 商品, "1" 订单尾
 */
public class OrderDescInfo {
    /**
     * Compared as text. Note that "2" is a product row and "1" the footer, so the codes do not
     * follow the row order.
     */
    private String type;
    private OrderInfo orderInfo;
    private ProductInfo productInfo;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }
}
