package com.belderix.iydtools.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters every report to the app's servers carries: who, which build, which device.
 */
public class CommonParams {

    public static Map<String, String> getCommonParams(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        // Empty when no user id is stored.
        params.put("userId", PrefUtils.getString(SPKey.USER_ID, ""));
        params.put("clientVersion", ChannelUtils.getVersionName(context));
        params.put("build", String.valueOf(ChannelUtils.getVersionCode(context)));
        // IydLog's channel, the one the ChannelUtils checks use, not ChannelUtils.getChannel.
        params.put("channel", IydLog.getChannel());
        params.put("model", Build.MODEL);
        params.put("os", String.valueOf(Build.VERSION.SDK_INT));
        return params;
    }

    /** The common parameters as a query string, with ref when there is one. */
    public static String getParams(Context context, String ref) {
        StringBuilder query = new StringBuilder();
        // HashMap order, so the parameter order in the query is not fixed. There is no leading
        // '?'.
        for (Map.Entry<String, String> param : getCommonParams(context).entrySet()) {
            // Only values are encoded; the keys are plain names.
            query.append(query.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(Uri.encode(param.getValue()));
        }
        if (ref != null && ref.length() > 0) {
            query.append("&ref=").append(Uri.encode(ref));
        }
        return query.toString();
    }

    /** url with key=value added to its query; an empty value adds nothing. */
    public static String appendParam(String url, String value, String key) {
        if (value == null || value.length() == 0) {
            return url;
        }
        // The value comes before the key. For example, ("a?x=1", "b c", "k") gives
        // "a?x=1&k=b%20c".
        return url + (url.contains("?") ? "&" : "?") + key + "=" + Uri.encode(value);
    }
}
