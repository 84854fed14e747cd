package com.belderix.iydcore.event.sendbook;

/**
 * WeChat came back to the app after a book was sent.
 */
public class WeiXinCallBackEvent {
}
