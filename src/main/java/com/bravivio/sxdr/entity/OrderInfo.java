/*
 * Holds one order as the server sends it: codes, money and times as strings, the delivery and
 * invoice details as plain text, and lists of its products, coupons and drivers. Nothing is
 * derived or checked here. orderState and orderStateStr are separate fields, so a caller changing
 * one must also set the other. The check flag is view state kept on the same object, so it travels
 * with the order wherever the object goes.
 */
package com.bravivio.sxdr.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单
 */
public class OrderInfo implements Serializable {
    private String orderId;
    private String orderCode; //订单编号
    /**
     * A decimal amount kept as text; parse it before doing arithmetic.
     */
    private String orderPrice; //订单金额
    /**
     * The codes skip 5 and 6, so a switch over them needs a default branch. All are strings,
     * compared with equals.
     */
    private String orderState; //0 待付款, 1 待发货, 2 待收货, 3 待评价, 4 退换货, 7 已完成
    private String orderStateStr; //状态文字
    private String orderDateTime; //下单时间
    /**
     * Note the sense: "1" is online payment and "0" is payment on delivery, so the codes are not
     * ordered like a yes/no flag.
     */
    private String orderPayType; //1 在线支付, 0 货到付款
    private String orderSendTime; //配送时间
    private String userName; //收货人
    private String userPhone; //收货人电话
    /**
     * Plain address text, not an AddressInfo, so nothing links it to a stored address.
     */
    private String details; //收货地址
    private String billTitle; //发票抬头
    private String billContent; //发票内容
    /**
     * Each of the three lists stays null until set; check for null before iterating.
     */
    private List<ProductInfo> products; //订单商品
    private List<CouponInfo> coupons; //使用的优惠券
    private List<UserInfo> orderDrivers; //抢单的老司机
    /**
     * Defaults to false, so each newly built order starts with its drivers folded.
     */
    private boolean check; //是否展开老司机

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getOrderStateStr() {
        return orderStateStr;
    }

    public void setOrderStateStr(String orderStateStr) {
        this.orderStateStr = orderStateStr;
    }

    public String getOrderDateTime() {
        return orderDateTime;
    }

    public void setOrderDateTime(String orderDateTime) {
        this.orderDateTime = orderDateTime;
    }

    public String getOrderPayType() {
        return orderPayType;
    }

    public void setOrderPayType(String orderPayType) {
        this.orderPayType = orderPayType;
    }

    public String getOrderSendTime() {
        return orderSendTime;
    }

    public void setOrderSendTime(String orderSendTime) {
        this.orderSendTime = orderSendTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getBillTitle() {
        return billTitle;
    }

    public void setBillTitle(String billTitle) {
        this.billTitle = billTitle;
    }

    public String getBillContent() {
        return billContent;
    }

    public void setBillContent(String billContent) {
        this.billContent = billContent;
    }

    public List<ProductInfo> getProducts() {
        return products;
    }

    public void setProducts(List<ProductInfo> products) {
        this.products = products;
    }

    public List<CouponInfo> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<CouponInfo> coupons) {
        this.coupons = coupons;
    }

    public List<UserInfo> getOrderDrivers() {
        return orderDrivers;
    }

    public void setOrderDrivers(List<UserInfo> orderDrivers) {
        this.orderDrivers = orderDrivers;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
