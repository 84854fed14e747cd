package com.belderix.iydtools.control.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that refreshes on pull. Its indicators are a header row and a footer row of the
 * list, so the rows of the adapter start at list position 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private TextView headerText;
    private TextView footerText;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super returns, so showIndicator must not run during the base constructor.
        headerText = indicator(true);
        footerText = indicator(false);
    }

    private TextView indicator(boolean header) {
        FrameLayout frame = new FrameLayout(getContext());
        TextView text = new TextView(getContext());
        // 12 dp of padding, turned into pixels.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setGravity(Gravity.CENTER);
        text.setVisibility(View.GONE);
        frame.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        if (header) {
            // Added in the constructor, before any setAdapter, as older Android requires for
            // header views. Passing false makes the rows not selectable.
            refreshableView.addHeaderView(frame, null, false);
        } else {
            refreshableView.addFooterView(frame, null, false);
        }
        return text;
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // No child yet, as before layout, counts as being at the top.
        View first = refreshableView.getChildAt(0);
        return first == null || (refreshableView.getFirstVisiblePosition() == 0 && first.getTop() >= refreshableView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
        // getCount includes the header and footer rows, so this checks that the footer is fully
        // shown.
        return last == null || (refreshableView.getLastVisiblePosition() == refreshableView.getCount() - 1
                && last.getBottom() <= refreshableView.getHeight() - refreshableView.getPaddingBottom());
    }

    @Override
    protected void showIndicator(boolean start, String text) {
        TextView view = start ? headerText : footerText;
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        // The header is row 0, so the list scrolls to it to show the text.
        if (start && text != null) {
            refreshableView.setSelection(0);
        }
    }

    /** Returns the list to its first row. */
    public void Dv() {
        // Row 0 is the header row, so this also brings the top indicator into view.
        refreshableView.setSelection(0);
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    /**
     * Click positions count the header, so adapter row i arrives as position i + 1.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }
}
