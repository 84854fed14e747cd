package com.velvinor.amusement.manager;

import android.content.pm.PackageManager;
import android.support.v4.util.Pair;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.amusement.AmusementRecord;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;
import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.net.NetConfig;
import com.velvinor.amusement.ui.AppItemInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The amusement center's app lists from the server, and its stored records.
 */
public class AmusementManager {

    private static final String APP_LIST_URL = NetConfig.HOST + "/amusement/list";

    private static AmusementManager instance;

    private final IydBaseApplication app;

    private AmusementManager(IydBaseApplication app) {
        this.app = app;
    }

    /**
     * A call with a different application replaces the instance, so it never keeps an old one.
     */
    public static synchronized AmusementManager getInstance(IydBaseApplication app) {
        if (instance == null || instance.app != app) {
            instance = new AmusementManager(app);
        }
        return instance;
    }

    /** Stored records of packages installed since are marked installed (5). */
    public void refresh() {
        IydBaseData data = ((IydVenusApp) app).getDataManager().getData(DataType.AMUSEMENT);
        PackageManager pm = app.getPackageManager();
        for (Object o : data.queryData()) {
            AmusementRecord record = (AmusementRecord) o;
            Integer state = record.getState();
            // Records already at 5 are skipped. This loop never moves a record back from 5, even
            // if its package is removed later.
            if (state != null && state == 5) {
                continue;
            }
            // Throws when the package is absent; that record keeps its state.
            try {
                pm.getPackageInfo(record.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            record.setState(5);
            // Each record that changed is stored on its own, as it is found.
            data.updateData(record);
        }
    }

    /**
     * Asks for the app lists: every type for tag 0, else the type tagName; page counts from 0.
     * The answer: flag, type_name (the types) and app_list (each type's apps).
     */
    public void requestAppList(int tag, String tagName, int page, NetCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tag", String.valueOf(tag));
        // tagName goes in only when given; tag and page are always sent as decimal strings.
        if (tagName != null) {
            params.put("tagName", tagName);
        }
        params.put("page", String.valueOf(page));
        // This argument depends on tag alone: amusement_list_3 for tag 3, whatever the page or
        // tagName.
        app.getHttpClient().sendRequest(APP_LIST_URL, AmusementManager.class, "amusement_list_" + tag, params, false, callback);
    }

    /** The apps of one type; the type and its number of apps go on tabList. */
    public static List<AppItemInfo> parseAppList(JSONArray array, String typeName, List<Pair<String, Integer>> tabList) {
        List<AppItemInfo> apps = new ArrayList<AppItemInfo>();
        // A null array gives an empty list, but its type still goes on tabList with a count of 0.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            AppItemInfo item = new AppItemInfo();
            // Missing fields become empty strings, and a missing size becomes 0 (the optString and
            // optLong defaults).
            item.appId = json.optString("appId");
            item.appName = json.optString("appName");
            item.packageName = json.optString("packageName");
            item.iconUrl = json.optString("iconUrl");
            item.version = json.optString("version");
            item.appIntro = json.optString("appIntro");
            item.downloadUrl = json.optString("downloadUrl");
            item.size = json.optLong("size");
            // Each item is given the type it was parsed under, not a category from the JSON.
            item.categoryName = typeName;
            apps.add(item);
        }
        // One entry per call, added after the loop, so tabList keeps the order of the calls.
        tabList.add(new Pair<String, Integer>(typeName, apps.size()));
        return apps;
    }
}
