package com.belderix.iydcore.event.amusement;

import com.belderix.iydcore.dao.amusement.AmusementRecord;
import com.belderix.iydtools.app.LoadingCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks (tag 0) for the amusement center's stored records; action 13 lists them all. The answer
 * (tag 1) carries the same action and the records.
 */
public class AmusementListEvent extends LoadingCallback {

    /**
     * The answer repeats the asked action, so a receiver can tell which request it answers.
     */
    public int action;
    public List<AmusementRecord> list = new ArrayList<AmusementRecord>();
}
