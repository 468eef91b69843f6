/*
 * Checks that AliPayResult finds resultStatus whether it comes before or after the result part.
 * This holds even when that JSON contains braces, semicolons and an equals sign inside its sign
 * value.
 */
package com.bravivio.sxdr.pay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The Alipay result text that decides whether CashierActivity counts an order as paid. */
public class AliPayResultTest {

    @Test
    public void readsTheStatusBeforeOrAfterAJsonResult() {
        String result = "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"},\"sign\":\"a;b=\"}";
        AliPayResult paid = new AliPayResult("resultStatus={9000};memo={};result={" + result + "}");
        assertEquals("9000", paid.getResultStatus());

        AliPayResult cancelled = new AliPayResult("result={" + result + "};memo={用户中途取消};resultStatus={6001}");
        assertEquals("6001", cancelled.getResultStatus());
    }
}
