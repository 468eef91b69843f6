/*
 * Holds three payment strings, selfPay, payUrl and qr_code, each stored and returned exactly as
 * set, with no defaults or conversion.
 */
package com.bravivio.sxdr.entity;

import java.io.Serializable;

public class PayInfo implements Serializable {
    private String selfPay;
    private String payUrl;
    private String qr_code;//支付二维码

    public String getQr_code() {
        return qr_code;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    public String getSelfPay() {
        return selfPay;
    }

    public void setSelfPay(String selfPay) {
        this.selfPay = selfPay;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    @Override
    public String toString() {
        // The text lists selfPay and payUrl only; qr_code does not appear in it.
        return "PayInfo{" +
                "selfPay='" + selfPay + '\'' +
                ", payUrl='" + payUrl + '\'' +
                '}';
    }
}
