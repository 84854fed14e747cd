package com.belderix.iydcore.dao.sync;

/**
 * Entity mapped to table SYNC_MARK: a bookmark, note or reading position waiting to be sent to
 * the cloud. Its TYPE column is 100 for a note, 101 for a bookmark and 102 for the reading
 * position.
 *
 * The writers and the upload read the same columns under different names; each pair is one
 * column: syncType (TYPE), noteText/keyword (KEYWORD), data/position (POSITION),
 * bookName/resourceName (RESOURCE_NAME), updatedAt/localCDate (LOCAL_CDATE, milliseconds).
 */
public class SyncMark {

    /**
     * Null until inserted; SyncBookMarkDao.updateKeyAfterInsert then sets it from the row id.
     */
    private Long id;
    private String bookId;
    private String resourceName;
    private String chapterId;
    private String chapterName;
    private String comment;
    private String keyword;
    private String position;
    private Long localCDate;
    private String action;
    private Long type;
    private String serverId;

    public SyncMark() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getResourceName() {
        return resourceName;
    }

    /**
     * Writes resourceName, the field getResourceName returns; there is no separate bookName field.
     */
    public void setBookName(String bookName) {
        this.resourceName = bookName;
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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * Writes keyword, so getKeyword returns this text.
     */
    public void setNoteText(String noteText) {
        this.keyword = noteText;
    }

    public String getPosition() {
        return position;
    }

    /**
     * Writes position, so getPosition returns this value.
     */
    public void setData(String data) {
        this.position = data;
    }

    public Long getLocalCDate() {
        return localCDate;
    }

    /**
     * Writes localCDate, so getLocalCDate returns this value.
     */
    public void setUpdatedAt(Long updatedAt) {
        this.localCDate = updatedAt;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Long getSyncType() {
        return type;
    }

    /**
     * Writes the field that bindValues reads through getSyncType.
     */
    public void setSyncType(Long syncType) {
        this.type = syncType;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

}
