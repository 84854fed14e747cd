package com.belderix.iydcore.event.comment;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Asks for a comment screen, started by the activity named refTag: flag "bookComment" or
 * "chapterComment" comments on a book or chapter (shareData); any other a page's own comment
 * (commentData).
 */
public class CommentEvent extends LoadingCallback {

    public String refTag;
    public String flag;
    public ShareData shareData;
    public CommentData commentData;

    /**
     * For book or chapter comments; commentData stays null.
     */
    public CommentEvent(String refTag, String flag, ShareData shareData) {
        this.refTag = refTag;
        this.flag = flag;
        this.shareData = shareData;
    }

    /**
     * For a page's own comment. flag and shareData stay null, so flag matches neither
     * "bookComment" nor "chapterComment".
     */
    public CommentEvent(String refTag, CommentData commentData) {
        this.refTag = refTag;
        this.commentData = commentData;
    }

    /** The book (or chapter) to comment on; tag 1 once it is known. */
    public static class ShareData extends LoadingCallback {
        public String flag;
        public String msg;
        public String icon;
        public String subject;
        public String id;
        public String spreadUrl;
        public String bookName;
        public String chapterId;
        public String title;
        public String from;
        /**
         * Null unless set; no constructor fills any field here.
         */
        public String[] refreshUrls;
    }

    /** A page's comment: sent to commentUrl, then jumpUrl is opened. */
    public static class CommentData {
        public String msg;
        public String icon;
        public String subject;
        public String id;
        public String spreadUrl;
        public String commentSuccessAction;
        public String title;
        public String commentUrl;
        public String jumpUrl;
        public boolean needCommonParameter;
    }
}
