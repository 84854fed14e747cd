package com.belderix.iydcore.event.channel;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Has no fields of its own, only LoadingCallback's state.
 */
public class ChannelChoiceEvent extends LoadingCallback {
}
