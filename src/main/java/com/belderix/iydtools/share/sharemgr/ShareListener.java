package com.belderix.iydtools.share.sharemgr;

/**
 * 分享监听
 */
public interface ShareListener
{
    /**
     * 回调
     * @param code    结果码
     * @param message 结果Message
     */
    void onResult(int code, String message);

}
