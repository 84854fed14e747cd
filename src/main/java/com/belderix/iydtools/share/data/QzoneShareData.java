/*
 * ShareData subtype with no extra state, passing all four values to super.
 */
package com.belderix.iydtools.share.data;

public class QzoneShareData extends ShareData {

    public QzoneShareData(String imgUrl, String msg, String spreadUrl, String title) {
        super(imgUrl, msg, spreadUrl, title);
    }

}
