/*
 * Event carrying an ad link and an image address. The no-argument form sets tag 0. The two-string
 * form sets tag 1 when url is non-empty and tag 2 when it is null or empty.
 */
package com.belderix.iydcore.ads;

import android.text.TextUtils;

import com.belderix.iydtools.app.LoadingCallback;

public class GetTuiADataEvent extends LoadingCallback {

	public String url;
	public String imageUrl;
	
	public GetTuiADataEvent() {
		tag = 0;
	}
	
	public GetTuiADataEvent(String url, String imageUrl) {
		if (!TextUtils.isEmpty(url)) {
			this.tag = 1;
		} else {
			tag = 2;
		}
		
		this.url = url;
		this.imageUrl = imageUrl;
	}

	@Override
	public String toString() {
		return "GetTuiADataEvent{" +
				"url='" + url + '\'' +
				", imageUrl='" + imageUrl + '\'' +
				'}';
	}
}
