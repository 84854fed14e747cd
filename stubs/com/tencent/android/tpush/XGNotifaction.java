// Stand-in for the Tencent XG push SDK (not served): one arrived push message.
package com.tencent.android.tpush;

public class XGNotifaction {

    private final String title;
    private final String content;
    private boolean shown;

    public XGNotifaction(String title, String content) {
        this.title = title;
        this.content = content;
    }

    /** Lets the message show as a notification. */
    public void doNotify() {
        // Only the flag is set and nothing is posted, unlike the XG SDK, where this shows the
        // notification.
        shown = true;
    }

    @Override
    public String toString() {
        return title + ": " + content;
    }
}
