/*
 * Plain holder for one ad: its name, target URL, image URLs, show and click tracking URLs, action
 * and download URL. The three lists start empty, not null.
 */
package com.belderix.iydtools.adutils;

import java.util.ArrayList;
import java.util.List;

public class AdInfo {

    public String adName;

    public String url;

    public List<String> imageUrls;

    public List<String> showUrls;

    public List<String> clickUrls;

    public String action;

    public String downloadUrl;

    public AdInfo() {
        imageUrls = new ArrayList<>();
        showUrls = new ArrayList<>();
        clickUrls = new ArrayList<>();
    }
}
