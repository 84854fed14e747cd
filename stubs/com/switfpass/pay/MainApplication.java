// Stand-in for the SwiftPass payment SDK (com.switfpass.pay): the trade type the app names.
package com.switfpass.pay;

public class MainApplication {

    /** QQ wallet paid on the SDK's web page. */
    public static final String PAY_QQ_WAP = "pay.qq.wappay";
}
