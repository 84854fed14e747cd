/*
 * Shows a small popup that lists three sort orders, held in the same order in orderNames for the
 * screen and orderLogs for event tracking. A click passes the row position to the registered
 * OnSortSelectedListener, tracks the matching orderLogs entry and dismisses the popup. With no
 * listener set, a click only dismisses. On old platforms applyScrollFix replaces the popup's
 * scroll listener before the window is shown.
 */
package com.belderix.iydnetdisk;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belderix.iydtools.utils.EventUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class SortMenuPopup {
    private Context mContext;

    private PopupWindow mPopupWindow;

    private ListView mListView;

    private OnSortSelectedListener mListener;

    /**
     * Filled in the constructor before init builds the adapter, because OrderAdapter reads it for
     * its count and labels.
     */
    String[] orderNames = null;
    /**
     * Indexed by the same click position as orderNames, so both arrays must keep the same length
     * and order.
     */
    String[] orderLogs = {
            "Time(ASC)",
            "Time(DESC)",
            "FileName"
    };

    public SortMenuPopup(Context context) {
        this.mContext = context;

        orderNames = new String[]{
                mContext.getString(R.string.str_disk_order_by_time_ascending),
                mContext.getString(R.string.str_disk_order_by_time_descending),
                mContext.getString(R.string.str_disk_order_by_filename)
        };

        init();
    }

    private void init() {
        View contentView = View.inflate(mContext, R.layout.netdisk_order_pop, null);

        mListView = (ListView) contentView.findViewById(R.id.sortListview);
        OrderAdapter mOrderAdapter = new OrderAdapter();
        mListView.setAdapter(mOrderAdapter);

        // Wrap-size, focusable window; the BitmapDrawable background set below lets PopupWindow
        // handle outside touches and the back key itself.
        mPopupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        // Runs before the background is set, and changes nothing at Ice Cream Sandwich and above.
        applyScrollFix(mPopupWindow);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onOrderSelected(position);
                    // Tracking uses the activity's static instance rather than mContext.
                    EventUtils.trackActivityClick(IydNetDiskFileListActivity.instance, orderLogs[position]);
                }
                mPopupWindow.dismiss();
            }
        });

    }

    public void show(View view, int pos) {
        if (mPopupWindow == null || view == null) {
            return;
        }
        if (mContext instanceof Activity) {
            if (((Activity) mContext).isFinishing()) {
                return;
            }
        }
        // Anchored at bottom-right, shifted by half the anchor's height across and the full height
        // up; for example a 96px anchor gives x 48 and y 96.
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.RIGHT, view.getHeight() / 2, view.getHeight());
    }

    public void setListener(OnSortSelectedListener listener) {
        this.mListener = listener;
    }

    /**
     * Receives the clicked row index, 0 to 2 in orderNames order.
     */
    public interface OnSortSelectedListener {
        void onOrderSelected(int pos);
    }

    /**
     * Adapter listing the available sort orders.
     */
    private class OrderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return orderNames.length;
        }

        @Override
        public Object getItem(int position) {
            return orderNames[position];
        }

        @Override
        public long getItemId(int position) {
            // All ids are 0; the click handler uses position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is never reused.
            View v = LayoutInflater.from(mContext).inflate(R.layout.netdisk_order_pop_item, null);
            TextView text = (TextView) v.findViewById(R.id.text);
            text.setText(orderNames[position]);
            return v;
        }


    }

    // On old platforms, wraps the popup's scroll listener so it is skipped once the anchor view is gone.
    private void applyScrollFix(PopupWindow popup) {
        // Reads two private PopupWindow fields by reflection and swaps in a scroll listener that
        // calls the original only while the weak anchor reference still holds a view. A reflection
        // failure is printed and the popup keeps its own listener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Field mAnchorField = PopupWindow.class.getDeclaredField("mAnchor");
                mAnchorField.setAccessible(true);

                Field mOnScrollChangedListenerField = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
                mOnScrollChangedListenerField.setAccessible(true);

                ViewTreeObserver.OnScrollChangedListener originalListener = (ViewTreeObserver.OnScrollChangedListener) mOnScrollChangedListenerField
                        .get(popup);

                mOnScrollChangedListenerField.set(popup,
                        (ViewTreeObserver.OnScrollChangedListener) new ViewTreeObserver.OnScrollChangedListener() {
                            public void onScrollChanged() {
                                try {
                                    // Read on each scroll rather than once, so the anchor set by
                                    // the latest show is the one checked.
                                    WeakReference<View> mAnchor = (WeakReference<View>) mAnchorField.get(popup);
                                    if (mAnchor != null && mAnchor.get() != null) {
                                        originalListener.onScrollChanged();
                                    }
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            }

                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
