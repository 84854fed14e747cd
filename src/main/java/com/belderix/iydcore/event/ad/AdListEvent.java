package com.belderix.iydcore.event.ad;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Has no fields of its own, only LoadingCallback's state, such as tag.
 */
public class AdListEvent extends LoadingCallback {
}
