package com.belderix.iydtools.event;

/**
 * Closes the pay screens.
 */
public class PayFinishEvent {
}
