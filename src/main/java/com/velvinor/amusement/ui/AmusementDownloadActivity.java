package com.velvinor.amusement.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belderix.iydtools.app.IydBaseActivity;
import com.velvinor.amusement.R;

import java.util.Map;

/**
 * The amusement center's downloads: each file of the app folder, finished (.apk) or not yet
 * (.apk.iydCache), with its size.
 */
public class AmusementDownloadActivity extends IydBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amusement_fragment);
        LinearLayout listView = (LinearLayout) findViewById(R.id.amusement_app_list);
        // Lists what AmusementCenterActivity has put in its static map; an empty map gives an
        // empty screen.
        for (Map.Entry<String, Long> entry : AmusementCenterActivity.cachedFileSizes.entrySet()) {
            View row = getLayoutInflater().inflate(R.layout.amusement_app_item, listView, false);
            ((TextView) row.findViewById(R.id.amusement_app_name)).setText(entry.getKey());
            ((TextView) row.findViewById(R.id.amusement_app_state)).setText(getString(
                    entry.getKey().endsWith(".apk") ? R.string.amusement_file_done : R.string.amusement_file_partial, entry.getValue()));
            listView.addView(row);
        }
    }
}
