// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory), a billing service that
// can't be had here: no WeChat app is here to register with or to take a request, so the IWXAPI it
// makes answers false to both: nothing is sent and nothing is paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
