package com.belderix.iydcore.event.push;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Carries no data of its own beyond the inherited LoadingCallback state.
 */
public class PushRegisterEvent extends LoadingCallback {
}
