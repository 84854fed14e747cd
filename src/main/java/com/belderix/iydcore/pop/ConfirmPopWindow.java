package com.belderix.iydcore.pop;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A pop-up over anchor with a title, a message and confirm/cancel buttons; each button closes
 * it and calls onConfirm or onCancel.
 */
public abstract class ConfirmPopWindow extends PopupWindow {

    private final View anchor;

    public ConfirmPopWindow(Context context, View anchor, String title, String message, boolean confirmChecked, boolean cancelChecked, String confirmText) {
        super(context);
        this.anchor = anchor;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        Button confirm = new Button(context);
        // A null or empty confirmText falls back to the fixed default label; cancel's label is
        // always fixed.
        confirm.setText(confirmText == null || confirmText.length() == 0 ? "确定" : confirmText);
        Button cancel = new Button(context);
        cancel.setText("取消");
        layout.addView(titleView);
        layout.addView(messageView);
        layout.addView(confirm);
        layout.addView(cancel);
        // The window is dismissed first, so it is closed before the subclass reacts.
        confirm.setOnClickListener(v -> {
            dismiss();
            // The checked flags are fixed at construction and handed back unchanged on each click.
            onConfirm(v, confirmChecked);
        });
        cancel.setOnClickListener(v -> {
            dismiss();
            onCancel(v, cancelChecked);
        });
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the window takes key input and Back closes it.
        setFocusable(true);
    }

    public abstract void onConfirm(View view, boolean checked);

    public abstract void onCancel(View view, boolean checked);

    /** Shows it at the bottom of anchor's window, offset by y. */
    public void show(int y) {
        // Placed at the bottom of anchor's window; a positive y lifts it up from the bottom edge.
        showAtLocation(anchor, Gravity.BOTTOM, 0, y);
    }
}
