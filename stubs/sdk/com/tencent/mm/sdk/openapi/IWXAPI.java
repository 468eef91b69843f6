// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI), a billing service that can't be
// had here: the app's handle on the WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    /** Hands the answer that the WeChat app started the app's screen with to the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
