package com.belderix.iydpay.paymgr.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

/**
 * The pay screens' dialogs.
 */
public class DialogFactory {

    /**
     * Needs an activity that is still showing, since a dialog takes its window from it.
     */
    public static AlertDialog.Builder createAlertDialogBuilder(Activity activity) {
        return new AlertDialog.Builder(activity);
    }

    public static ProgressDialog createProgressDialog(Activity activity) {
        return new ProgressDialog(activity);
    }
}
