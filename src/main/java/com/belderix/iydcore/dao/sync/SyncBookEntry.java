package com.belderix.iydcore.dao.sync;

/**
 * Entity mapped to table SYNC_BOOK_ENTRY: a shelf change ("fav", "updateSort") waiting to be
 * sent to the cloud. name and extIntA are those of the classification the book moved to.
 */
public class SyncBookEntry {

    /**
     * Null until inserted; SyncBookDao.updateKeyAfterInsert then sets it from the row id.
     */
    private Long id;
    private String bookId;
    private String bookName;
    private String name;
    private String action;
    /**
     * Integer rather than int, so an unset value stays null and is stored as NULL instead of 0.
     */
    private Integer extIntA;

    public SyncBookEntry() {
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

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Integer getExtIntA() {
        return extIntA;
    }

    public void setExtIntA(Integer extIntA) {
        this.extIntA = extIntA;
    }

}
