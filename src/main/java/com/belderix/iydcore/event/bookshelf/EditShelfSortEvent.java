package com.belderix.iydcore.event.bookshelf;

import com.belderix.iydcore.dao.bookshelf.BookClassification;
import com.belderix.iydtools.app.LoadingCallback;

/**
 * Asks (tag 0) for a shelf classification to be added (name), renamed (classification, newName)
 * or deleted (id); action is a ShelfAction. The answer is tag 1 when done, tag 2 when the name is
 * already taken.
 */
public class EditShelfSortEvent extends LoadingCallback {

    private int action;
    private String name;
    private String newName;
    private BookClassification classification;
    private long id;
    private String clsName;
    private String extra;

    /**
     * For adding: only name is set; newName and classification stay null.
     */
    public EditShelfSortEvent(int action, String name) {
        this.action = action;
        this.name = name;
    }

    /**
     * For renaming: classification is the one renamed and newName the wanted name.
     */
    public EditShelfSortEvent(BookClassification classification, String newName, int action) {
        this.classification = classification;
        this.newName = newName;
        this.action = action;
    }

    /**
     * Reply constructor: 1 means done, 2 means the name is taken. The request fields stay unset.
     */
    public EditShelfSortEvent(int tag, int action) {
        this.tag = tag;
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public String getName() {
        return name;
    }

    public String getNewName() {
        return newName;
    }

    public BookClassification getClassification() {
        return classification;
    }

    public long getId() {
        return id;
    }

    /**
     * The id to delete is set only here; it stays 0 otherwise.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getClsName() {
        return clsName;
    }

    /**
     * clsName and extra are set only through their setters, never by a constructor.
     */
    public void setClsName(String clsName) {
        this.clsName = clsName;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
