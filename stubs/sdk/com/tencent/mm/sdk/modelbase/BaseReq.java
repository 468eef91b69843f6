// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseReq): the base of the requests.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
