package com.belderix.iydtools.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Page-view tracking: which page is on screen, and the pages seen in this session.
 */
public class PageTracker {

    private static String channel;
    private static boolean logEnabled;
    private static boolean activityDurationTrack = true;
    private static long sessionContinueMillis = 30000L;
    private static String currentPage;
    private static long pageStart;
    private static final List<String> pages = new ArrayList<String>();

    public static void init(Context context, String channelId) {
        channel = channelId;
    }

    public static void setChannel(Context context, String channelId) {
        channel = channelId;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void openActivityDurationTrack(boolean track) {
        activityDurationTrack = track;
    }

    public static void setSessionContinueMillis(long millis) {
        sessionContinueMillis = millis;
    }

    public static void onResume(Activity activity) {
        if (activityDurationTrack) {
            onPageStart(activity.getClass().getSimpleName());
        }
    }

    public static void onPause(Activity activity) {
        if (activityDurationTrack) {
            onPageEnd();
        }
    }

    public static void onPageStart(String page) {
        currentPage = page;
        pageStart = System.currentTimeMillis();
        trackPage(page);
    }

    public static void onPageEnd() {
        if (currentPage != null && logEnabled) {
            IydLog.i("PageTracker", currentPage + " " + (System.currentTimeMillis() - pageStart) + "ms");
        }
        currentPage = null;
    }

    public static void trackPage(String page) {
        synchronized (pages) {
            pages.add(page);
        }
    }

    public static String getCurrentPage() {
        return currentPage;
    }
}
