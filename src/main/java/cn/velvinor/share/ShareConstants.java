package cn.velvinor.share;

/**
 * Share subjects as the share statistics name them.
 */
public class ShareConstants {

    /**
     * These strings are the subject names in the share statistics; renaming one changes what is
     * reported.
     */
    public static final String SUBJECT_INVITE = "invite_friend";
    public static final String SUBJECT_BOOK_DETAIL = "book_detail";
    public static final String SUBJECT_BOOK_CHAPTER = "book_chapter";
    public static final String SUBJECT_BOOK_NOTE = "book_note";
    public static final String SUBJECT_BOOK_QUOTE = "book_quote";
    public static final String SUBJECT_KNOWLEDGE_DETAIL = "knowledge_detail";
}
