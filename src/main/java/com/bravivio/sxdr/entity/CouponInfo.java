/*
 * Describes one coupon and its claim record as strings, with getters that mostly return stored
 * text unchanged. Two getters guard values used in money checks: getCouponMoney falls back to "0"
 * and getOrderMinMoney to "-1" when the stored text is empty or rejected by StringUtils.isNumeric.
 * The date and time fields, state codes and counts are kept as supplied and are not parsed or
 * validated here.
 */
package com.bravivio.sxdr.entity;

import com.bravivio.sxdr.util.StringUtils;

import java.io.Serializable;

public class CouponInfo implements Serializable {

    private String couponDateTime;
    private String takeDateTime;
    private String couponState;
    private String couponMoney;
    private String couponStopTime;
    /**
     * Stored and returned as text with no numeric check, unlike couponMoney.
     */
    private String couponCount;
    private String orderMinMoney;
    private String couponId;
    private String takeState;
    /**
     * Kept as text with no numeric check; takeProbability below is likewise returned as stored.
     */
    private String takeMaxCount;
    private String takeId;
    private String couponStartTime;
    private String couponImage;
    private String takeProbability;
    private String userId;
    private String couponTitle;

    public String getCouponDateTime() {
        return couponDateTime;
    }

    public void setCouponDateTime(String couponDateTime) {
        this.couponDateTime = couponDateTime;
    }

    public String getTakeDateTime() {
        return takeDateTime;
    }

    public void setTakeDateTime(String takeDateTime) {
        this.takeDateTime = takeDateTime;
    }

    public String getCouponState() {
        return couponState;
    }

    public void setCouponState(String couponState) {
        this.couponState = couponState;
    }

    public String getCouponMoney() {
        // Null, empty or non-numeric text gives "0"; e.g. a missing amount reads as "0" and "20"
        // is returned unchanged.
        return StringUtils.isEmpty(couponMoney) || !StringUtils.isNumeric(couponMoney) ? "0" : couponMoney;
    }

    public void setCouponMoney(String couponMoney) {
        this.couponMoney = couponMoney;
    }

    public String getCouponStopTime() {
        return couponStopTime;
    }

    public void setCouponStopTime(String couponStopTime) {
        this.couponStopTime = couponStopTime;
    }

    public String getCouponCount() {
        return couponCount;
    }

    public void setCouponCount(String couponCount) {
        this.couponCount = couponCount;
    }

    public String getOrderMinMoney() {

        // The fallback here is "-1" rather than "0", so a missing or non-numeric minimum (e.g.
        // null) reads as "-1" and stays distinguishable from a stored "0". Callers comparing an
        // order total against it must handle that value.
        return StringUtils.isEmpty(orderMinMoney) || !StringUtils.isNumeric(orderMinMoney) ? "-1" : orderMinMoney;
    }

    public void setOrderMinMoney(String orderMinMoney) {
        this.orderMinMoney = orderMinMoney;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getTakeState() {
        return takeState;
    }

    public void setTakeState(String takeState) {
        this.takeState = takeState;
    }

    public String getTakeMaxCount() {
        return takeMaxCount;
    }

    public void setTakeMaxCount(String takeMaxCount) {
        this.takeMaxCount = takeMaxCount;
    }

    public String getTakeId() {
        return takeId;
    }

    public void setTakeId(String takeId) {
        this.takeId = takeId;
    }

    public String getCouponStartTime() {
        return couponStartTime;
    }

    public void setCouponStartTime(String couponStartTime) {
        this.couponStartTime = couponStartTime;
    }

    public String getCouponImage() {
        return couponImage;
    }

    public void setCouponImage(String couponImage) {
        this.couponImage = couponImage;
    }

    public String getTakeProbability() {
        return takeProbability;
    }

    public void setTakeProbability(String takeProbability) {
        this.takeProbability = takeProbability;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCouponTitle() {
        return couponTitle;
    }

    public void setCouponTitle(String couponTitle) {
        this.couponTitle = couponTitle;
    }
}
