package com.belderix.iydreader.menu;

import com.belderix.iydtools.app.IydBaseFragment;

/**
 * The custom background picker; its alpha is a Paint alpha, 0 to 255.
 */
public class BgColorPickerFragment extends IydBaseFragment {

    /**
     * 255 is the Paint alpha of a fully opaque image.
     */
    public static final int DEF_BG_ALPHA = 255;
}
