package com.belderix.iydcore.event.ad;

import com.belderix.iydcore.dao.ad.AdModel;

/** An ad was clicked on the screen activityClass, in the slot tagged itemTag. */
public class AdClickEvent {

    public AdModel adModel;
    public Class<?> activityClass;
    public String itemTag;

    /**
     * The fields keep the references passed in; the AdModel is not copied.
     */
    public AdClickEvent(AdModel adModel, Class<?> activityClass, String itemTag) {
        this.adModel = adModel;
        this.activityClass = activityClass;
        this.itemTag = itemTag;
    }
}
