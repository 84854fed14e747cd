package com.belderix.iyd.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garlanor.reader.mamabidu.R;
import com.belderix.iydcore.event.bookcity.DownloadListenBookPluginEvent;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.event.PluginDownloadEvent;
import com.belderix.iydtools.utils.PathUtils;

import java.io.File;

/**
 * The plugin centre: the reading-aloud plugin, installed or not; a tap downloads it and its
 * download is shown as it goes.
 */
public class PluginCentricActivity extends IydBaseActivity {

    private TextView speakState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_centric_layout);
        speakState = (TextView) findViewById(R.id.plugin_speak_state);
        // Installed is judged only by the plugin file existing when the screen opens. Otherwise
        // the layout's own text stays until a download event comes.
        if (new File(PathUtils.getListenBookPluginPath()).exists()) {
            speakState.setText(R.string.str_plugin_installed);
        }
        findViewById(R.id.plugin_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.plugin_speak_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap asks for the download, installed or not; the state comes back as
                // PluginDownloadEvent.
                mEvent.post(new DownloadListenBookPluginEvent());
            }
        });
    }

    public void onEventMainThread(PluginDownloadEvent event) {
        // Download events of any other plugin leave this screen's text alone.
        if (!"speak_plugin".equals(event.plugin)) {
            return;
        }
        if ("progress".equals(event.state)) {
            // A progress of 42 shows as "42%".
            speakState.setText(event.progress + "%");
        } else if ("success".equals(event.state)) {
            speakState.setText(R.string.str_plugin_installed);
        } else if ("failure".equals(event.state)) {
            speakState.setText(R.string.str_plugin_failed);
        } else {
            speakState.setText(R.string.str_plugin_downloading);
        }
    }
}
