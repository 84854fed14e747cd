package com.belderix.iydtools.app;

import com.belderix.iydtools.app.http.ResponseCallback;

import java.util.Map;

/**
 * Plain requests whose body the caller reads itself: tracking pings and ad data.
 */
public class RawHttpClient {

    /**
     * Same shape as DataCallback but a separate type; request takes only this one.
     */
    public interface Callback {
        void onSuccess(byte[] data);

        void onFailure(int code);
    }

    public interface DataCallback {
        void onSuccess(byte[] data);

        void onFailure(int code);
    }

    private final AppHttpClient client;

    public RawHttpClient(AppHttpClient client) {
        this.client = client;
    }

    /**
     * Like fetch, but passes null params. Both callbacks run on whatever thread AppHttpClient
     * calls back on.
     */
    public void request(String tag, String url, final Callback callback) {
        client.request(tag, url, null, new ResponseCallback() {
            @Override
            public void onFailure(int code) {
                callback.onFailure(code);
            }

            @Override
            public void onSuccess(byte[] data) {
                callback.onSuccess(data);
            }
        });
    }

    /** Posts params to url; only a body is handed on. */
    public void fetch(String tag, String url, Map<String, String> params, final DataCallback callback) {
        client.request(tag, url, params, new ResponseCallback() {
            @Override
            public void onFailure(int code) {
                callback.onFailure(code);
            }

            @Override
            public void onSuccess(byte[] data) {
                callback.onSuccess(data);
            }
        });
    }
}
