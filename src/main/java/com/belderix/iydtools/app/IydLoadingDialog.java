package com.belderix.iydtools.app;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belderix.iydtools.R;

/**
 * The loading dialog: a message, a progress line and a close button. Closing it tells the
 * callback's poster, through the app's bus, that the work was canceled.
 */
public class IydLoadingDialog extends Dialog {

    private final TextView messageView;
    private final TextView progressView;
    private final ProgressBar progressBar;
    private final Button closeButton;
    private LoadingCallback loadingCallback;
    private int downloadType;

    public IydLoadingDialog(final Activity activity) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // This is 16dp in pixels; for example, density 2.0 gives 32 px.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        // The bar stays indeterminate until the first setProgress.
        progressBar.setIndeterminate(true);
        messageView = new TextView(activity);
        progressView = new TextView(activity);
        closeButton = new Button(activity);
        closeButton.setText(R.string.str_common_cancel);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes even with no callback. With a callback, tag 3 marks it
                // canceled and the same object is posted, so its poster can recognise it.
                dismiss();
                if (loadingCallback != null) {
                    loadingCallback.tag = 3;
                    ((IydBaseApplication) activity.getApplication()).getEventBus().post(loadingCallback);
                }
            }
        });
        layout.addView(messageView);
        layout.addView(progressBar);
        layout.addView(progressView);
        layout.addView(closeButton);
        setContentView(layout);
    }

    public void setShowLeftButton(boolean show) {
        // This and setCloseButtonVisibility set the same button, and the last call wins.
        closeButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setDialogCancelable(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void setCloseButtonVisibility(int visibility) {
        closeButton.setVisibility(visibility);
    }

    public void setLoadingCallback(LoadingCallback callback) {
        this.loadingCallback = callback;
    }

    /** downloadType 0 shows the message alone; other types add the count and percentage. */
    public void setLoadingInfo(String message, int downloadType, String downloadNum, String downloadSize) {
        this.downloadType = downloadType;
        messageView.setText(message);
        // Type 0 clears any earlier count and size text.
        progressView.setText(downloadType == 0 ? "" : downloadNum + "  " + downloadSize);
    }

    public void setProgress(int progress) {
        progressBar.setIndeterminate(false);
        // The default maximum is 100, so progress is a percentage. For example, 45 fills 45% of
        // the bar.
        progressBar.setProgress(progress);
        if (downloadType != 0) {
            // The percentage replaces the count and size text, so 45 shows "45%".
            progressView.setText(progress + "%");
        }
    }
}
