package com.belderix.iyd.iydaction.app;

import android.content.Context;

import com.belderix.iydcore.event.book.DeleteCacheEvent;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.utils.PathUtils;
import com.garlanor.reader.mamabidu.R;

import java.io.File;

/**
 * The settings' 清除缓存: empties the image loader's cache and the folders of the cached ads (ad
 * models, ad images) and of the downloads, then tells the user it is done.
 */
public class DeleteCacheAction extends BaseAction {

    /**
     * Runs only as the bus's action; the work is done on a background thread, off the screen's
     * thread.
     */
    public DeleteCacheAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(DeleteCacheEvent event) {
        if (!event.isValid()) {
            return;
        }
        // The loader's memory and disk caches are both emptied, so images are fetched again
        // afterwards.
        mIydApp.imageLoader.clearMemoryCache();
        mIydApp.imageLoader.clearDiskCache();
        for (String dir : new String[]{PathUtils.getAdCacheDir(), PathUtils.getImageDir(), PathUtils.getDownloadPath()}) {
            File[] files = new File(dir).listFiles();
            // listFiles gives null when the folder is missing or not a folder; that counts as
            // empty. Only contents go, the folders stay.
            for (File file : files == null ? new File[0] : files) {
                org.apache.commons.io.FileUtils.deleteQuietly(file);
            }
        }
        // Shown after every folder was tried; a file that could not be deleted is not reported.
        ToastUtils.show(mIydApp, mIydApp.getString(R.string.str_main_setting_del_cache_done));
    }
}
