package com.belderix.iydreader.uireader.anim;

public class PageAnim {

    /**
     * The page-turn effect: a curl, a slide, or none.
     */
    public enum Anim {
        CURL, SLIDE, NO_ANIM
    }
}
