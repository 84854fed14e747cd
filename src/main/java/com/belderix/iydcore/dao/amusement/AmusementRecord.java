package com.belderix.iydcore.dao.amusement;

/**
 * One app of the amusement center and its install state, as listed by AmusementListEvent.
 */
public class AmusementRecord {

    /**
     * Null until the row is inserted. AmusementRecordDao then sets it from the new row id.
     */
    private Long id;
    private String packageName;
    private Integer state;

    public AmusementRecord() {
    }

    /**
     * Arguments come in the order AmusementRecordDao.readEntity reads the columns: id, package
     * name, state.
     */
    public AmusementRecord(Long id, String packageName, Integer state) {
        this.id = id;
        this.packageName = packageName;
        this.state = state;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

}
