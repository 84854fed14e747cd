package com.belderix.xingepush;

import java.io.Serializable;

/** The page a push notification opens. */
public class SecondPageData implements Serializable {

    public String url;

    public SecondPageData(String url) {
        this.url = url;
    }
}
