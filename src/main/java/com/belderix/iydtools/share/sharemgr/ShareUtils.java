package com.belderix.iydtools.share.sharemgr;

/**
 * Fills a share text template (a string resource with one %s) with its value.
 */
public class ShareUtils
{

    public static String format(String template, String value)
    {
        return String.format(template, value);
    }

}
