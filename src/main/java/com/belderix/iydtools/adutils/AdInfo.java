package com.belderix.iydtools.adutils;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes one ad; the three URL lists start empty and non-null.
 */
public class AdInfo {

    public String adName;

    public String url;

    public List<String> clickUrls;

    public List<String> showUrls;

    public List<String> errorUrls;

    public String adImage;

    public String downloadUrl;

    public AdInfo() {
        clickUrls = new ArrayList<>();
        showUrls = new ArrayList<>();
        errorUrls = new ArrayList<>();
    }
}
