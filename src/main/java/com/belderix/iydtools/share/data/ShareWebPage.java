package com.belderix.iydtools.share.data;

/**
 * Web page payload: the base fields plus the title shown in the share panel.
 */
public class ShareWebPage extends ShareData {

    public ShareWebPage(String imgUrl, String msg, String spreadUrl, String title, String uiTitle) {
        super(imgUrl, msg, spreadUrl, title, uiTitle);
    }
}
