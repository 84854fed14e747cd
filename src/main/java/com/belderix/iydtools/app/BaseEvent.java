package com.belderix.iydtools.app;

/**
 * A result event that also reports progress: item index of size.
 */
public class BaseEvent extends LoadingCallback {

    public int index;
    public int size;
}
