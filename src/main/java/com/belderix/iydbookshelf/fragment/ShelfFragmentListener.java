/*
 * Declares callbacks for refresh availability, loading state and view visibility changes.
 */
package com.belderix.iydbookshelf.fragment;

import android.view.View;

public interface ShelfFragmentListener {
    void onRefreshEnabledChanged(boolean enabled);

    void onLoadStateChanged(boolean loading);

    void onViewVisibilityChanged(View view, boolean show);
}
