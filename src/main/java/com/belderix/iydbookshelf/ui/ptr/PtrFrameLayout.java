package com.belderix.iydbookshelf.ui.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belderix.iydbookshelf.ui.BookShelfContentLayout;

/**
 * Pull-to-refresh frame: its first child is the header, shown above the content (the second
 * child) when pulled down, or at once by autoRefresh.
 */
public class PtrFrameLayout extends LinearLayout {

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical orientation keeps child 0, the header, above child 1, the content.
        setOrientation(VERTICAL);
    }

    /** Pulls the header into view, as a pull by the user would, when the content lets it. */
    public void autoRefresh(boolean atOnce) {
        View header = getChildAt(0);
        View content = getChildAt(1);
        // Only a BookShelfContentLayout can block this. Any other content, or none, lets it
        // through.
        if (content instanceof BookShelfContentLayout && !((BookShelfContentLayout) content).canDoRefresh) {
            return;
        }
        // This only ever shows the header; nothing here hides it again.
        if (header != null && header.getVisibility() != VISIBLE) {
            header.setVisibility(VISIBLE);
        }
    }
}
