package com.belderix.iydcore.webview;

import android.content.Context;

import com.belderix.iydtools.net.NetConfig;
import com.belderix.iydtools.utils.CommonParams;

/**
 * Makes the URLs the app's pages are opened with: on the app's server, with the common
 * parameters.
 */
public class WebUrlHelper {

    /** A path is taken on the app's server; the common parameters are added. */
    public static String buildUrl(String url, Context context) {
        // Anything without "://" is a path, e.g. "book/1" becomes serverHost + "/book/1"; a
        // leading "/" is not doubled.
        if (!url.contains("://")) {
            url = NetConfig.serverHost + (url.startsWith("/") ? "" : "/") + url;
        }
        return addCommonParams(url, context);
    }

    /** The app's own pages get the common parameters; other sites' pages stay as they are. */
    public static String addCommonParams(String url, Context context) {
        if (!NetConfig.isInternalUrl(url)) {
            return url;
        }
        // "?" starts a query and "&" joins one already there, e.g. "a?x=1" gets "&" and the
        // parameters.
        return url + (url.contains("?") ? "&" : "?") + CommonParams.getParams(context, "");
    }
}
