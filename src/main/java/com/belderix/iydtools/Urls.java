package com.belderix.iydtools;

import com.belderix.iydtools.net.NetConfig;

/**
 * URLs of the app's servers outside NetConfig.
 */
public class Urls {

    /**
     * Built from NetConfig.HOST, so it follows whichever host NetConfig names.
     */
    public static final String STATISTIC_URL = NetConfig.HOST + "/statistics";
}
