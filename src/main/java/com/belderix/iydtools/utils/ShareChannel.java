package com.belderix.iydtools.utils;

/**
 * The channel the app shares under: nameRes is its name's string resource.
 */
public class ShareChannel {

    public int nameRes;

    public ShareChannel(int nameRes) {
        this.nameRes = nameRes;
    }
}
