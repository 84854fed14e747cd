package com.belderix.iydcore.event.imports;

import android.os.Bundle;

/** Starts the import of an archive: bundle holds "inpath", "filename" and "outpath". */
public class ImportStartEvent {

    public Bundle bundle;
    public Class<?> from;

    /**
     * The bundle is kept as passed, not copied, so later changes show here.
     */
    public ImportStartEvent(Bundle bundle, Class<?> from) {
        this.bundle = bundle;
        this.from = from;
    }
}
