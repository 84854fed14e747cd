package com.belderix.iydcore.dao.share;

/** A comment on a book or a chapter, shared when written; refreshUrls are the pages to refresh after. */
public class CommentShareInfo {

    /**
     * Every field is public and each setter only assigns, so a direct write and a setter call have
     * the same effect. needRefresh stays false until set.
     */
    public boolean needRefresh;
    public String icon;
    public String id;
    public String spreadUrl;
    public String bookName;
    public String chapterId;
    public String title;
    public String subject;
    /**
     * The setter keeps the caller's array itself, so later changes to that array show here.
     */
    public String[] refreshUrls;
    public String msg;
    public String commentType;

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSpreadUrl(String spreadUrl) {
        this.spreadUrl = spreadUrl;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setRefreshUrls(String[] refreshUrls) {
        this.refreshUrls = refreshUrls;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setCommentType(String commentType) {
        this.commentType = commentType;
    }
}
