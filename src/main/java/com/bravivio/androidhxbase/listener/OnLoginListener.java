/*
 * Callback for the Hyphenate login result, with no error code or message passed through.
 */
package com.bravivio.androidhxbase.listener;

/**
 * 环信登录结果，可能在子线程回调
 */
public interface OnLoginListener {
    void onSuccess();

    void onError();
}
