/*
 * A single-method callback that passes a String result back to the calling code.
 */
package com.velberia.iciba.sdk2.callback;

/** 
 * 返回结果给外部调用程序的回调
 */
public interface StringCallback {
	public void onResult(String result);
}
