package com.belderix.iydtools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    /** Shown from the main thread, whichever thread asks. */
    public static void show(final Context context, final String text) {
        // Posting to the main looper lets worker threads call this; Toast.makeText throws on a
        // thread that has no Looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    /** A toast telling that something went through. */
    public static void showSuccess(Context context, String text) {
        show(context, text);
    }
}
