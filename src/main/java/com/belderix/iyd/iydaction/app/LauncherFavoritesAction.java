/*
 * Puts a home-screen shortcut to an activity of this package on the launcher, once per stored
 * flag. A valid shortcut event sends an uninstall broadcast and then an install broadcast for the
 * named activity, both labelled with the app_name string. After both are sent, the SHOW_SHORTCUT
 * preference is set to false, so later events do nothing. The flag defaults to true, so the first
 * event on a fresh preference store creates the shortcut.
 */
package com.belderix.iyd.iydaction.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.garlanor.reader.mamabidu.R;
import com.belderix.iydcore.event.h.ShortcutEvent;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.PrefUtils;

public class LauncherFavoritesAction extends BaseAction {

    public LauncherFavoritesAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(ShortcutEvent event) {
        if (!event.isValid()) {
            return;
        }
        if (PrefUtils.getBoolean(SPKey.SHOW_SHORTCUT, true)) {
            // Removing before adding keeps the launcher from showing two shortcuts with the same
            // label and target, so the uninstall uses the same name and component as the install.
            delShortcut(event.className);
            addShortcut(event.className);
            // The flag is cleared right after the broadcasts are sent, and nothing checks whether
            // the launcher acted on them.
            PrefUtils.putBoolean(SPKey.SHOW_SHORTCUT, false);
        }
    }

    private void addShortcut(String className) {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mIydApp, R.drawable.app_icon));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, mIydApp.getResources().getString(com.qq.mid.R.string.app_name));
        // 不允许重复创建
        shortcut.putExtra("duplicate", false);
        // 指定当前的Activity为快捷方式启动的对象
        // 注意: ComponentName的第二个参数必须是完整的类名（包名+类名），否则无法建立快捷方式
        ComponentName comp = new ComponentName(mIydApp.getPackageName(), className);
        // 建立快捷方式的启动Intent
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(comp);
        // NEW_TASK is needed because the launcher starts the activity from outside this app's
        // tasks. RESET_TASK_IF_NEEDED makes the shortcut behave like the normal launcher icon.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // 将Intent封装进shortcut
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        mIydApp.sendBroadcast(shortcut);
    }

    private void delShortcut(String className) {
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, mIydApp.getResources().getString(com.qq.mid.R.string.app_name));
        // 指定当前的Activity为快捷方式启动的对象
        // 注意: ComponentName的第二个参数必须是完整的类名（包名+类名），否则无法删除快捷方式
        ComponentName comp = new ComponentName(mIydApp.getPackageName(), className);
        // 快捷方式启动对应的Intent
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW).setComponent(comp));
        mIydApp.sendBroadcast(shortcut);
    }
}
