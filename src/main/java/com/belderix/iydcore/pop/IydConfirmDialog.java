package com.belderix.iydcore.pop;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belderix.iydcore.R;

/**
 * A title, a message and confirm/cancel buttons; cancel only closes it.
 */
public class IydConfirmDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final Button confirmButton;
    private final Button cancelButton;

    public IydConfirmDialog(Activity activity) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp of padding turned into pixels, e.g. 48 px at density 3.0.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        titleView = new TextView(activity);
        messageView = new TextView(activity);
        confirmButton = new Button(activity);
        confirmButton.setText(R.string.str_common_btn_ok);
        cancelButton = new Button(activity);
        cancelButton.setText(R.string.str_common_cancel);
        // Cancel only dismisses; confirm has no listener until setConfirmListener, so tapping it
        // leaves the dialog open.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(titleView);
        layout.addView(messageView);
        layout.addView(confirmButton);
        layout.addView(cancelButton);
        setContentView(layout);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setMessageStyle(float textSizeSp, float lineSpacing) {
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        // lineSpacing is a multiplier with no extra spacing added, e.g. 1.5 gives one and a half
        // lines.
        messageView.setLineSpacing(0, lineSpacing);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setCancelVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden button takes no space.
        cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        // Replaces any earlier listener, which must dismiss the dialog itself if it should close.
        confirmButton.setOnClickListener(listener);
    }
}
