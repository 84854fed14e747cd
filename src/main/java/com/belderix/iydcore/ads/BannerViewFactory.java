/*
 * Builds one ad's page view; AdBannerAdapter falls back on null.
 */
package com.belderix.iydcore.ads;

import android.content.Context;
import android.view.View;

import com.belderix.iydcore.dao.ad.AdModel;

public interface BannerViewFactory {

    View createView(Context context, AdModel model);
}
