package com.belderix.iydtools.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belderix.iydtools.R;

/**
 * Tells that the storage card is gone; OK closes the screen, as nothing can be read without it.
 */
public class IydSdCardDialog {

    private final AlertDialog dialog;

    public IydSdCardDialog(final Activity activity) {
        // Not cancelable, so neither back nor a touch outside can dismiss it. OK, which closes the
        // screen, is the only way out.
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.str_sdcard_removed)
                .setCancelable(false)
                .setPositiveButton(R.string.str_common_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        activity.finish();
                    }
                }).create();
    }

    public void show() {
        dialog.show();
    }

    /**
     * Lets the caller avoid showing the same dialog twice.
     */
    public boolean isShowing() {
        return dialog.isShowing();
    }
}
