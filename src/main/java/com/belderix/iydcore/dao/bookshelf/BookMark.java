package com.belderix.iydcore.dao.bookshelf;

import com.belderix.iydcore.dao.DaoSession;

import de.greenrobot.dao.DaoException;

import java.util.Date;

/**
 * Entity mapped to table BOOK_MARK. type 0 is the reading position, 1 a bookmark, 2 a note.
 * bookId is the row id of the Book, which getBook() loads.
 *
 * Callers reach some columns under more than one name; each name pair below is one column:
 * startPos/selectStartPos (SELECT_START_POS), endPos/selectEndPos (SELECT_END_POS),
 * selectedText/content/keyword (KEYWORD, the marked text), comment/note/remark (COMMENT, the
 * reader's own words), percent/progress (PERCENT), createDate/date/localCDate/updateTime
 * (CREATE_DATE).
 */
public class BookMark {

    /**
     * Null until the row is inserted.
     */
    private Long id;
    private Long bookId;
    private String bookKey;
    private String chapterId;
    private String chapterName;
    /**
     * Primitive, so an unset type is 0, the reading position.
     */
    private int type;
    private String selectStartPos;
    private String selectEndPos;
    private String label;
    private String keyword;
    private String comment;
    /**
     * Boxed, so an unset percent stays null rather than 0.
     */
    private Float percent;
    private Date createDate;
    private String extra;
    private String sourceId;
    private String serverId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private Book book;
    /**
     * The bookId that the cached book was loaded for. When bookId differs from it, getBook() loads
     * again.
     */
    private Long book__resolvedKey;

    public BookMark() {
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBookId() {
        return bookId;
    }

    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }

    public String getBookKey() {
        return bookKey;
    }

    public void setBookKey(String bookKey) {
        this.bookKey = bookKey;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSelectStartPos() {
        return selectStartPos;
    }

    public void setSelectStartPos(String selectStartPos) {
        this.selectStartPos = selectStartPos;
    }

    public void setStartPos(String startPos) {
        this.selectStartPos = startPos;
    }

    public String getSelectEndPos() {
        return selectEndPos;
    }

    public void setSelectEndPos(String selectEndPos) {
        this.selectEndPos = selectEndPos;
    }

    public void setEndPos(String endPos) {
        this.selectEndPos = endPos;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Returns the same field as getKeyword().
     */
    public String getContent() {
        return keyword;
    }

    public void setContent(String content) {
        this.keyword = content;
    }

    public void setSelectedText(String selectedText) {
        this.keyword = selectedText;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getNote() {
        return comment;
    }

    public void setNote(String note) {
        this.comment = note;
    }

    public String getRemark() {
        return comment;
    }

    public Float getPercent() {
        return percent;
    }

    public void setPercent(Float percent) {
        this.percent = percent;
    }

    public void setProgress(Float progress) {
        this.percent = progress;
    }

    public Date getUpdateTime() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setDate(Date date) {
        this.createDate = date;
    }

    public void setLocalCDate(Date localCDate) {
        this.createDate = localCDate;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /** To-one relationship, resolved on first access. */
    public Book getBook() {
        // Reads bookId once so the check, the load and the cached key all use the same value.
        Long __key = this.bookId;
        // Loads only when nothing is cached yet or bookId has changed. A null result is cached too
        // and is returned until bookId changes.
        if (book__resolvedKey == null || !book__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BookDao targetDao = daoSession.getBookDao();
            Book bookNew = targetDao.load(__key);
            // The book and its key are assigned together under this object's lock. The load itself
            // runs before the lock is taken.
            synchronized (this) {
                book = bookNew;
                book__resolvedKey = __key;
            }
        }
        return book;
    }

}
