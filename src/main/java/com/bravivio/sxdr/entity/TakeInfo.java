/*
 * Holds one coupon-claim record (claim id, time, user id and coupon id) with plain accessors; only
 * getShakeCount derives anything, returning "0" for an empty shake count.
 */
package com.bravivio.sxdr.entity;

import com.bravivio.sxdr.util.StringUtils;

public class TakeInfo {
    private String takeId; //实例id
    private String takeDateTime; //领取时间
    private String userId;  // 用户id
    private String couponId; //优惠卷id
    private String shakeCount;//摇一摇次数

    /**
     * The "0" default lets callers parse or show the count without an empty check; the field
     * itself keeps the empty value.
     */
    public String getShakeCount() {
        return StringUtils.isEmpty(shakeCount) ? "0":shakeCount;
    }

    public void setShakeCount(String shakeCount) {
        this.shakeCount = shakeCount;
    }

    public String getTakeId() {
        return takeId;
    }

    public void setTakeId(String takeId) {
        this.takeId = takeId;
    }

    public String getTakeDateTime() {
        return takeDateTime;
    }

    public void setTakeDateTime(String takeDateTime) {
        this.takeDateTime = takeDateTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }
}
