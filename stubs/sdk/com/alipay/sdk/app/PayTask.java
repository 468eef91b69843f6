// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), a billing service that can't be had
// here: pay answers unpaid, as a payer who cancels: resultStatus 6001 (9000 would be paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
