package com.bravivio.sxdr.pay;

/**
 * 支付宝支付结果, from the text PayTask.pay returns:
 * resultStatus={9000};memo={...};result={...}. "9000" is a paid order.
 */
public class AliPayResult {
    private String resultStatus;

    public AliPayResult(String rawResult) {
        resultStatus = getValue(rawResult, "resultStatus");
    }

    /**
     * The value runs from "key={" to the "}" that ends its part, so braces and ";" inside the
     * value (the result is JSON) stay in it.
     */
    private static String getValue(String rawResult, String key) {
        int start = rawResult.indexOf(key + "={");
        if (start < 0) {
            return null;
        }
        start += key.length() + 2;
        int end = rawResult.indexOf("};", start);
        return rawResult.substring(start, end < 0 ? rawResult.lastIndexOf("}") : end);
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
