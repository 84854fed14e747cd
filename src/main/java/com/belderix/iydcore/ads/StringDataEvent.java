/*
 * Event holding a user agent (tag 0) or an ad JSON result, tagged 1 when result is true and 2 when
 * it is false.
 */
package com.belderix.iydcore.ads;

import com.belderix.iydtools.app.LoadingCallback;

public class StringDataEvent extends LoadingCallback {

	public String userAgent;
	public String adJson;
	
	public StringDataEvent(String userAgent) {
		this.userAgent = userAgent;
		tag = 0;
	}
	
	public StringDataEvent(boolean result, String data) {
		adJson = data;
		if (result) {
			tag = 1;
		} else {
			tag = 2;
		}
	}
	
}
