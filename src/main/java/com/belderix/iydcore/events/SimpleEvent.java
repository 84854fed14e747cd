/*
 * Event that adds no fields or tag setting to LoadingCallback.
 */
package com.belderix.iydcore.events;

import com.belderix.iydtools.app.LoadingCallback;

public class SimpleEvent extends LoadingCallback {

}
