package com.belderix.iydtools.control.AutoViewPage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * A ViewPager that turns its pages by itself every showTime ms once started, towards its
 * direction, wrapping at the ends. While scrolling is off it takes no swipes.
 */
public class AutoPlayViewPager extends ViewPager {

    public enum Direction {
        LEFT, RIGHT
    }

    private int showTime = 3000;
    private Direction direction = Direction.LEFT;
    private boolean scroll = true;
    private ViewGroup parent;

    private final Runnable player = new Runnable() {
        @Override
        public void run() {
            // Fewer than two pages gives nothing to turn, but the task still reposts, so pages
            // added later start turning.
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 1) {
                // LEFT moves to the next item, RIGHT to the previous one.
                int step = direction == Direction.LEFT ? 1 : -1;
                // Adding count keeps the index non-negative. With 5 pages, RIGHT from item 0 gives
                // (0 - 1 + 5) % 5 = 4.
                setCurrentItem((getCurrentItem() + step + count) % count, true);
            }
            postDelayed(this, showTime);
        }
    };

    public AutoPlayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    /** The scrolling view around this pager, kept from taking its sideways swipes. */
    public void setParent(ViewGroup parent) {
        this.parent = parent;
    }

    public void start() {
        // Removed first so that repeated calls never run two timers at once.
        removeCallbacks(player);
        postDelayed(player, showTime);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer; after reattaching, start must be called again.
        removeCallbacks(player);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling off, neither this nor onTouchEvent takes the touch, so it goes on to the
        // pages or the parent.
        if (!scroll) {
            return false;
        }
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scroll && super.onTouchEvent(ev);
    }
}
