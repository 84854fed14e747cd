package com.belderix.iydbookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The shelf's header above the books: the ad area. Tells its listener when it comes into view and
 * when it leaves.
 */
public class BookShelfAdTopLayout extends FrameLayout {

    public interface OnHeaderViewListener {
        void onHeaderVisibilityChanged(boolean visible);
    }

    private OnHeaderViewListener listener;

    public BookShelfAdTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnHeaderViewListener(OnHeaderViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // onVisibilityChanged also fires when an ancestor changes. Checking changedView == this
        // reports only the header's own changes. INVISIBLE and GONE both count as not visible.
        if (listener != null && changedView == this) {
            listener.onHeaderVisibilityChanged(visibility == VISIBLE);
        }
    }
}
