package com.belderix.iydcore.event.ad;

import java.util.List;

/** Reports an ad action: each of urls is called. */
public class AdStatisticsEvent {

    public Class<?> activityClass;
    public List<String> urls;
    public String action;
    public String label;
    public String value;
    /**
     * The constructor leaves this null; only setConnectType sets it.
     */
    public String connectType;

    public AdStatisticsEvent(Class<?> activityClass, List<String> urls, String action, String label, String value) {
        this.activityClass = activityClass;
        // The caller's list is kept as given, not copied.
        this.urls = urls;
        this.action = action;
        this.label = label;
        this.value = value;
    }

    public void setConnectType(String connectType) {
        this.connectType = connectType;
    }
}
