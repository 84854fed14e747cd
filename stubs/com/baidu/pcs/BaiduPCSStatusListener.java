package com.baidu.pcs;

/**
 * Stands in for the Baidu PCS SDK's transfer listener: told how many bytes of the total have
 * moved so far.
 */
public abstract class BaiduPCSStatusListener {

    public abstract void onProgress(long bytes, long total);
}
