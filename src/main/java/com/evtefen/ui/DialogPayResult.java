package com.evtefen.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * The payment's outcome; its button ends the payment (message 7).
 */
public class DialogPayResult extends AlertDialog {

    private final Handler handler;

    public DialogPayResult(Context context, Handler handler) {
        super(context);
        this.handler = handler;
    }

    public void init(boolean success, String message) {
        // Not cancelable, so the button is the only way out and message 7 is always sent once the
        // outcome has been shown.
        setCancelable(false);
        setTitle(success ? "支付成功" : "支付失败");
        setMessage(message);
        setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.sendEmptyMessage(7);
            }
        });
    }
}
