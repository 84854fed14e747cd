package com.belderix.iydcore.dao.bookshelf;

import java.util.Date;

/**
 * Entity mapped to table BOOK. One row per book on the shelf, keyed by the row id; bookId is the
 * store's id of the book.
 */
public class Book {

    /**
     * Null until the row is inserted. BookDao then sets it from the new row id.
     */
    private Long id;
    private String bookId;
    private String bookName;
    private String customName;
    private String author;
    private String detail;
    private String incipit;
    private String coverUri;
    private String customCoverUri;
    private String firstLetter;
    /**
     * Primitive because the column is NOT NULL. A rating that was never set is stored as 0.
     */
    private float bookStars;
    private float myStars;
    /**
     * Stored as milliseconds since the epoch. A null date stays NULL.
     */
    private Date addedDate;
    private Date lastReadDate;
    /**
     * Stored as 1 or 0. On read, any non-zero value becomes true.
     */
    private boolean downloaded;
    private String downloadStatus;
    private String filePath;
    /**
     * Stored as an integer and cast back to byte on read, so only -128 to 127 come back unchanged.
     */
    private byte addedFrom;
    /**
     * NOT NULL column. It is 0 if never set.
     */
    private int type;
    private String cmBookId;
    /**
     * Boxed, unlike the primitive fields, so a book without a classification is stored as NULL.
     */
    private Long classificationId;
    private Integer extIntA;
    private Long extLongA;
    private String extStrA;

    /**
     * Fields start as null, 0 or false. BookDao.readEntity then fills every one from a cursor row.
     */
    public Book() {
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

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getIncipit() {
        return incipit;
    }

    public void setIncipit(String incipit) {
        this.incipit = incipit;
    }

    public String getCoverUri() {
        return coverUri;
    }

    public void setCoverUri(String coverUri) {
        this.coverUri = coverUri;
    }

    public String getCustomCoverUri() {
        return customCoverUri;
    }

    public void setCustomCoverUri(String customCoverUri) {
        this.customCoverUri = customCoverUri;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public float getBookStars() {
        return bookStars;
    }

    public void setBookStars(float bookStars) {
        this.bookStars = bookStars;
    }

    public float getMyStars() {
        return myStars;
    }

    public void setMyStars(float myStars) {
        this.myStars = myStars;
    }

    public Date getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(Date addedDate) {
        this.addedDate = addedDate;
    }

    public Date getLastReadDate() {
        return lastReadDate;
    }

    public void setLastReadDate(Date lastReadDate) {
        this.lastReadDate = lastReadDate;
    }

    public boolean getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public byte getAddedFrom() {
        return addedFrom;
    }

    public void setAddedFrom(byte addedFrom) {
        this.addedFrom = addedFrom;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCmBookId() {
        return cmBookId;
    }

    public void setCmBookId(String cmBookId) {
        this.cmBookId = cmBookId;
    }

    public Long getClassificationId() {
        return classificationId;
    }

    public void setClassificationId(Long classificationId) {
        this.classificationId = classificationId;
    }

    public Integer getExtIntA() {
        return extIntA;
    }

    public void setExtIntA(Integer extIntA) {
        this.extIntA = extIntA;
    }

    public Long getExtLongA() {
        return extLongA;
    }

    public void setExtLongA(Long extLongA) {
        this.extLongA = extLongA;
    }

    public String getExtStrA() {
        return extStrA;
    }

    public void setExtStrA(String extStrA) {
        this.extStrA = extStrA;
    }

}
