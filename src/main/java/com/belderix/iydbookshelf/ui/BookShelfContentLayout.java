package com.belderix.iydbookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The shelf's books under the header. Pulling it down shows the header only while it may refresh
 * (while there is a header ad).
 */
public class BookShelfContentLayout extends FrameLayout {

    /**
     * PtrFrameLayout.autoRefresh reads this field. It starts false, so until it is set true the
     * header is never pulled into view.
     */
    public boolean canDoRefresh;

    public BookShelfContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanDoRefresh(boolean canDoRefresh) {
        this.canDoRefresh = canDoRefresh;
    }
}
