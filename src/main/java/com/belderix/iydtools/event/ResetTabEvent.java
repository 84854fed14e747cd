package com.belderix.iydtools.event;

/** The main screen's tabs are reset: the screens opened over them close. */
public class ResetTabEvent {
}
