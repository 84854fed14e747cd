package com.belderix.iydtools.app;

/**
 * A result event that also reports progress: item index of size.
 */
public class BaseEvent extends IydBaseEvent {

    /**
     * Plain fields that stay 0 until the poster sets them.
     */
    public int index;
    public int size;
}
