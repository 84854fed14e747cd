/*
 * Holds the title, text, links and image reference of one share. Each field is marked @Expose, so
 * a Gson serializer set to require that annotation includes them. Values come in only through the
 * constructors and are read through getters; the class has no setters.
 */
package com.belderix.iydtools.share.data;

import com.google.gson.annotations.Expose;

public class ShareData {

    @Expose
    private String title;
    @Expose
    private String msg;
    @Expose
    private String spreadUrl;
    @Expose
    private String imgUrl;
    /**
     * Set only by the five-argument constructor and stays null with the four-argument one. It has
     * no getter, and only toString reads it.
     */
    @Expose
    private String uiTitle;

    /**
     * base constructor
     */
    public ShareData(String imgUrl, String message, String url, String title) {
        // Parameters arrive as imgUrl, message, url, title, which is not the field order;
        // subclasses and callers must pass them in this order.
        this.imgUrl = imgUrl;
        msg         = message;
        spreadUrl        = url;
        this.title  = title;
    }

    /**
     * constructor with uiTitle
     */
    public ShareData(String imgUrl, String message, String url,
                     String title, String uiTitle) {
        this.imgUrl  = imgUrl;
        msg          = message;
        spreadUrl         = url;
        this.title   = title;
        this.uiTitle = uiTitle;
    }

    /**
     * Returns the image url
     */
    public String getImgUrl() {
        return this.imgUrl;
    }

    /**
     * Returns the share text
     */
    public String getMsg() {
        return msg;
    }

    /**
     * Returns the spread url
     */
    public String getSpreadUrl() {
        return spreadUrl;
    }

    /**
     * Returns the title
     */
    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        // The label is fixed, so every subclass prints the same prefix; null fields appear as the
        // text null inside the quotes.
        return "IydBaseShareData{" +
                "title='" + title + '\'' +
                ", msg='" + msg + '\'' +
                ", spreadUrl='" + spreadUrl + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", uiTitle='" + uiTitle + '\'' +
                '}';
    }

}
