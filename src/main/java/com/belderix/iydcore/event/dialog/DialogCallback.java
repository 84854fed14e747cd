package com.belderix.iydcore.event.dialog;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * A loading dialog's callback: posted back with tag 3 when the dialog is closed, naming the work
 * to cancel (cancelAction, e.g. the id of the book being loaded).
 */
public class DialogCallback extends LoadingCallback {

    public String confirmAction;
    /**
     * Receivers compare this against their own work, such as the id of the book they are loading.
     */
    public String cancelAction;

    public DialogCallback(String confirmAction, String cancelAction) {
        this.confirmAction = confirmAction;
        this.cancelAction = cancelAction;
    }
}
