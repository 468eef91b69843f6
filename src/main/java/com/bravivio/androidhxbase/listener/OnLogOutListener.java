/*
 * Callback for the Hyphenate logout result; neither method carries the error details.
 */
package com.bravivio.androidhxbase.listener;

/**
 * 环信退出结果
 */
public interface OnLogOutListener {
    void onSuccess();

    void onError();
}
