/*
 * Keeps one static ShareListener shared by every subclass; setListener on any helper replaces it,
 * and dispatch does nothing while unset.
 */
package com.belderix.iydtools.share.sharemgr;

public abstract class ShareResultDispatcher
{
    static ShareListener listener;

    public void setListener(ShareListener lis)
    {
        listener = lis;
    }

    public static void dispatch(int code, String message)
    {
        if (listener != null) {
            listener.onResult(code, message);
        }
    }

}
