package com.belderix.iydcore.ads;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * The key constructor sets tag 0. The result constructor sets 1 for true, 2 for false.
 */
public class StringDataEvent extends LoadingCallback {

	public String key;
	public String url;
	
	public StringDataEvent(String key) {
		this.key = key;
		tag = 0;
	}
	
	public StringDataEvent(boolean result, String data) {
		url = data;
		if (result) {
			tag = 1;
		} else {
			tag = 2;
		}
	}
	
}
