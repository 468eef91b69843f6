package com.bravivio.androidhxbase.listener;

/**
 * 环信连接断开的原因
 */
public interface OnMyConnectionListener {
    /** 账号被移除 */
    void onAccountRemoved();

    /** 账号在其他设备登录 */
    void onAccountOtherDevicesLogin();

    /** 无法连接服务器 */
    void onConnectToServer();

    /** 网络不可用 */
    void onNetworkIsNotAvailable();
}
