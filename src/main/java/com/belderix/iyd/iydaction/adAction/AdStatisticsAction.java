package com.belderix.iyd.iydaction.adAction;

import android.content.Context;

import com.belderix.iydcore.event.ad.AdStatisticsEvent;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.utils.Md5Utils;

import okhttp3.Response;

/**
 * An ad's show or click report: each tracking URL it carries is requested, as the InMobi and
 * Luomi report actions request theirs; the answers are ignored.
 */
public class AdStatisticsAction extends BaseAction {

    public AdStatisticsAction(Context context) {
        super(context);
    }

    /**
     * Runs off the main thread. A null URL list sends nothing.
     */
    public void onEventBackgroundThread(AdStatisticsEvent event) {
        if (event.urls == null) {
            return;
        }
        for (String url : event.urls) {
            // Each request's tag is derived from its URL's MD5, so the same URL always gets the
            // same tag.
            mIydApp.getHttpClient().requestSimple(url, AdStatisticsAction.class, "AdStatisticsAction" + Md5Utils.md5OfString(url),
                    null, false, new NetCallback() {
                        @Override
                        public void onFailure(int statusCode, String message, Throwable error) {
                        }

                        @Override
                        public void onSuccess(int statusCode, Response response, String body) {
                        }
                    });
        }
    }
}
