package com.belderix.iydtools.utils;

import android.util.Log;

/**
 * The app's log and its build switches, set once at start by the application.
 */
public class IydLog {

    private static boolean logEnabled;
    private static boolean saveLog;
    private static boolean showDebugInfo;
    private static String productName = "";
    private static boolean buglyDebug;
    private static boolean appInnerTest;
    private static boolean testEnvironment;
    private static boolean performanceRecorder;
    private static boolean specialChannel;
    private static boolean debugWebview;
    private static boolean debugWebviewJs;
    private static boolean debugIpPort;
    private static String baiduAppId;
    private static String baiduAppKey;
    private static String baiduSecretKey;

    public static void i(String tag, String msg) {
        if (logEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (logEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (logEnabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        d("IydLog", msg);
    }

    public static void e(String msg) {
        e("IydLog", msg);
    }

    public static void logException(Throwable e) {
        Log.e("IydLog", String.valueOf(e), e);
    }

    public static String getChannel() {
        return ChannelUtils.getChannelId();
    }

    public static String getChannelName() {
        return ChannelUtils.getChannelId();
    }

    public static String getProductName() {
        return productName;
    }

    /** The build's flavor, which is its product name. */
    public static String getAppFlavor() {
        return productName;
    }

    public static boolean isTestEnvironment() {
        return testEnvironment;
    }

    public static void logChannelInit() {
        i("Channel", "init " + ChannelUtils.getChannelId() + " " + ChannelUtils.getChannelNum()
                + " " + productName);
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setSaveLog(boolean save) {
        saveLog = save;
    }

    public static void setShowDebugInfo(boolean show) {
        showDebugInfo = show;
    }

    public static void setProductName(String name) {
        productName = name;
    }

    public static void setBuglyDebug(boolean debug) {
        buglyDebug = debug;
    }

    public static void setAppInnerTest(boolean innerTest) {
        appInnerTest = innerTest;
    }

    public static void setTestEnvironment(boolean test) {
        testEnvironment = test;
    }

    public static void setPerformanceRecorder(boolean recorder) {
        performanceRecorder = recorder;
    }

    public static void setSpecialChannel(boolean special) {
        specialChannel = special;
    }

    public static void setDebugWebview(boolean debug) {
        debugWebview = debug;
    }

    public static void setDebugWebviewJs(boolean debug) {
        debugWebviewJs = debug;
    }

    public static void setDebugIpPort(boolean debug) {
        debugIpPort = debug;
    }

    public static void setBaiduAppId(String id) {
        baiduAppId = id;
    }

    public static void setBaiduAppKey(String key) {
        baiduAppKey = key;
    }

    public static void setBaiduSecretKey(String key) {
        baiduSecretKey = key;
    }

    /** Whether logging is on. */
    public static boolean on() {
        return logEnabled;
    }

    public static void i(String msg) {
        i("IydLog", msg);
    }

    /** A debug build: the application marks its inner-test builds. */
    public static boolean isDebug() {
        return appInnerTest;
    }

    /**
     * Whether a page's book details open through OpenBookInfoEvent rather than the page's own
     * URL: a build switch that the application's start does not turn on.
     */
    public static boolean useNativeBookInfo() {
        return false;
    }

    /** Starts logging afresh where log saving is on; a no-op otherwise. */
    public static void init() {
        if (saveLog) {
            Log.i("IydLog", "log init " + productName);
        }
    }

    public static void trace(String msg) {
        i("trace", msg);
    }

    public static void logWarning(String msg) {
        Log.w("IydLog", String.valueOf(msg));
    }
}
