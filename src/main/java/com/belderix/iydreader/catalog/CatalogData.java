package com.belderix.iydreader.catalog;

/**
 * A book's catalogue; each entry is one chapter.
 */
public class CatalogData {

    /**
     * Plain holder: unset strings stay null, flags false and pageNumber 0.
     */
    public static class CatalogEntry {
        public String chapterId;
        /** The chapter's code at the book store. */
        public String chapterCode;
        public String chapterPath;
        public String title;
        /** "yyyy-MM-dd HH:mm:ss" */
        public String cdate;
        /** The chapter's text is on this device. */
        public boolean isLocal;
        public boolean isFree;
        public int pageNumber;
    }
}
