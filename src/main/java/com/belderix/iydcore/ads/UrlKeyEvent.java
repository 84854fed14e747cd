/*
 * Event pairing an ad JSON string with a user agent; its constructor always sets tag 0.
 */
package com.belderix.iydcore.ads;

import com.belderix.iydtools.app.LoadingCallback;

public class UrlKeyEvent extends LoadingCallback {

	public String adJson;
	public String userAgent;
	
	public UrlKeyEvent(String adJson, String userAgent) {
		this.adJson = adJson;
		this.userAgent = userAgent;
		tag = 0;
	}
}
