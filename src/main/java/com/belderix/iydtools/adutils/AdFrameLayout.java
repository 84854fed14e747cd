/*
 * Wraps ad content in a FrameLayout that reports a tap to a listener at most once every three
 * seconds, and never consumes the touch itself. The throttle time is static, so all instances
 * share it.
 */
package com.belderix.iydtools.adutils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class AdFrameLayout extends FrameLayout {

    private TouchListener listener;

    /**
     * Time of the last reported tap, in milliseconds. It is shared by all instances. For example,
     * if a report fired at 10000, a finger-up at 12500 is ignored (a gap of 2500) and one at 13001
     * is reported.
     */
    private static long lastTouchTime = 0;

    public AdFrameLayout(Context context) {
        super(context);

    }

    public AdFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public AdFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            long now = System.currentTimeMillis();
            if ((now - lastTouchTime) > 3000) {
                // The stamp moves only when a listener is set, so taps made with no listener never
                // start the three-second window.
                if (listener != null) {
                    lastTouchTime = now;
                    listener.onAdTouched();
                }
            }
        }
        // The event always goes on to the children, whether or not a report fired.
        return super.dispatchTouchEvent(ev);
    }

    public void setListener(TouchListener listener) {
        this.listener = listener;
    }

    public interface TouchListener {

        void onAdTouched();
    }
}
