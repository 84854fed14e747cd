/*
 * Share payload that adds one Gson-exposed link, extraUrl, to the common ShareData fields;
 * extraUrl is the first constructor argument.
 */
package com.belderix.iydtools.share.data;

import com.google.gson.annotations.Expose;

public class ExtendedShareData extends ShareData {

    @Expose
    private String extraUrl;

    public ExtendedShareData(String extraUrl, String imgUrl, String msg, String spreadUrl, String title) {
        super(imgUrl, msg, spreadUrl, title);
        this.extraUrl = extraUrl;
    }

    public String getExtraUrl() {
        return extraUrl;
    }

}
