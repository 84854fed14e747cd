/*
 * Collects analytics events into the application's pending-statistics list and uploads them in
 * batches. Each valid AnalyticsEvent first passes a rate limiter and becomes a JSON object. It is
 * dropped if its MD5 matches one of the last five accepted, and otherwise appended to the pending
 * list. Once that list exceeds the app's batch size and the network is up, postNet sends one
 * batch, preferring a spilled file over the live list. A ClearCacheEvent spills the pending list
 * to a timestamped file plus a matching common-parameters file. All counters and the hash list are
 * static, so every instance shares them.
 */
package com.belderix.iyd.iydaction.iydstatistics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.Urls;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.event.AnalyticsEvent;
import com.belderix.iydtools.event.ClearCacheEvent;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.net.NetworkUtils;
import com.belderix.iydtools.utils.ActionLogger;
import com.belderix.iydtools.utils.CommonParams;
import com.belderix.iydtools.utils.FileUtils;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.Md5Utils;
import com.belderix.iydtools.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticAction extends BaseAction {

    /**
     * Number of most recent event hashes kept for duplicate detection.
     */
    private final static int STATIS_LIST_SIZE = 5;

    /**
     * MD5 strings of the latest accepted events, oldest first.
     */
    private static List<String> statisList = new ArrayList<>();

    /**
     * Counts events in the current one-second window; it keeps growing during a pause and is
     * logged once that window has passed.
     */
    private static int mIntervalCount;

    private static final String TAG = "StatisticAction";

    public static final int STATISTIC_TIME_INTERVAL = 1000;

    public static final int STATISTIC_COUNT_MAX = 30;

    private static boolean mIsStopSend;

    /**
     * Makes the pause warning log only once per pause.
     */
    private static boolean mIsSendIntervalCount;

    public static final int STATISTIC_STOP_SEND_TIME = 10 * 1000;

    /**
     * Events counted in the window that starts at mStartTime; 0 means no window is open.
     */
    private static int mCount;

    private static long mStartTime;

    private static long mInteravlStartTime;

    private static long mStopTime;

    public StatisticAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(ClearCacheEvent event) {
        if (!event.isValid())
            return;
        if (mIydApp.getPendingStatistics().size() == 0) {
            return;
        }
        // Spill files live in a directory named after this class, which postNet reads from the
        // same path.
        String filePath = PathUtils.getBasePath() + StatisticAction.class.getSimpleName() + File.separator;
        FileUtils.mkdirs(filePath);
        // The millisecond timestamp names both files, so postNet finds the common file by
        // appending "common" to the data file's name.
        String fileName = System.currentTimeMillis() + "";
        File file = new File(filePath + fileName);

        String nameCommon = PathUtils.getBasePath() + "StatisticCommon" + File.separator + fileName + "common";
        File fileCommon = new File(nameCommon);

        List<JSONObject> pendingStatistics = mIydApp.getPendingStatistics();

        if (pendingStatistics == null || pendingStatistics.size() == 0) {
            return;
        }

        // List.toString on JSON objects gives JSON array text such as [{...},{...}], which postNet
        // parses back as a JSONArray.
        String listString = pendingStatistics.toString();
        try {
            FileUtils.writeBytes(listString.getBytes("UTF-8"), file.getAbsolutePath(), false);

            // Common parameters are captured at spill time, and empty values are left out.
            Map<String, String> commonParams = CommonParams.getCommonParams(mIydApp);
            JSONObject json = new JSONObject();

            for (Map.Entry<String, String> entry : commonParams.entrySet()) {
                try {
                    if (!TextUtils.isEmpty(entry.getValue())) {
                        json.put(entry.getKey(), entry.getValue());
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            FileUtils.writeString(json.toString(), fileCommon.getAbsolutePath());
            // The list is cleared only after both writes succeed; on an exception the events stay
            // pending.
            mIydApp.getPendingStatistics().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // More than STATISTIC_COUNT_MAX events within STATISTIC_TIME_INTERVAL pause sending for STATISTIC_STOP_SEND_TIME.
    private boolean isPermissionSend(AnalyticsEvent analyticsEvent) {
        // Example: the first call opens a window with mCount 1. Each call within 1000 ms of
        // mStartTime adds one, and the 31st such call makes mCount 31, starts a 10-second pause
        // and resets mCount to 0. During the pause every call returns false. After it, the next
        // call sees mCount 0, so its time difference is 0 and a fresh window opens.
        long currentTime = System.currentTimeMillis();
        if (mIsStopSend) {
            if (currentTime - mStopTime < STATISTIC_STOP_SEND_TIME) {
                // During a pause, calls within one second of the window start keep adding to
                // mIntervalCount; the first call past that second logs the total once.
                if (currentTime - mInteravlStartTime <= STATISTIC_TIME_INTERVAL) {
                    mIntervalCount++;
                } else if (!mIsSendIntervalCount) {
                    Log.e(TAG, "mIntervalCount StatisticEvent =" + analyticsEvent);
                    Log.e(TAG, "mIntervalCount=" + mIntervalCount);
                    IydLog.logWarning("单位时间内发送统计数");
                    mIsSendIntervalCount = true;
                }
                IydLog.e(TAG, "isPermissionSend  111111");
                return false;
            }
        }

        if (currentTime - ((mCount == 0) ? currentTime : mStartTime) <= STATISTIC_TIME_INTERVAL) {
            mCount++;
        } else {
            // A call more than 1000 ms after the window start restarts counting at 1, which also
            // resets both start times below.
            mCount = 1;
        }
        if (mCount == 1) {
            mStartTime = currentTime;
            mInteravlStartTime = currentTime;
        }
        // Copied before the limit check, so when a pause starts mIntervalCount holds 31 and counts
        // on from there.
        mIntervalCount = mCount;

        if (mCount > STATISTIC_COUNT_MAX) {
            Log.i(TAG, "isPermissionSend  222222");
            String userId = PrefUtils.getString(SPKey.USER_ID, "");
            Log.i(TAG, "User=" + userId + " " + analyticsEvent.toString());
            IydLog.logWarning("大量发送统计");
            mIsStopSend = true;
            mStopTime = currentTime;
            mCount = 0;
            mStartTime = currentTime;
            mIsSendIntervalCount = false;
            return false;
        } else {
            IydLog.i(TAG, "isPermissionSend  3333");
            // Any permitted call clears the pause flag; this is how a pause ends after
            // STATISTIC_STOP_SEND_TIME.
            mIsStopSend = false;
            return true;
        }
    }

    public void onEventBackgroundThread(AnalyticsEvent event) {

        if (!event.isValid())
            return;

        // check returns true for an event missing category, action or label, so true means reject.
        if (check(event)) {
            IydLog.i(TAG, "StatisticEvent 参数非法:" + event.toString());
            return;
        }

        // Rate-limited events are discarded entirely, not queued.
        if (!isPermissionSend(event)) {
            return;
        }
        // Seconds, not milliseconds: the same event repeated within one second hashes the same and
        // is dropped below as a duplicate, while a repeat in the next second is kept.
        long time = System.currentTimeMillis() / 1000;
        JSONObject json = new JSONObject();
        try {
            json.put("category", event.category);
            json.put("action", event.action);

            // Precedence: the event's own ref, then the app's current ref if useCurrentRef is set,
            // otherwise the app's default ref.
            if (!TextUtils.isEmpty(event.ref))
                json.put("ref", event.ref);
            else if (event.useCurrentRef)
                json.put("ref", mIydApp.getCurrentRef());
            else
                json.put("ref", mIydApp.getRef());

            json.put("timestamp", time);
            json.put("label", event.label);
            json.put("value", event.value);
            json.put("baseon", event.baseOn);
            json.put("resourceId", event.bookId);
            json.put("chapterId", event.chapterId);
            if (event.view != null)
                json.put("view", event.view);
            if (event.extraData != null)
                json.put("extraData", event.extraData);
            if (event.id != null)
                json.put("id", event.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A JSONException above is only printed; the object built so far is still hashed and
        // queued.
        String md5Event = Md5Utils.md5OfString(json.toString());

        if (statisList.contains(md5Event)) {
            ActionLogger.log(mIydApp, "statistics_duplicate");
            return;
        }

        statisList.add(md5Event);

        int size = statisList.size();
        // Trims from the front so only the newest five remain; e.g. size 6 removes one entry, the
        // oldest.
        for (int i = 0; i < size - STATIS_LIST_SIZE; i++) {
            statisList.remove(0);
        }

        mIydApp.getPendingStatistics().add(json);

        IydLog.i(TAG, json.toString());

        if (!TextUtils.isEmpty(event.pageName))
            mIydApp.setPageName(event.pageName);

        // Upload needs a network, a pending list strictly larger than the batch size, and the
        // IYD_STATISTIC switch not turned off.
        if (NetworkUtils.isNetworkAvailable(mIydApp) && mIydApp.getPendingStatistics().size() > mIydApp.getStatisticBatchSize() && !mIydApp.getHttpClient().isSwitchOff("IYD_STATISTIC")) {
            postNet();
        }
    }

    private void postNet() {

        String filePath = PathUtils.getBasePath() +
                StatisticAction.class.getSimpleName() + File.separator;
        File filter = new File(filePath);
        boolean isDirectory = filter.isDirectory();
        boolean isFile = false;
        File[] files;
        File file = null;
        File fileCommon = null;
        String commonString = null;
        String fileString = null;

        if (isDirectory) {
            files = filter.listFiles();
            if (files != null && files.length > 0) {
                // Only one spilled file is sent per call: the first one listFiles returns, whose
                // order is not defined.
                file = files[0];
                try {
                    String readText = org.apache.commons.io.FileUtils.readFileToString(file, "UTF-8");
                    // Parsing checks the file is a JSON array; an unreadable or malformed file is
                    // deleted with its common file, and the live pending list is sent instead.
                    JSONArray listJson = new JSONArray(readText);
                    fileString = listJson.toString();
                    String name = file.getName();
                    String nameCommon = PathUtils.getBasePath() + "StatisticCommon" + File.separator + name + "common";
                    fileCommon = new File(nameCommon);
                    commonString = FileUtils.readString(nameCommon);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    if (fileCommon != null && fileCommon.exists()) {
                        fileCommon.delete();
                    }
                    commonString = null;
                    fileString = null;
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    if (fileCommon != null && fileCommon.exists()) {
                        fileCommon.delete();
                    }
                    commonString = null;
                    fileString = null;
                }
            }
        }
        JSONObject json;
        List<JSONObject> listList = new ArrayList<>();
        byte[] entityu = null;
        try {
            json = new JSONObject();
            if (!TextUtils.isEmpty(commonString)) {
                json = new JSONObject(commonString);
            }
            // If the stored common parameters lack clientVersion or have it empty, the current
            // common parameters are written over them.
            boolean has = json.has("clientVersion");
            String clientVersion = json.optString("clientVersion");

            boolean isNull = has && TextUtils.isEmpty(clientVersion);
            if (!has || isNull) {
                Map<String, String> commonParams = CommonParams.getCommonParams(mIydApp);
                for (Map.Entry<String, String> entry : commonParams.entrySet()) {
                    try {
                        if (!TextUtils.isEmpty(entry.getValue())) {
                            json.put(entry.getKey(), entry.getValue());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Spilled data takes priority, so while spilled files exist the live pending list
            // waits for a later call.
            if (!TextUtils.isEmpty(fileString)) {
                isFile = true;
                listList.clear();
                json.put("data", fileString);
            } else {
                isFile = false;
                // A copy of the list at send time, so onSuccess removes exactly these objects and
                // events added meanwhile stay pending.
                listList = new ArrayList<>();
                List<JSONObject> list = mIydApp.getPendingStatistics();
                listList.addAll(list);
                // In both branches "data" holds the events as one JSON array string, not as a
                // nested array.
                json.put("data", list.toString());
            }
            try {
                entityu = json.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the body deletes the file pair, if one was read, and
            // returns without sending.
            if (file != null && file.exists()) {
                file.delete();
            }
            if (fileCommon != null && fileCommon.exists()) {
                fileCommon.delete();
            }
            return;
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Encoding", "gzip");

        final boolean finalIsFile = isFile;
        final File finalFile = file;
        final File finalFileCommon = fileCommon;

        final List<JSONObject> finalListList = listList;
        mIydApp.getHttpClient().post(Urls.STATISTIC_URL, StatisticAction.class,
                "IYD_STATISTIC", entityu, "application/json; charset=UTF-8", headers,
                new NetCallback() {
                    @Override
                    public void onFailure(int statusCode, String s, Throwable throwable) {
                        // Nothing is removed on failure, so the file or the pending events are
                        // picked up again by a later postNet call.
                        IydLog.i(TAG, "onFailure s : " + s);
                    }

                    @Override
                    public void onSuccess(int statusCode, Response response, String s) {
                        IydLog.i(TAG, "onSuccess s : " + s);
                        if (finalIsFile && finalFile != null && finalFile.isFile()) {
                            org.apache.commons.io.FileUtils.deleteQuietly(finalFile);
                            org.apache.commons.io.FileUtils.deleteQuietly(finalFileCommon);
                        } else {
                            // removeAll compares with equals, which JSONObject inherits from
                            // Object, so only the very instances that were sent are removed.
                            mIydApp.getPendingStatistics().removeAll(finalListList);
                        }
                    }
                });
    }

    private boolean check(AnalyticsEvent event) {
        return TextUtils.isEmpty(event.category) || TextUtils.isEmpty(event.action)
                || TextUtils.isEmpty(event.label);
    }
}
