package com.bravivio.sxdr.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果: the WeChat app opens this screen after a pay request; the answer goes to the cashier
 * (CashierActivity) as the OrderPaymentActivity_wxPay broadcast, result = errCode (0 = paid).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false).handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp resp) {
        sendBroadcast(new Intent("OrderPaymentActivity_wxPay").putExtra("result", resp.errCode));
        finish();
    }
}
