/*
 * Holds one withdrawal record: id, amount, time, payout account, user id, phone number, and the
 * state both as a code and as display text. Every accessor stores or returns its field unchanged,
 * with no defaults or parsing.
 */
package com.bravivio.sxdr.entity;

import java.io.Serializable;

public class TiXianRecord implements Serializable {
    private String takeId;  //提现记录id
    private String takeMoney; //提现钱数
    private String takeDateTime;//提现时间
    private String aliCode; //提现到的支付宝
    private String takeMoneyStateStr; //提现状态字符串
    private String userId; //用户id
    /**
     * Kept separately from takeMoneyStateStr. Setting one does not update the other, so both must
     * be set to keep the code and its display text consistent.
     */
    private String takeMoneyState;//提现状态
    private String userPhone; //用户手机号


    @Override
    public String toString() {
        // Prints all eight fields as stored, with unset ones shown as null, including userPhone
        // and aliCode.
        return "TiXianRecord{" +
                "takeId='" + takeId + '\'' +
                ", takeMoney='" + takeMoney + '\'' +
                ", takeDateTime='" + takeDateTime + '\'' +
                ", aliCode='" + aliCode + '\'' +
                ", takeMoneyStateStr='" + takeMoneyStateStr + '\'' +
                ", userId='" + userId + '\'' +
                ", takeMoneyState='" + takeMoneyState + '\'' +
                ", userPhone='" + userPhone + '\'' +
                '}';
    }

    public String getTakeId() {
        return takeId;
    }

    public void setTakeId(String takeId) {
        this.takeId = takeId;
    }

    public String getTakeMoney() {
        return takeMoney;
    }

    public void setTakeMoney(String takeMoney) {
        this.takeMoney = takeMoney;
    }

    public String getTakeDateTime() {
        return takeDateTime;
    }

    public void setTakeDateTime(String takeDateTime) {
        this.takeDateTime = takeDateTime;
    }

    public String getAliCode() {
        return aliCode;
    }

    public void setAliCode(String aliCode) {
        this.aliCode = aliCode;
    }

    public String getTakeMoneyStateStr() {
        return takeMoneyStateStr;
    }

    public void setTakeMoneyStateStr(String takeMoneyStateStr) {
        this.takeMoneyStateStr = takeMoneyStateStr;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTakeMoneyState() {
        return takeMoneyState;
    }

    public void setTakeMoneyState(String takeMoneyState) {
        this.takeMoneyState = takeMoneyState;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }


}
