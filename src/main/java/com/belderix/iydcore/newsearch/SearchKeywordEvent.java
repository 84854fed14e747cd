package com.belderix.iydcore.newsearch;

import com.belderix.iydtools.app.LoadingCallback;

import java.util.List;

/** The search keyword (and the keyword list) for the search line of the page of class className. */
public class SearchKeywordEvent extends LoadingCallback {

    /**
     * A class name string, unlike the Class objects the other events carry.
     */
    public String className;
    public String keyword;
    public List<String> list;

    public SearchKeywordEvent(String className, String keyword, List<String> list) {
        this.className = className;
        this.keyword = keyword;
        this.list = list;
    }
}
