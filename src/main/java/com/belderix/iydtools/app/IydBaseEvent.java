package com.belderix.iydtools.app;

/**
 * A result event made by class name: id names what it is about, senderClass who asked, error why
 * it failed (tag 2).
 */
public class IydBaseEvent extends LoadingCallback {

    /**
     * Plain fields that stay null until the poster sets them.
     */
    public Class<?> senderClass;
    public String id;
    public String error;
}
