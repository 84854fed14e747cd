package com.belderix.iydcore.dao.bookcity.knowledge;

/**
 * A knowledge item the web page asks to download: its id and the epub address.
 */
public class KnowledgeItem {

    /**
     * Both fields start null until the setters fill them.
     */
    private String id;
    private String epubUrl;

    public void setId(String id) {
        this.id = id;
    }

    public void setEpubUrl(String epubUrl) {
        this.epubUrl = epubUrl;
    }

}
