package com.belderix.iydtools.control.AutoViewPage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A Scroller that turns a ViewPager's page in a set time, whatever the distance.
 */
public class AutoPlayScroller extends Scroller {

    /**
     * In milliseconds; used for every scroll, whatever the pager asks.
     */
    private int scrollDuration = 250;

    public AutoPlayScroller(Context context) {
        super(context);
    }

    public void setScrollDuration(int scrollDuration) {
        this.scrollDuration = scrollDuration;
    }

    /** Makes this the pager's scroller (ViewPager keeps it in its private mScroller). */
    public void attachTo(ViewPager viewPager) {
        try {
            // If the field cannot be found or set, the error is printed and the pager keeps its
            // own scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration the caller passes is dropped in favour of scrollDuration.
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
