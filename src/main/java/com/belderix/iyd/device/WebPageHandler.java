/*
 * Shows a main-tab web page inside the tab's content view, reusing the current web layout when the
 * same URL opens again. The last loaded tab URL is kept in the URL_MAIN_TAB preference and
 * compared with the event's URL to choose between reusing, resetting or recreating the layout. The
 * book city URL loads from a local HTML file when one exists, or else from the network with common
 * parameters; other URLs go through WebUrlHelper. The chosen layout stays in webLayout for
 * subclasses such as BookstoreHeaderHandler.
 */
package com.belderix.iyd.device;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.belderix.iydcore.event.main.tab.MainTabEvent;
import com.belderix.iydcore.event.recharge.RechargeEvent;
import com.belderix.iydcore.webview.IydWebViewParentLayout;
import com.belderix.iydcore.webview.WebUrlHelper;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.net.NetConfig;
import com.belderix.iydtools.utils.CommonParams;
import com.belderix.iydtools.utils.PageTracker;
import com.belderix.iydtools.utils.PathUtils;

import java.io.File;

import de.greenrobot.event.EventBus;

public class WebPageHandler {
    /**
     * Holds the layout used by the latest call. It is null until a call succeeds and is read by
     * subclasses after super.loadTabUrl.
     */
    IydWebViewParentLayout webLayout = null;
    EventBus mEvent;
    IydBaseApplication mIydApp;

    public WebPageHandler(IydBaseApplication iydApp) {
        this.mEvent = iydApp.getEventBus();
        this.mIydApp = iydApp;
    }

    public void loadTabUrl(MainTabEvent event) {
        final ViewGroup contentView = event.contentView;
        final View navBarView = event.navBarView;
        final ViewGroup loadingContainer = event.loadingContainer;

        // Defaults to empty, so on first use no non-empty URL counts as already shown.
        String urlMainTab = PrefUtils.getString(SPKey.URL_MAIN_TAB, "");
        boolean reusedLayout = false;
        try {
            View firstView = contentView.getChildAt(0);
            // Same URL: the existing web layout is reused when it is the first child. Otherwise a
            // new one is added beside whatever children are already there.
            if (urlMainTab.equals(event.mUrl)) {
                if (firstView instanceof IydWebViewParentLayout) {
                    webLayout = (IydWebViewParentLayout) firstView;
                    reusedLayout = true;
                } else {
                    webLayout = new IydWebViewParentLayout(contentView
                            .getContext());
                    contentView.addView(webLayout);
                }
            } else {
                // Different URL: an existing web layout is removed along with every other child,
                // and garbage collection is requested before the fresh layout is added.
                if (firstView instanceof IydWebViewParentLayout) {
                    contentView.removeAllViews();
                    System.gc();
                    System.runFinalization();
                }
                webLayout = new IydWebViewParentLayout(contentView
                        .getContext());
                contentView.addView(webLayout);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }

        webLayout.setBackVisible(View.GONE);
        webLayout.setDoGone(false);
        webLayout.setMainTab(true);
        webLayout.setShowLoadingView(true);
        webLayout.setTitleFromWeb(true);
        // A null or empty URL loads nothing, but the content is still shown and the history still
        // cleared below.
        if (!TextUtils.isEmpty(event.mUrl)) {
            if (event.mUrl.contains(MainTabEvent.rechargeUrl)) {
                mEvent.post(new RechargeEvent("ucRecharge"));
            }

            if (event.mUrl.contains(NetConfig.bookCityUrl)) {
                BookstoreHeaderHandler.postBookstoreEvent(mIydApp, mEvent, NetConfig.bookCityUrl);
                // Same URL on a reused layout: nothing reloads. The page is only tracked and
                // shown, and the method returns before the delayed history clear.
                if (event.mUrl.equals(urlMainTab) && reusedLayout) {
                    webLayout.setShowLoadingView(false);
                    PageTracker.trackPage(event.mUrl);
                    contentView.setVisibility(View.VISIBLE);
                    navBarView.setVisibility(View.GONE);
                    loadingContainer.setVisibility(View.GONE);
                    return;
                } else {
                    PrefUtils.putString(SPKey.URL_MAIN_TAB, event.mUrl);
                    webLayout.resetWebView();
                }

                String path = PathUtils.getRootPath() + "mobile/webview/bookIndex/recommand_index.html";
                File file = new File(path);
                String url = NetConfig.bookCityUrl;
                if (!file.exists()) {

                    // Common parameters are joined with & when the URL already has a query, and
                    // with ? otherwise.
                    if (url.contains("?")) {
                        url += "&" + CommonParams.getParams(mIydApp, "");
                    } else {
                        url += "?" + CommonParams.getParams(mIydApp, "");
                    }
                    Log.e("BookCityTab", "ToBookCityParentHandler handleEvent url = " + url);
                    webLayout.loadUrl(url);
                } else {
                    Log.e("BookCityTab", "ToBookCityParentHandler handleEvent path = " + path);
                    webLayout.loadUrl("file://" + path);
                }
            } else {
                // For other URLs, a repeat visit is tracked and reloaded without a reset. A new
                // URL is recorded and the web view reset first.
                if (event.mUrl.equals(urlMainTab)) {
                    PageTracker.trackPage(event.mUrl);
                } else {
                    PrefUtils.putString(SPKey.URL_MAIN_TAB, event.mUrl);
                    webLayout.resetWebView();
                }

                String url = WebUrlHelper.buildUrl(event.mUrl, mIydApp);

                webLayout.loadUrl(url);
            }
        }
        // The local copy fixes which layout the delayed task clears, even if a later call replaces
        // webLayout within that second.
        final IydWebViewParentLayout parentWebView = webLayout;
        contentView.setVisibility(View.VISIBLE);
        navBarView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        // History is cleared one second after loading starts; any exception from the clear is
        // printed and ignored.
        webLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    parentWebView.clearHistory();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }
}
