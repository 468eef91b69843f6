// Stand-in for the Hyphenate chat SDK (com.hyphenate): the result callback of login, logout, sending
// and downloads. The stand-in calls it on the main thread, after the call that it answers.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
