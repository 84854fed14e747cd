package com.evtefen.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputType;
import android.widget.EditText;

/**
 * Asks the person to confirm the charge before it is made: pay (message 4, with the code typed
 * when paying by code) or cancel (message 5).
 */
public class DialogSecondConfirm extends AlertDialog {

    private final Handler handler;

    public DialogSecondConfirm(Context context, Handler handler) {
        super(context);
        this.handler = handler;
    }

    public void init(String apName, String appName, String chargeName, String price, String phone, int payType,
                     String payOption, String validCode) {
        // Not cancelable, so one of the two buttons always answers the handler, with message 4 or
        // message 5.
        setCancelable(false);
        setTitle("确认支付");
        setMessage(appName + "（" + apName + "）\n" + chargeName + "：" + price + "元\n手机号：" + phone);
        // The field is made for every pay type, so message 4 always carries a String. Only pay
        // type 1 shows it, filled in with validCode, which the person may change.
        final EditText code = new EditText(getContext());
        if (payType == 1) {
            code.setHint("验证码");
            code.setInputType(InputType.TYPE_CLASS_NUMBER);
            code.setText(validCode);
            setView(code);
        }
        setButton(BUTTON_POSITIVE, "确认支付", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The message's obj is the field's text as it stands when the button is pressed.
                handler.sendMessage(handler.obtainMessage(4, code.getText().toString()));
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.sendEmptyMessage(5);
            }
        });
    }
}
