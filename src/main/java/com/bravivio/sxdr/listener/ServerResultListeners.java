package com.bravivio.sxdr.listener;

/**
 * onSuccess gets the server's result object and message, onFailure its result code and message.
 */
public abstract class ServerResultListeners {

    public abstract void onSuccess(String resultObject, String message);

    public abstract void onFailure(String resultCode, String message);
}
