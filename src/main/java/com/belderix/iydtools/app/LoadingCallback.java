package com.belderix.iydtools.app;

/**
 * Base of the request/result events on the app's bus. tag 0 is a request, 1 a success, 2 a
 * failure, 3 a cancel; other values are progress steps of their own event.
 */
public class LoadingCallback {

    /**
     * Starts at 0, so every new event is a request until a reply tag is set.
     */
    public int tag = 0;

    public boolean isRequest() {
        return tag == 0;
    }

    public boolean isSuccess() {
        return tag == 1;
    }

    public boolean isFailed() {
        return tag == 2;
    }

    /**
     * Same test as isFailed: true only for tag 2.
     */
    public boolean isError() {
        return isFailed();
    }

    public boolean isCanceled() {
        return tag == 3;
    }

    /** A handler of requests takes only these; its own replies carry another tag. */
    public boolean isValid() {
        return isRequest();
    }

    /** A handler of results ignores requests. */
    public boolean shouldIgnore() {
        return isRequest();
    }
}
