package com.belderix.iydcore.ads;

import com.belderix.iydtools.app.LoadingCallback;

public class UrlTextEvent extends LoadingCallback {

	public String url;
	public String text;
	
	/**
	 * This is the only constructor, so tag always starts at 0.
	 */
	public UrlTextEvent(String url, String text) {
		this.url = url;
		this.text = text;
		tag = 0;
	}
}
