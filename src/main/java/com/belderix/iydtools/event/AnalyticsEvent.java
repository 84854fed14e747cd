package com.belderix.iydtools.event;

import android.text.TextUtils;

/**
 * One statistics record: category, action and label say what happened, pageName where.
 */
public class AnalyticsEvent {

    public String category;
    public String action;
    public String label;
    public String pageName;
    public String value;
    public String baseOn;
    public String bookId;
    public String chapterId;
    public Object view;
    public Object extraData;
    public String ref;
    public String id;
    /**
     * Both flags default to false; no constructor sets them.
     */
    public boolean useCurrentRef;
    public boolean flag;

    public AnalyticsEvent(String category, String action, String label, String pageName) {
        this.category = category;
        this.action = action;
        this.label = label;
        this.pageName = pageName;
    }

    public AnalyticsEvent(String category, String action, String label, String pageName, String value) {
        this(category, action, label, pageName);
        this.value = value;
    }

    public AnalyticsEvent(String category, String action, String label, String pageName, String value,
                          Object extraData, String ref) {
        this(category, action, label, pageName, value);
        this.extraData = extraData;
        this.ref = ref;
    }

    /**
     * Unlike the form taking ref, this one leaves ref null.
     */
    public AnalyticsEvent(String category, String action, String label, String pageName, String value,
                          String baseOn, String bookId, String chapterId, Object view, Object extraData) {
        this(category, action, label, pageName, value);
        this.baseOn = baseOn;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.view = view;
        this.extraData = extraData;
    }

    /**
     * Stored in id, a field of another name.
     */
    public void setKey(String key) {
        this.id = key;
    }

    /**
     * Stored in view, overwriting whatever a constructor put there.
     */
    public void setJson(Object json) {
        this.view = json;
    }

    /**
     * Replaces extraData, which may have held a non-String object.
     */
    public void setExtra(String extra) {
        this.extraData = extra;
    }

    /**
     * label, pageName and the other fields may be null or empty.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(category) && !TextUtils.isEmpty(action);
    }

    @Override
    public String toString() {
        // Null parts print as null.
        return category + "/" + action + "/" + label + "@" + pageName;
    }
}
