// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI), a billing service that can't be
// had here: the app's handle on the WeChat app.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
