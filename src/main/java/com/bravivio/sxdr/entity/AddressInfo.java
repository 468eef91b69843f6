/*
 * Holds one delivery address as plain strings. Callers fill it through the setters and read it
 * back through the getters. It checks and defaults nothing, so unset fields stay null, and it is
 * Serializable so it can be written whole.
 */
package com.bravivio.sxdr.entity;

import java.io.Serializable;

/**
 * 收货地址
 */
public class AddressInfo implements Serializable {
    private String addressId;
    private String userName; //收货人
    private String userPhone; //收货人电话
    private String details; //详细地址
    private String area; //区
    /**
     * Held as text, so the default marker is the string "1". Test it with "1".equals(...) rather
     * than parsing, which also copes with null.
     */
    private String addressState; //1 默认地址

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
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

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddressState() {
        return addressState;
    }

    public void setAddressState(String addressState) {
        this.addressState = addressState;
    }
}
