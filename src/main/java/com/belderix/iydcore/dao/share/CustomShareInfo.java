package com.belderix.iydcore.dao.share;

/** A comment a page asks for: posted to commentUrl, then successAction runs and jumpUrl opens. */
public class CustomShareInfo {

    /**
     * Fields are public and each setter only assigns; the strings stay null until set.
     */
    public String icon;
    public String id;
    public String spreadUrl;
    public String title;
    public String subject;
    public String msg;
    public String successAction;
    public String commentUrl;
    public String jumpUrl;
    /**
     * Stays false until set.
     */
    public boolean needCommonParameter;

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSpreadUrl(String spreadUrl) {
        this.spreadUrl = spreadUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSuccessAction(String successAction) {
        this.successAction = successAction;
    }

    public void setCommentUrl(String commentUrl) {
        this.commentUrl = commentUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setNeedCommonParameter(boolean needCommonParameter) {
        this.needCommonParameter = needCommonParameter;
    }
}
