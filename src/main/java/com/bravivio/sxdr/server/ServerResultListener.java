package com.bravivio.sxdr.server;

/**
 * ServerRequest.requestHttp 的回调, called on the main thread. onSuccess gets the data
 * (resultObject) as text and the server's message; onFailure gets a message to show.
 */
public abstract class ServerResultListener {

    public abstract void onSuccess(String data, String msg);

    public abstract void onFailure(String msg);
}
