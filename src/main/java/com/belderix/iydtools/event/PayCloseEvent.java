package com.belderix.iydtools.event;

/** The user went home from a screen over the main one: the screens opened on the way close. */
public class PayCloseEvent {
}
