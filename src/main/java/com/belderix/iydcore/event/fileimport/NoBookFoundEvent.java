package com.belderix.iydcore.event.fileimport;

/**
 * A scan of the phone found no book file.
 */
public class NoBookFoundEvent {
}
