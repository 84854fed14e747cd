package com.belderix.iydcore.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A strip of thumbnails: the adapter's views are put in the row this view holds (its first
 * child); tapping one makes it the current image and reports the tap.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public interface OnCurrentImageChangeListener {
        void onCurrentImageChange(int position, View view);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnCurrentImageChangeListener currentImageChangeListener;
    private OnItemClickListener onItemClickListener;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setThumbnailAdapter(ThumbnailAdapter adapter) {
        // The layout must give this view a LinearLayout as its one child, or the cast or the null
        // row fails.
        LinearLayout row = (LinearLayout) getChildAt(0);
        // Old thumbnails are cleared, so setting an adapter again replaces rather than appends.
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied to a final local so each click reports its own index.
            final int position = i;
            // A fresh view per item with no recycling, since every item stays in the row.
            View view = adapter.getView(i, null, row);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both listeners are read at click time, so they may be set after the adapter.
                    if (currentImageChangeListener != null) {
                        currentImageChangeListener.onCurrentImageChange(position, v);
                    }
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
            row.addView(view);
        }
    }

    public void setCurrentImageChangeListener(OnCurrentImageChangeListener listener) {
        currentImageChangeListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }
}
