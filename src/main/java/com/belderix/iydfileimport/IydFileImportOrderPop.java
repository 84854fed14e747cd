/*
 * Shows a drop-down popup for picking how the local file list is ordered: by size (0), name (1) or
 * time (2). The choice is kept in the LOCAL_BOOK preference, which defaults to 2. The popup colors
 * the chosen row and reports the order through the overridable onOrderChanged hook and, when one
 * is set, an OnOrderChangedListener. Construction inflates the views, applies the stored choice
 * and wires the rows. Because the stored order is applied in the constructor, an override of
 * onOrderChanged runs once as soon as the popup is built.
 */
package com.belderix.iydfileimport;

import android.graphics.drawable.PaintDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.app.IydBasePopWindow;
import com.belderix.iydtools.utils.EventUtils;

public class IydFileImportOrderPop extends IydBasePopWindow {

    private IydBaseActivity activity;

    private TextView sizeText, nameText, timeText;
    private LinearLayout sizeLayout, nameLayout, timeLayout;

    private OnOrderChangedListener listener;

    public IydFileImportOrderPop(IydBaseActivity activity) {
        super(activity);

        this.activity = activity;

        // init must run first, because refreshSelectedColor and setClickListeners both dereference
        // the views it looks up.
        init();
        refreshSelectedColor();
        setClickListeners();
    }

    /**
     * Reads the stored order and highlights its label with color_3BA924 while the other two labels
     * get color_636363, then calls onOrderChanged with that value; a stored value outside 0 to 2
     * changes no color and fires no callback.
     */
    private void refreshSelectedColor() {
        int flag = PrefUtils.getInt(SPKey.LOCAL_BOOK, 2);
        if (flag == 0) {
            sizeText.setTextColor(activity.getResources().getColor(R.color.color_3BA924));
            nameText.setTextColor(activity.getResources().getColor(R.color.color_636363));
            timeText.setTextColor(activity.getResources().getColor(R.color.color_636363));
            onOrderChanged(0);
        } else if (flag == 1) {
            nameText.setTextColor(activity.getResources().getColor(R.color.color_3BA924));
            sizeText.setTextColor(activity.getResources().getColor(R.color.color_636363));
            timeText.setTextColor(activity.getResources().getColor(R.color.color_636363));
            onOrderChanged(1);
        } else if (flag == 2) {
            timeText.setTextColor(activity.getResources().getColor(R.color.color_3BA924));
            nameText.setTextColor(activity.getResources().getColor(R.color.color_636363));
            sizeText.setTextColor(activity.getResources().getColor(R.color.color_636363));
            onOrderChanged(2);
        }
    }

    private void setClickListeners() {
        sizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is written before refreshSelectedColor so the refresh reads the
                // new value; e.g. tapping this row stores 0, highlights the size label, calls
                // onOrderChanged(0), then the listener if set, then dismisses the popup.
                PrefUtils.putInt(SPKey.LOCAL_BOOK, 0);
                refreshSelectedColor();
                if (listener != null) {
                    listener.onOrderSelected(0);
                }
                dismiss();
                EventUtils.trackActivityClick(activity, getItemTag(v.getId()));
            }
        });
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtils.putInt(SPKey.LOCAL_BOOK, 1);
                refreshSelectedColor();
                if (listener != null) {
                    listener.onOrderSelected(1);
                }
                dismiss();
                EventUtils.trackActivityClick(activity, getItemTag(v.getId()));
            }
        });
        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtils.putInt(SPKey.LOCAL_BOOK, 2);
                refreshSelectedColor();
                if (listener != null) {
                    listener.onOrderSelected(2);
                }
                dismiss();
                EventUtils.trackActivityClick(activity, getItemTag(v.getId()));
            }
        });

    }

    private void init() {
        View v = View.inflate(activity, R.layout.file_import_order_item, null);
        sizeText = (TextView) v.findViewById(R.id.orderItemText);
        nameText = (TextView) v.findViewById(R.id.orderItemText1);
        timeText = (TextView) v.findViewById(R.id.orderItemText2);
        sizeLayout = (LinearLayout) v.findViewById(R.id.size_lin);
        nameLayout = (LinearLayout) v.findViewById(R.id.name_lin);
        timeLayout = (LinearLayout) v.findViewById(R.id.time_lin);
        // Tags are keyed by row layout ID so each click handler can fetch its tag through
        // v.getId() for click tracking.
        putItemTag(R.id.size_lin, "size_lin");
        putItemTag(R.id.name_lin, "name_lin");
        putItemTag(R.id.time_lin, "Time_lin");
        setContentView(v);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // Color 0 gives a fully transparent background drawable.
        setBackgroundDrawable(new PaintDrawable(0));
    }

    /**
     * Does nothing here; subclasses such as the one in the result activity override it to apply
     * the order, and it is called on construction and again after each row tap.
     */
    public void onOrderChanged(int order) {

    }

    /**
     * Receives the order code 0, 1 or 2 after a row tap, in addition to the onOrderChanged call.
     */
    public interface OnOrderChangedListener {
        void onOrderSelected(int order);
    }
}
