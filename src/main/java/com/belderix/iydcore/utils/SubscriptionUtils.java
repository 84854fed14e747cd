package com.belderix.iydcore.utils;

import com.belderix.iydcore.model.UserSubscription;
import com.belderix.iydtools.PrefUtils;

/**
 * Keeps a user's subscription in the app's preferences, under keys prefixed with the user id.
 */
public class SubscriptionUtils {

    public static void saveSubscription(UserSubscription subscription) {
        // Each key joins userId and a suffix, e.g. "42SubscriptionEnd", so users' values stay
        // apart.
        String userId = subscription.userId;
        PrefUtils.putBoolean(userId + "Subscription", subscription.subscribed);
        PrefUtils.putLong(userId + "SubscriptionStart", subscription.subscriptionStart);
        PrefUtils.putLong(userId + "SubscriptionEnd", subscription.subscriptionEnd);
        PrefUtils.putLong(userId + "SubscriptionServerCurrent", subscription.serverCurrentTime);
    }
}
