package com.belderix.iydtools.share.data;

/**
 * In-app web page payload; carries the title shown on the share screen as well.
 */
public class ShareWebPage extends ShareData {

    /**
     * All five values go to ShareData unchanged and in this order.
     */
    public ShareWebPage(String imgUrl, String msg, String spreadUrl, String title, String uiTitle) {
        super(imgUrl, msg, spreadUrl, title, uiTitle);
    }

}
