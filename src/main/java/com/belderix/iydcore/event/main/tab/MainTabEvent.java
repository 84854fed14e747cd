package com.belderix.iydcore.event.main.tab;

import android.view.View;
import android.view.ViewGroup;

import com.belderix.iydtools.net.NetConfig;

/**
 * A main tab's web page to show: mUrl in contentView, with navBarView and loadingContainer hidden
 * once it shows.
 */
public class MainTabEvent {

    /** A tab URL holding this is the recharge page. */
    public static String rechargeUrl = NetConfig.serverHost + "/recharge";

    public String mUrl;
    public ViewGroup contentView;
    public View navBarView;
    public ViewGroup loadingContainer;

    /**
     * The views are held directly, so they and their screen stay reachable while this event does.
     */
    public MainTabEvent(String mUrl, ViewGroup contentView, View navBarView, ViewGroup loadingContainer) {
        this.mUrl = mUrl;
        this.contentView = contentView;
        this.navBarView = navBarView;
        this.loadingContainer = loadingContainer;
    }
}
