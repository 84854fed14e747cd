/*
 * Loads a book's catalog text from a cache file or from the catalog endpoint and reports the
 * result through RefreshCatalogEvent. onEventAsync stores the event's cachePath in a field that
 * the helpers then read. A no-argument RefreshCatalogEvent signals failure. A network success
 * replaces the cache file, then posts the resourceId, path and body. A cache hit posts a true flag
 * with the path, resourceId and text.
 */
package com.belderix.iyd.iydaction.reader;

import android.content.Context;
import android.text.TextUtils;

import com.belderix.iydcore.event.reader.RefreshCatalogEvent;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.net.NetworkUtils;
import com.belderix.iydtools.net.NetConfig;
import com.belderix.iydtools.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class RefreshCatalogAction extends BaseAction {

    /**
     * Overwritten on every valid RefreshCatalogEvent; writeCacheFile, getNetCatalogData and
     * getCacheCatalogData read it instead of taking the path as an argument.
     */
    private String cachePath;

    public RefreshCatalogAction(Context iydApp) {
        super(iydApp);
    }

    public void onEventAsync(RefreshCatalogEvent event) {
        if (!event.isValid()) return;

        cachePath = event.cachePath;
        // An empty path gives the helpers nowhere to read or write, so failure is reported at
        // once.
        if (TextUtils.isEmpty(cachePath)) {
            mEventBus.post(new RefreshCatalogEvent());
            return;
        }
        // Note that when fromCache is false and there is no network, a failure event is posted.
        if (event.fromCache) {
            getCacheCatalogData(event.resourceId);
        } else if (NetworkUtils.isNetworkAvailable(mIydApp)) {
            getNetCatalogData(event.resourceId);
        } else {
            mEventBus.post(new RefreshCatalogEvent());
        }
    }

    private boolean writeCacheFile(String catalogStr) {
        if (!TextUtils.isEmpty(cachePath)) {
            return FileUtils.writeBytes(catalogStr.getBytes(), cachePath, false);
        }
        return false;
    }

    private void getNetCatalogData(final String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            mEventBus.post(new RefreshCatalogEvent());
            return;
        }
        // The key names this request to the HTTP client; for resourceId 88 it is GET_CHAPTER_88,
        // and while that key is still in flight a second call posts failure instead of sending
        // again.
        final String cacheKey = "GET_CHAPTER_" + resourceId;
        final File cacheFile = new File(cachePath);
        String parentPath = cacheFile.getParent();
        FileUtils.makeDirs(parentPath);
        final String tmpCachePath = parentPath + File.separator + "tmp";
        final File tmpCacheFile = new File(tmpCachePath);
        Map<String, String> params = new HashMap<String, String>();
        params.put("resourceId", resourceId);
        if (NetworkUtils.isNetworkAvailable(mIydApp) && !mIydApp.getHttpClient().isRequesting(cacheKey)) {
            mIydApp.getHttpClient().post(NetConfig.catalogUrl, RefreshCatalogEvent.class, cacheKey, params, new NetCallback() {
                @Override
                public void onFailure(int responseCode, String errorMsg, Throwable throwable) {
                    mEventBus.post(new RefreshCatalogEvent());
                }

                @Override
                public void onSuccess(int responseCode, Response headers, String object) {
                    // A null body counts as failure, and the cache file is left untouched.
                    if (object == null) {
                        mEventBus.post(new RefreshCatalogEvent());
                    } else {
                        // Write to a temporary file first, then replace the cached catalog
                        if (FileUtils.writeBytes(object.getBytes(), tmpCachePath, false)) {
                            // The old cache is deleted only after the temporary write succeeds, so
                            // a failed write keeps the previous catalog.
                            if (cacheFile.exists()) {
                                cacheFile.delete();
                            }
                            tmpCacheFile.renameTo(cacheFile);
                            mEventBus.post(new RefreshCatalogEvent(resourceId, cachePath, object));
                        } else {
                            mEventBus.post(new RefreshCatalogEvent());
                        }
                    }
                }
            });
        } else {
            mEventBus.post(new RefreshCatalogEvent());
        }
    }

    private void getCacheCatalogData(String resourceId) {
        File file = new File(cachePath);
        if (file.exists()) {
            String text = null;
            try {
                // Apache Commons IO reads the whole file into memory; an IOException or
                // OutOfMemoryError leaves text null.
                text = org.apache.commons.io.FileUtils.readFileToString(file);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            // A missing, unreadable or empty cache file posts no event at all, whereas the network
            // path posts a failure event.
            if (!TextUtils.isEmpty(text)) {
                mEventBus.post(new RefreshCatalogEvent(true, cachePath, resourceId, text));
            }
        }
    }
}
