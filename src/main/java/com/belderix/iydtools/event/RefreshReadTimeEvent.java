package com.belderix.iydtools.event;

/** The reading time changed. */
public class RefreshReadTimeEvent {
}
