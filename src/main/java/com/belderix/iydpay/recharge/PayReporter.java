package com.belderix.iydpay.recharge;

import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.event.AnalyticsEvent;

/**
 * Reports each payment's outcome to the app's statistics: category "pay", the outcome as the
 * action, the payment type as the label and, for a failure, its message, marked by whether the
 * server had answered.
 */
public class PayReporter {

    public static void reportFailure(IydBaseApplication app, boolean serverAnswered, String message, String type) {
        // The "server: " or "client: " prefix tells failures reported by the server from local
        // ones; a null message shows as "null".
        app.getEventBus().post(new AnalyticsEvent("pay", "failure", type, "pay", (serverAnswered ? "server: " : "client: ") + message));
    }

    public static void reportSuccess(IydBaseApplication app, String type) {
        // Success and cancel carry no message, only category, action and label.
        app.getEventBus().post(new AnalyticsEvent("pay", "success", type, "pay"));
    }

    public static void reportCancel(IydBaseApplication app, String type) {
        app.getEventBus().post(new AnalyticsEvent("pay", "cancel", type, "pay"));
    }
}
