package com.belderix.iydtools.control.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.belderix.iydtools.R;

/**
 * Wraps a scrolling view so that pulling it down at its top (and, in Mode.BOTH, up at its end)
 * past a threshold asks the listener to refresh. The indicator stays until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final T refreshableView;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private final int touchSlop;
    private final int threshold;
    private float downY;
    private float pullDistance;
    private boolean pulling;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Called from this constructor, before a subclass's own fields are set, so
        // createRefreshableView must not use them.
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels; at density 2 that is 120 px.
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Shows text in the indicator at the start or the end; null hides it. */
    protected abstract void showIndicator(boolean start, String text);

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.onRefreshListener2 = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        showIndicator(true, null);
        showIndicator(false, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each gesture starts unpulled, so every new pull is judged afresh.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing) {
            float dy = ev.getY() - downY;
            // A down pull needs the view at its top. An up pull also needs Mode.BOTH and the view
            // at its end.
            pulling = (dy > touchSlop && isReadyForPullStart())
                    || (dy < -touchSlop && mode == Mode.BOTH && isReadyForPullEnd());
        }
        // Returning true takes the rest of the gesture from the wrapped view.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        // Measured from the down point, so the slop already crossed counts toward the threshold.
        pullDistance = ev.getY() - downY;
        boolean start = pullDistance > 0;
        boolean far = Math.abs(pullDistance) >= threshold;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                showIndicator(start, getContext().getString(far ? R.string.pull_release_to_refresh : R.string.pull_to_refresh));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // A cancelled gesture never refreshes, however far it went.
                if (!far || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    showIndicator(start, null);
                    break;
                }
                // Stays true until onRefreshComplete, even when no listener is set.
                refreshing = true;
                showIndicator(start, getContext().getString(R.string.pull_refreshing));
                // The two-way listener wins; the plain one is called only when it is unset.
                if (onRefreshListener2 != null) {
                    if (start) {
                        onRefreshListener2.onPullDownToRefresh(this);
                    } else {
                        onRefreshListener2.onPullUpToRefresh(this);
                    }
                } else if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(this);
                }
                break;
        }
        return true;
    }
}
