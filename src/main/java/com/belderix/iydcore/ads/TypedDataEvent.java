/*
 * Ad event keyed by a type number. The first two constructors, with or without a width and height,
 * set tag 0. The third stores the ad JSON and sets tag 1 for a true result, 2 otherwise.
 */
package com.belderix.iydcore.ads;

import com.belderix.iydtools.app.LoadingCallback;

public class TypedDataEvent extends LoadingCallback {

	public int type = 0;
	public String adJson;
	public int width;
	public int height;
	
	public TypedDataEvent(int type) {
		this.type = type;
		tag = 0;
	}

	public TypedDataEvent(int type, int width, int height) {
		this.type = type;
		this.width = width;
		this.height = height;
		tag = 0;
	}
	
	public TypedDataEvent(boolean result, String data, int type) {
		adJson = data;
		this.type = type;
		if (result) {
			tag = 1;
		} else {
			tag = 2;
		}
	}
	
}
