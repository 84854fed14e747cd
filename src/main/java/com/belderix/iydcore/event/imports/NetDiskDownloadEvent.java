package com.belderix.iydcore.event.imports;

import com.belderix.iydcore.model.ImportFile;

/** A net-disk download's news: state 1001 progress, 1002 failed, 1003 status changed. */
public class NetDiskDownloadEvent {

    public int diskIndex;
    public int state;
    public ImportFile importFile;

    /**
     * state is stored unchecked; values outside the listed codes are not rejected here.
     */
    public NetDiskDownloadEvent(int diskIndex, int state, ImportFile importFile) {
        this.diskIndex = diskIndex;
        this.state = state;
        this.importFile = importFile;
    }
}
