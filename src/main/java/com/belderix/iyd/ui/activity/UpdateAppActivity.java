package com.belderix.iyd.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belderix.iydcore.event.h.DownloadApkEvent;
import com.belderix.iydcore.model.AppUpdateInfo;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.utils.ApkUtils;
import com.garlanor.reader.mamabidu.R;

import java.io.File;

/**
 * Offers the app's new version: what it brings, then its download (with progress) or, when the
 * APK is already here, its install. A mandatory update has no way to put it off.
 */
public class UpdateAppActivity extends IydBaseActivity {

    private TextView progressView;
    private AppUpdateInfo updateInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_app_layout);
        final Bundle extras = getIntent().getExtras();
        // The intent must carry extras; without them this line throws.
        updateInfo = new AppUpdateInfo(extras.getString("md5"), extras.getString("url"), extras.getString("cmd"),
                extras.getString("size"), extras.getString("desc"), extras.getInt("build"), extras.getString("patchVersion"));
        String title = extras.getString("title");
        ((TextView) findViewById(R.id.update_title)).setText(TextUtils.isEmpty(title) ? getString(R.string.update_app_title) : title);
        ((TextView) findViewById(R.id.update_desc)).setText(extras.getString("desc"));
        progressView = (TextView) findViewById(R.id.update_progress);

        Button update = (Button) findViewById(R.id.update_ok);
        String updateText = extras.getString("updateButton");
        update.setText(TextUtils.isEmpty(updateText) ? getString(R.string.update_app_ok) : updateText);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An APK already downloaded goes to the installer by its path; otherwise the
                // download is asked for.
                if (extras.getBoolean("isInstallApk")) {
                    startActivity(ApkUtils.getInstallIntent(new File(extras.getString("apkFile")), UpdateAppActivity.this));
                } else {
                    // This screen's own updateInfo object goes with the request, so its replies
                    // can be matched by reference below.
                    mEvent.post(new DownloadApkEvent(UpdateAppActivity.class, updateInfo, true, true));
                }
            }
        });

        Button exit = (Button) findViewById(R.id.update_exit);
        String exitText = extras.getString("exitButton");
        exit.setText(TextUtils.isEmpty(exitText) ? getString(R.string.update_app_later) : exitText);
        // A mandatory update hides the later button.
        exit.setVisibility(extras.getBoolean("isMandatoryUpdate") ? View.GONE : View.VISIBLE);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void onEventMainThread(DownloadApkEvent event) {
        // Requests, this screen's own included, and downloads of any other updateInfo object are
        // ignored. The match is by reference, not by content.
        if (event.isRequest() || event.updateInfo != updateInfo) {
            return;
        }
        if (event.isSuccess()) {
            progressView.setText(getString(R.string.update_app_done));
        } else if (event.isFailed()) {
            progressView.setText(getString(R.string.str_main_no_network2));
        } else {
            // A progress of 37 shows as "37%".
            progressView.setText(event.progress + "%");
        }
    }
}
