package com.belderix.iydcore.dao.sync;

/**
 * Entity mapped to table SYNC_SORT_ENTRY: a classification change ("add", "update", "del")
 * waiting to be sent to the cloud. A non-zero extIntA is the server's id of the classification.
 */
public class SyncSortEntry {

    /**
     * Null until the row is inserted; the DAO then sets the new row id.
     */
    private Long id;
    private String name;
    /**
     * Expected to be "add", "update" or "del"; nothing here checks it.
     */
    private String action;
    private Integer extIntA;

    public SyncSortEntry() {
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
