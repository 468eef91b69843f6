package com.bravivio.sxdr.listener;

/**
 * Both callbacks get the server's result code and message.
 */
public abstract class ServerResultListeners {

    public abstract void onSuccess(String resultCode, String message);

    public abstract void onFailure(String resultCode, String message);
}
