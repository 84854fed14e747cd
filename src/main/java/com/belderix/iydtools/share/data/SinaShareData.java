package com.belderix.iydtools.share.data;

/**
 * Sina payload; adds nothing beyond the four base fields.
 */
public class SinaShareData extends ShareData {

    public SinaShareData(String imgUrl, String msg, String spreadUrl, String title) {
        super(imgUrl, msg, spreadUrl, title);
    }

}
