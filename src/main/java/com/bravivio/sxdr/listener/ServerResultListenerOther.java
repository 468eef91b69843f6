/*
 * Callback set for a server request result: two success forms, the second also carrying extra
 * data, and one failure form.
 */
package com.bravivio.sxdr.listener;

public abstract class ServerResultListenerOther {

    public abstract void onSuccess(String resultCode, String message);

    public abstract void onSuccessOther(String resultCode, String message, String extraData);

    public abstract void onFailure(String resultCode, String message);
}
