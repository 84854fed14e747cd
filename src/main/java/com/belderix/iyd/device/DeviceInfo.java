package com.belderix.iyd.device;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.belderix.iydtools.utils.ChannelUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * What the app reports about the device it runs on, as JSON.
 */
public class DeviceInfo {

    public static String getDeviceInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        JSONObject json = new JSONObject();
        // JSONObject.put throws only on non-finite numbers, so every key is normally present. The
        // result is valid JSON even if a put fails.
        try {
            json.put("brand", Build.BRAND);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("model", Build.MODEL);
            json.put("sdk", Build.VERSION.SDK_INT);
            json.put("release", Build.VERSION.RELEASE);
            // Pixel size of the display as it is now, so width and height swap with orientation.
            json.put("width", dm.widthPixels);
            json.put("height", dm.heightPixels);
            json.put("density", dm.densityDpi);
            // Locale.toString form, such as "en_US".
            json.put("locale", Locale.getDefault().toString());
            json.put("packageName", context.getPackageName());
            json.put("versionName", ChannelUtils.getVersionName(context));
            json.put("versionCode", ChannelUtils.getVersionCode(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
