package com.belderix.iydtools.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.R;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.http.ResponseCallback;
import com.belderix.iydtools.net.FileDownloadCallback;
import com.belderix.iydtools.net.NetCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's HTTP client. Where the setting iyd.server (a base URL such as http://127.0.0.1:8765)
 * is given, every request goes to that server instead of the host the URL names. Results are
 * handed back on the main thread. Requests carry a key (their task): a running task can be asked
 * after and cancelled, and a download's notification is shown under the key's hash.
 */
public class AppHttpClient {

    /**
     * Id and name of the download notifications' channel. From API 26 a notification needs an
     * existing channel, so notify creates it first.
     */
    private static final String CHANNEL = "download";

    /**
     * One client for every instance, so all requests share its dispatcher, connection pool and
     * routing interceptor. cancel and isDownloading search that one dispatcher.
     */
    private static OkHttpClient client;

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;
    /**
     * Maps a key to its call for isRequesting and cancelTask. It is concurrent because OkHttp's
     * threads remove entries while callers add them.
     */
    private final Map<String, Call> tasks = new ConcurrentHashMap<String, Call>();

    public AppHttpClient(Context context) {
        this.context = context;
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // As an application interceptor this rewrites only the first request; a
                    // redirect goes wherever the server sends it.
                    return chain.proceed(chain.request().newBuilder().url(route(chain.request().url())).build());
                }
            }).build();
        }
        return client;
    }

    static HttpUrl route(HttpUrl url) {
        // Read on every request, so setting or clearing iyd.server takes effect without rebuilding
        // the client.
        String server = System.getProperty("iyd.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        HttpUrl base = HttpUrl.get(server);
        return url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    /** POSTs params as a form (GET without them) and hands back the body or the HTTP code. */
    public void request(String tag, String url, Map<String, String> params, final ResponseCallback callback) {
        // This call is not put in tasks, so isRequesting and cancelTask never see it; cancel(tag)
        // finds it by its tag.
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
                // -1 means no HTTP response came back: a network error, a timeout or a cancel.
                post(() -> callback.onFailure(-1));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final byte[] body;
                try {
                    // bytes() reads the whole body into memory and closes it, on OkHttp's thread.
                    body = response.body().bytes();
                } catch (IOException e) {
                    post(() -> callback.onFailure(-1));
                    return;
                }
                post(() -> {
                    // Only 200 counts as success; any other code, a 204 too, goes to onFailure.
                    if (code == 200) {
                        callback.onSuccess(body);
                    } else {
                        callback.onFailure(code);
                    }
                });
            }
        });
    }

    /** Saves url to the callback's file path, telling its progress (and showing it when asked). */
    public void download(String url, Class<?> owner, String tag, final FileDownloadCallback callback) {
        downloadFile(url, owner, tag, null, false, null, callback);
    }

    public void download(String url, Class<?> owner, String key, Map<String, String> params, FileDownloadCallback callback) {
        // A params map makes this a form POST; without one it is a GET.
        downloadFile(url, owner, key, params, params != null, null, callback);
    }

    /** As download, with params (posted as a form when post, else in the query) and headers. */
    public void downloadFile(String url, Class<?> owner, final String key, Map<String, String> params, boolean post,
                             Map<String, String> headers, final FileDownloadCallback callback) {
        // The notification id is key.hashCode(), so downloads whose keys share a hash share one
        // notification.
        final int notifyId = key.hashCode();
        Request request = build(url, key, params, post, headers);
        Call call = getClient().newCall(request);
        // A second download under the same key replaces the first in tasks, and cancelTask can
        // then reach only the second.
        tasks.put(key, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                tasks.remove(key);
                post(() -> callback.onFailure(-1, e.getMessage(), e));
            }

            @Override
            public void onResponse(Call call, final Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status is sent down the failure path below with the server's
                        // code.
                        throw new IOException("HTTP " + response.code());
                    }
                    // callback.filePath must be set. Missing parent folders are made, and an
                    // existing file is overwritten.
                    final File file = new File(callback.filePath);
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    // contentLength is -1 when the server sends no length; onProgress then gets
                    // total -1 and the percent stays 0.
                    final long total = response.body().contentLength();
                    long done = 0;
                    int shown = -1;
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                            done += len;
                            final long now = done;
                            // onProgress is posted once per buffer read of up to 8 KB, so it can
                            // fire many times per percent.
                            post(() -> callback.onProgress(now, total));
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            // The notification is redrawn only when the whole percent changes, at
                            // most 101 times a file; 50,000 of 200,000 bytes is 25.
                            if (callback.showNotification && percent != shown) {
                                shown = percent;
                                notifyProgress(notifyId, callback.title, percent);
                            }
                        }
                    }
                    // Removed before success is posted, so isRequesting(key) is already false
                    // inside onSuccess.
                    tasks.remove(key);
                    if (callback.showNotification) {
                        // Reuses notifyId, so this dismissable notification, which opens the file,
                        // replaces the ongoing progress one.
                        showNotification(notifyId, callback.title, 100, callback.getFileIntent(file));
                    }
                    // The body of the response handed on has been read and closed; only its code
                    // and headers are of use.
                    post(() -> callback.onSuccess(response.code(), response, file));
                } catch (final IOException e) {
                    tasks.remove(key);
                    if (callback.showNotification) {
                        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyId);
                    }
                    // After an I/O error while saving, this is the code of the response that did
                    // arrive, e.g. 200, and the partly written file stays at filePath.
                    post(() -> callback.onFailure(response.code(), e.getMessage(), e));
                }
            }
        });
    }

    /** url as it is sent: to iyd.server when that is set. */
    public static String route(String url) {
        // Takes only an absolute http or https URL; HttpUrl.get throws IllegalArgumentException
        // for anything else.
        return route(HttpUrl.get(url)).toString();
    }

    /** POSTs params as a form, or GETs url when there are none. */
    public void request(String url, Class<?> owner, String key, Map<String, String> params, NetCallback callback) {
        enqueue(build(url, key, params, params != null, null), key, callback);
    }

    public void request(String url, Class<?> owner, String key, NetCallback callback) {
        request(url, owner, key, null, callback);
    }

    /** POSTs params as a form under url as its key. */
    public void request(String url, Map<String, String> params, NetCallback callback) {
        // The url is also the task key, so two requests to one url share one entry in tasks.
        request(url, null, url, params, callback);
    }

    /** Sends params as a form when post, else in the query string. */
    public void sendRequest(String url, Class<?> owner, String key, Map<String, String> params, boolean post, NetCallback callback) {
        enqueue(build(url, key, params, post, null), key, callback);
    }

    public void post(String url, Class<?> owner, String key, Map<String, String> params, NetCallback callback) {
        sendRequest(url, owner, key, params, true, callback);
    }

    /** POSTs body as contentType with headers; a gzip Content-Encoding header has the body gzipped. */
    public void post(String url, Class<?> owner, String key, byte[] body, String contentType, Map<String, String> headers,
                     NetCallback callback) {
        Request.Builder builder = new Request.Builder().url(url).tag(key);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
            // Only the exact value "gzip" compresses the body; the headers are sent whatever their
            // value.
            if ("gzip".equals(headers.get("Content-Encoding"))) {
                body = gzip(body);
            }
        }
        // A null body is sent empty. MediaType.parse gives null for a malformed contentType, and
        // the body then goes without a Content-Type.
        builder.post(RequestBody.create(MediaType.parse(contentType), body == null ? new byte[0] : body));
        enqueue(builder.build(), key, callback);
    }

    /**
     * POSTs json (as application/json when isJson, else as a form field "data") with headers and
     * userAgent as the User-Agent; params go in the query string.
     */
    public void requestPost(String url, Class<?> owner, String key, Map<String, String> params, org.json.JSONObject json,
                            boolean isJson, Map<String, String> headers, NetCallback callback, String userAgent) {
        // Built as a GET so that params go in the query string; the post below replaces the
        // method.
        Request request = build(url, key, params, false, headers);
        Request.Builder builder = request.newBuilder();
        if (userAgent != null) {
            builder.header("User-Agent", userAgent);
        }
        // A null json sends an empty string, not an empty object.
        String text = json == null ? "" : json.toString();
        builder.post(isJson ? RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), text)
                : new FormBody.Builder().add("data", text).build());
        enqueue(builder.build(), key, callback);
    }

    /** As sendRequest, sent with userAgent as the User-Agent. */
    public void requestWithKey(String url, Class<?> owner, String key, Map<String, String> params, boolean post,
                               NetCallback callback, String userAgent) {
        Request request = build(url, key, params, post, null);
        enqueue(userAgent == null ? request : request.newBuilder().header("User-Agent", userAgent).build(), key, callback);
    }

    public void requestSimple(String url, Class<?> owner, String key, Map<String, String> params, boolean post, NetCallback callback) {
        sendRequest(url, owner, key, params, post, callback);
    }

    public void get(String url, Class<?> owner, String key, NetCallback callback) {
        sendRequest(url, owner, key, null, false, callback);
    }

    public boolean isRequesting(String key) {
        return tasks.containsKey(key);
    }

    public boolean isTaskRunning(String key) {
        return isRequesting(key);
    }

    /**
     * Removed before cancelling. OkHttp reports the cancel through onFailure, so the callback
     * still gets -1.
     */
    public void cancelTask(String key) {
        Call call = tasks.remove(key);
        if (call != null) {
            call.cancel();
        }
    }

    /** Whether the user has switched the app's network use off (the connect permission). */
    public boolean isSwitchOff(String key) {
        // Defaults to on: with nothing stored the switch doesn't count as off.
        return !PrefUtils.getBoolean(SPKey.IS_PERMISSION_CONNECT, true);
    }

    public void notifyProgress(int id, String text, int progress) {
        notify(id, text, progress, null, true);
    }

    public void showNotification(int id, String text, int progress, Intent intent) {
        notify(id, text, progress, intent, false);
    }

    public void showDownloadNotification(int id, String text, int progress, Intent intent) {
        notify(id, text, progress, intent, false);
    }

    private void notify(int id, String text, int progress, Intent intent, boolean ongoing) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26; the system keeps a channel once made, so it is created only
        // the first time.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(text)
                .setProgress(100, progress, false)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing);
        if (intent != null) {
            // The notification id is the request code, so each download keeps its own
            // PendingIntent. FLAG_IMMUTABLE is required when targeting Android 12 and later.
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(id, builder.build());
    }

    private Request build(String url, String key, Map<String, String> params, boolean post, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().tag(key);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
        }
        // A POST without params still sends an empty form body.
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getValue() != null) {
                        form.add(e.getKey(), e.getValue());
                    }
                }
            }
            return builder.url(url).post(form.build()).build();
        }
        // Query parameters already in url are kept and params are added after them: /list?p=1 with
        // {n: 2} gives /list?p=1&n=2.
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) {
                    query.addQueryParameter(e.getKey(), e.getValue());
                }
            }
        }
        return builder.url(query.build()).build();
    }

    private void enqueue(Request request, final String key, final NetCallback callback) {
        Call call = getClient().newCall(request);
        tasks.put(key, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // remove(key, call) leaves the entry alone when a later request under the same key
                // has replaced this one.
                tasks.remove(key, call);
                post(() -> callback.onFailure(-1, e.getMessage(), e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String body;
                try {
                    // string() reads the whole body and closes it, decoding with the Content-Type
                    // charset, or UTF-8 when none is given.
                    body = response.body().string();
                } catch (final IOException e) {
                    tasks.remove(key, call);
                    post(() -> callback.onFailure(-1, e.getMessage(), e));
                    return;
                }
                tasks.remove(key, call);
                post(() -> {
                    if (response.isSuccessful()) {
                        callback.onSuccess(response.code(), response, body);
                    } else {
                        // For a non-2xx status the body text goes in the message slot and the
                        // exception is null.
                        callback.onFailure(response.code(), body, null);
                    }
                });
            }
        });
    }

    /**
     * Closing the GZIPOutputStream writes the gzip trailer, so the bytes are taken only after the
     * try block.
     */
    private static byte[] gzip(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(data == null ? new byte[0] : data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Whether a download started with this tag is queued or running. */
    public boolean isDownloading(String tag) {
        // Every method here tags its request with its key or tag, so this matches any request, not
        // only downloads. tag must not be null.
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
        // Every callback is delivered through this, so overriding it changes the thread where all
        // results arrive.
        mainHandler.post(runnable);
    }

    /** Cancels the requests made under tag that are queued or running. */
    public void cancel(String tag) {
        // tasks is left as it is; for calls made through enqueue, the cancel reaches onFailure,
        // which removes the entry.
        for (Call call : getClient().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : getClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
