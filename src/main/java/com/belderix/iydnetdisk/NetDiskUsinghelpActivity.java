package com.belderix.iydnetdisk;

import android.os.Bundle;

import com.belderix.iydtools.app.IydBaseActivity;

/** How to put books on the net disk so that they show in the app. */
public class NetDiskUsinghelpActivity extends IydBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout; the screen keeps no state of its own.
        setContentView(R.layout.netdisk_using_help_layout);
    }
}
