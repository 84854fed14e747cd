package com.belderix.iydtools.utils;

import android.content.Context;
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
        params.put("userId", PrefUtils.getString(SPKey.USER_ID, ""));
        params.put("clientVersion", ChannelUtils.getVersionName(context));
        params.put("build", String.valueOf(ChannelUtils.getVersionCode(context)));
        params.put("channel", IydLog.getChannel());
        params.put("model", Build.MODEL);
        params.put("os", String.valueOf(Build.VERSION.SDK_INT));
        return params;
    }
}
