package com.belderix.iydcore.event.wechat;

/**
 * An app message WeChat opened this app with: the file it carries and its extra info.
 */
public class WxAppMessageEvent {

    public String filePath;
    public String extInfo;

    /**
     * Both strings are stored as received, with no checks on either.
     */
    public WxAppMessageEvent(String filePath, String extInfo) {
        this.filePath = filePath;
        this.extInfo = extInfo;
    }
}
