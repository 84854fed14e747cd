package com.belderix.iyd.iydaction;

import android.content.Context;
import android.content.Intent;

import com.belderix.iyd.ui.activity.PluginCentricActivity;
import com.belderix.iyd.ui.activity.SettingActivity;
import com.belderix.iydcore.event.web.OpenAccountEvent;
import com.belderix.iydcore.event.web.OpenPushSettingEvent;
import com.belderix.iydcore.event.web.OpenSettingEvent;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.event.OpenActivityEvent;
import com.belderix.iydtools.event.OpenPluginCenterEvent;

/**
 * Opens the settings screen over the page that asked for the account, the settings or the push
 * settings (software_setting, save_data_setting, push_setting, userinfo_append), and the plugin
 * centre, the settings' 插件 row, over a screen that asks for it.
 */
public class OpenSettingAction extends BaseAction {

    public OpenSettingAction(Context context) {
        super(context);
    }

    /**
     * Account, settings and push settings all open the same SettingActivity.
     */
    public void onEventMainThread(OpenAccountEvent event) {
        open(event.activityClass);
    }

    public void onEventMainThread(OpenSettingEvent event) {
        open(event.activityClass);
    }

    public void onEventMainThread(OpenPushSettingEvent event) {
        open(event.activityClass);
    }

    public void onEventMainThread(OpenPluginCenterEvent event) {
        // The plugin centre opens over mClsFrom, the screen that asked.
        mEventBus.post(new OpenActivityEvent(event.mClsFrom, new Intent(mIydApp, PluginCentricActivity.class)));
    }

    private void open(Class<?> activityClass) {
        mEventBus.post(new OpenActivityEvent(activityClass, new Intent(mIydApp, SettingActivity.class)));
    }
}
