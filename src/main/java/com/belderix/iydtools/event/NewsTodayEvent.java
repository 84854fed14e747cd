package com.belderix.iydtools.event;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * No fields of its own; only the inherited tag tells request from reply.
 */
public class NewsTodayEvent extends LoadingCallback {
}
