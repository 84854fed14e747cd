package com.belderix.iydtools.share.data;

/**
 * WeChat payload; adds nothing beyond the four base fields.
 */
public class WeChatShareData extends ShareData {
    public WeChatShareData(String imgUrl, String msg, String spreadUrl, String title) {
        super(imgUrl, msg, spreadUrl, title);
    }

}
