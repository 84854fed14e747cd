package com.belderix.iydcore.event.fileimport;

import java.util.ArrayList;

/**
 * The file types (extensions without the dot) an import scan looks for.
 */
public class ImportFileTypesEvent {

    public ArrayList<String> types;

    /**
     * The list is stored as passed, not copied, so later changes by the caller show here.
     */
    public ImportFileTypesEvent(ArrayList<String> types) {
        this.types = types;
    }
}
