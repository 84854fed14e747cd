package com.belderix.iydcore.ads;

import com.belderix.iydtools.app.LoadingCallback;

public class UrlKeyEvent extends LoadingCallback {

	public String url;
	public String key;
	
	/**
	 * This is the only constructor, so tag always starts at 0.
	 */
	public UrlKeyEvent(String url, String key) {
		this.url = url;
		this.key = key;
		tag = 0;
	}
}
