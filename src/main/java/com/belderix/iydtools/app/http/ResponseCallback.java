package com.belderix.iydtools.app.http;

/**
 * The raw outcome: an error code, or the body as bytes.
 */
public interface ResponseCallback {

    void onFailure(int code);

    void onSuccess(byte[] data);
}
