package com.bravivio.sxdr.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 调起支付宝支付
 */
public class AliPayUtils {
    public static final int SDK_PAY_FLAG = 1;

    /**
     * PayTask.pay blocks until the user leaves the cashier, so it runs on its own thread. The
     * handler gets what SDK_PAY_FLAG with the result text (see AliPayResult) as obj.
     */
    public static void pay(final Activity activity, final Handler handler, final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }
}
