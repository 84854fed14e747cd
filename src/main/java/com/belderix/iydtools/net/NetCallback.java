package com.belderix.iydtools.net;

import okhttp3.Response;

/**
 * The answer to a request of the app's HTTP client, handed back on the main thread: the HTTP
 * code, the response and its body as text; or the code (-1 when no answer came), a message and
 * the cause.
 */
public abstract class NetCallback {

    /**
     * Both run on the main thread, so they may update views but must not block.
     */
    public abstract void onSuccess(int statusCode, Response response, String body);

    public abstract void onFailure(int statusCode, String message, Throwable throwable);
}
