package com.belderix.iydpay.paymgr;

import com.belderix.iydtools.app.IydBaseActivity;

/**
 * A channel holding something for its screen (a bound service): let go of when the screen goes.
 */
public interface ChannelPayManager {

    /**
     * Release what the channel holds for this activity, such as a bound service.
     */
    void onDestroy(IydBaseActivity activity);
}
