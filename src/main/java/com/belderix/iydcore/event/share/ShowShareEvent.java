package com.belderix.iydcore.event.share;

import com.belderix.iydcore.dao.share.ShareContent;

/**
 * Asks for the share panel over the screen of class activityClass, offering shareContent.
 */
public class ShowShareEvent {

    public Class<?> activityClass;
    public ShareContent shareContent;

    /**
     * Both values are stored as given; neither is checked for null here.
     */
    public ShowShareEvent(Class<?> activityClass, ShareContent shareContent) {
        this.activityClass = activityClass;
        this.shareContent = shareContent;
    }
}
