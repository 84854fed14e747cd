package com.belderix.iydtools.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.net.NetConfig;
import com.belderix.iydtools.utils.IydLog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The apps the user installed on the device (not the system's), reported to the app's server.
 */
public class UserAppManager {

    private final IydBaseApplication app;

    public UserAppManager(IydBaseApplication app) {
        this.app = app;
    }

    /**
     * Posts every listed app as one JSON array in the form field apps. A JSONException is thrown
     * before anything is sent. With no apps, an empty array is still posted.
     */
    public void uploadAllUserApp() throws JSONException {
        PackageManager pm = app.getPackageManager();
        JSONArray apps = new JSONArray();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            // Updated system apps keep FLAG_SYSTEM, so they are left out as well.
            if (info.applicationInfo == null || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            JSONObject json = new JSONObject();
            json.put("packageName", info.packageName);
            json.put("name", String.valueOf(info.applicationInfo.loadLabel(pm)));
            // With a null versionName, org.json drops the key rather than storing null.
            json.put("versionName", info.versionName);
            apps.put(json);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("apps", apps.toString());
        // Both outcomes are only logged; nothing is retried.
        app.getHttpClient().post(NetConfig.USER_APP_URL, UserAppManager.class, "uploadAllUserApp", params, new NetCallback() {
            @Override
            public void onSuccess(int statusCode, Response response, String body) {
                IydLog.i("UserAppManager", "uploaded " + body);
            }

            @Override
            public void onFailure(int statusCode, String message, Throwable throwable) {
                IydLog.i("UserAppManager", "upload failed " + statusCode);
            }
        });
    }
}
