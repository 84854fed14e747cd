package com.belderix.iydcore.dao.amusement;

/**
 * One app of the amusement center and its install state, as listed by AmusementListEvent.
 */
public class AmusementRecord {

    private String packageName;
    private Integer state;

    public String getPackageName() {
        return packageName;
    }

    public Integer getState() {
        return state;
    }

}
