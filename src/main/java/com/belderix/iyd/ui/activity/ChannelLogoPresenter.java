package com.belderix.iyd.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlanor.reader.mamabidu.R;

/**
 * Shows the first-release channel's logo beside the app's on the splash.
 */
public class ChannelLogoPresenter {

    private final IydLogoActivity activity;
    private final ImageView bottomLogoIcon;
    private final LinearLayout channelLayout;
    private final ImageView channelIcon;
    private final ImageView iydIcon;

    /**
     * The views belong to the splash; this only sets their images and visibility.
     */
    public ChannelLogoPresenter(IydLogoActivity activity, ImageView bottomLogoIcon, LinearLayout channelLayout,
                                ImageView channelIcon, ImageView iydIcon) {
        this.activity = activity;
        this.bottomLogoIcon = bottomLogoIcon;
        this.channelLayout = channelLayout;
        this.channelIcon = channelIcon;
        this.iydIcon = iydIcon;
    }

    /**
     * All three images are set before the layout is shown, so it appears with them already in
     * place.
     */
    public void start() {
        bottomLogoIcon.setImageResource(R.drawable.logo_bottom);
        iydIcon.setImageResource(R.drawable.icon);
        channelIcon.setImageResource(R.drawable.channel_shoufa);
        channelLayout.setVisibility(View.VISIBLE);
    }
}
