/*
 * ShareData subtype that adds nothing; only its runtime type sets it apart.
 */
package com.belderix.iydtools.share.data;

public class QQShareData extends ShareData {

    public QQShareData(String imgUrl, String msg, String spreadUrl, String title) {
        super(imgUrl, msg, spreadUrl, title);
    }

}
