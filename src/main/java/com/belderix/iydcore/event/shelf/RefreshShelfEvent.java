package com.belderix.iydcore.event.shelf;

/**
 * The shelf's books have changed and the shelf should reload them.
 */
public class RefreshShelfEvent {
}
