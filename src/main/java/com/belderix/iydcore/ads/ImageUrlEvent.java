package com.belderix.iydcore.ads;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Carries only the ad JSON, and no tag is set in this class.
 */
public class ImageUrlEvent extends LoadingCallback {

	public String adJson;
}
