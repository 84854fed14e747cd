package com.belderix.iydcore.dao.bookshelf;

import java.util.Date;

/**
 * Entity mapped to table BOOK_CLASSIFICATION: a shelf category. A non-zero extIntA is the
 * server's id for it. bookCount is not stored; it is filled in when the shelf is counted.
 */
public class BookClassification {

    private Long id;
    private String name;
    private String firstLetter;
    /**
     * Stored as milliseconds since the epoch.
     */
    private Date createTime;
    private Integer extIntA;

    /**
     * Has no column in BookClassificationDao, so it is 0 after every load until set.
     */
    private int bookCount;

    /**
     * BookClassificationDao creates instances with this constructor and then fills them through
     * the setters.
     */
    public BookClassification() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Integer getExtIntA() {
        return extIntA;
    }

    public void setExtIntA(Integer extIntA) {
        this.extIntA = extIntA;
    }

    public void setBookCount(int bookCount) {
        this.bookCount = bookCount;
    }

}
