package com.belderix.iydtools.app;

import android.os.Handler;
import android.os.Looper;

import com.belderix.iydtools.app.http.ResponseCallback;
import com.belderix.iydtools.net.FileDownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's HTTP client. Where the setting iyd.server (a base URL such as http://127.0.0.1:8765)
 * is given, every request goes to that server instead of the host the URL names. Results are
 * handed back on the main thread.
 */
public class AppHttpClient {

    private static OkHttpClient client;

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    return chain.proceed(chain.request().newBuilder().url(route(chain.request().url())).build());
                }
            }).build();
        }
        return client;
    }

    static HttpUrl route(HttpUrl url) {
        String server = System.getProperty("iyd.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        HttpUrl base = HttpUrl.get(server);
        return url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    /** POSTs params as a form (GET without them) and hands back the body or the HTTP code. */
    public void request(String tag, String url, Map<String, String> params, final ResponseCallback callback) {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        if (params != null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) {
                    form.add(e.getKey(), e.getValue());
                }
            }
            builder.post(form.build());
        }
        getClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(() -> callback.onFailure(-1));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final byte[] body = response.body().bytes();
                post(() -> {
                    if (code == 200) {
                        callback.onSuccess(body);
                    } else {
                        callback.onFailure(code);
                    }
                });
            }
        });
    }

    /** Saves url to the callback's file path. */
    public void download(String url, Class<?> owner, String tag, final FileDownloadCallback callback) {
        getClient().newCall(new Request.Builder().url(url).tag(tag).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                post(() -> callback.onFailure(-1, e.getMessage(), e));
            }

            @Override
            public void onResponse(Call call, final Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final File file = new File(callback.filePath);
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                    }
                    post(() -> callback.onSuccess(response.code(), response, file));
                } catch (final IOException e) {
                    post(() -> callback.onFailure(response.code(), e.getMessage(), e));
                }
            }
        });
    }

    /** Whether a download started with this tag is queued or running. */
    public boolean isDownloading(String tag) {
        for (Call call : getClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                return true;
            }
        }
        for (Call call : getClient().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                return true;
            }
        }
        return false;
    }

    protected void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
