package com.belderix.iydtools.event;

import android.content.Intent;

/**
 * The three arguments of onActivityResult; data may be null.
 */
public class ActivityResultEvent {

    public int requestCode;
    public int resultCode;
    public Intent data;

    public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
}
