package com.belderix.iydcore.event.personal;

/** Runs what a page asked for after a payment; its class name travels in the recharge data. */
public class PostPayActionEvent {
}
