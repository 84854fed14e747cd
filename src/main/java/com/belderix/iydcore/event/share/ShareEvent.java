package com.belderix.iydcore.event.share;

import com.belderix.iydcore.dao.share.CommentShareInfo;
import com.belderix.iydcore.dao.share.CustomShareInfo;

/** Writes a comment and shares it. */
public class ShareEvent {

    public Class<?> activityClass;
    public CommentShareInfo commentShareInfo;
    public String flag;
    public CustomShareInfo customShareInfo;

    /**
     * The comment forms leave customShareInfo null; the custom form leaves commentShareInfo and
     * flag null.
     */
    public ShareEvent(Class<?> activityClass, CommentShareInfo commentShareInfo) {
        this.activityClass = activityClass;
        this.commentShareInfo = commentShareInfo;
    }

    public ShareEvent(Class<?> activityClass, CommentShareInfo commentShareInfo, String flag) {
        this.activityClass = activityClass;
        this.commentShareInfo = commentShareInfo;
        this.flag = flag;
    }

    /**
     * So each constructor sets exactly one of commentShareInfo and customShareInfo.
     */
    public ShareEvent(Class<?> activityClass, CustomShareInfo customShareInfo) {
        this.activityClass = activityClass;
        this.customShareInfo = customShareInfo;
    }
}
