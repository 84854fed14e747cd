package com.belderix.iydcore.event.ad;

import com.belderix.iydcore.dao.ad.AdModel;
import com.belderix.iydtools.app.LoadingCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for the cached ads of the given types for a screen; the answer carries them by type.
 */
public class RequestAdsEvent extends LoadingCallback {

    public Class<?> targetClass;
    public int[] types;
    /**
     * Starts empty rather than null, so the answer can add a list for each entry of types.
     */
    public Map<Integer, List<AdModel>> adsByType = new HashMap<Integer, List<AdModel>>();

    public RequestAdsEvent(Class<?> targetClass, int[] types) {
        this.targetClass = targetClass;
        this.types = types;
    }
}
