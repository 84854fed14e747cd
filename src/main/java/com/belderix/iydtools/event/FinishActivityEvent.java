package com.belderix.iydtools.event;

/**
 * No fields: receiving one of this type is the whole message.
 */
public class FinishActivityEvent {
}
