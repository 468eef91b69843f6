// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory), a billing service that
// can't be had here: the IWXAPI it makes registers nothing and pays nothing. A request is answered as
// the WeChat app answers one that the user doesn't pay: it starts the app's result screen
// (PACKAGE.wxapi.WXPayEntryActivity) with errCode -2, cancelled.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtra("wx.errCode", -2));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra("wx.errCode")) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra("wx.errCode", 0);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
