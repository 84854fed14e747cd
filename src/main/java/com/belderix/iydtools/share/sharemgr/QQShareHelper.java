/*
 * Builds parameter Bundles and opens the Tencent SDK share screen on ShareManager.mContext, which
 * must be an Activity. Each share call installs a fresh BaseUiListener. The host's
 * onActivityResult must be forwarded here so the SDK can call that listener, which turns complete,
 * error and cancel into codes 0, 1 and 2 through the inherited static dispatch.
 */
package com.belderix.iydtools.share.sharemgr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belderix.iydtools.utils.IydLog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQShareHelper extends ShareResultDispatcher
{

    private Tencent tencent = null;

    public QQShareHelper(String appId)
    {
        // Reads ShareManager.mContext at construction, so the manager must assign it first, as its
        // constructor does before creating the helpers.
        tencent = Tencent.createInstance(appId, ShareManager.mContext);
    }

    /**
     * 分享图片到QQ，网络地址或本地路径
     * @param url
     * @param title
     * @param summary
     */
    public void shareImage(String url, String title, String summary)
    {
        printLog("shareImage");
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("title", title);
        params.putString("summary", summary);
        // A null url throws here. Anything not starting with the http or https scheme is treated
        // as a local path and goes under imageLocalUrl.
        if (url.startsWith("http://") || url.startsWith("https://"))
        {
            params.putString("imageUrl", url);
        } else
        {
            params.putString("imageLocalUrl", url);
        }
        // Replaced per share, so only the latest request's callbacks reach the listener that
        // onActivityResult hands to the SDK.
        uiListener = new BaseUiListener();
        tencent.shareToQQ((Activity) ShareManager.mContext, params, uiListener);
    }

    /**
     * 分享纯文字信息到QQ
     *
     * @param content
     * @param title
     */
    public void shareText(String content, String title)
    {
        printLog("shareText");
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", content);
        params.putString("summary", title);
        uiListener = new BaseUiListener();
        tencent.shareToQQ((Activity) ShareManager.mContext, params, uiListener);

    }

    /**
     * 分享一个链接到QQ
     *
     * @param title      分享的标题
     * @param summary    分享内容的摘要
     * @param url        点击消息链接的目标url
     * @param imgUrl     分享图文消息时，标题的缩略图
     */
    public void shareWebpage(String title, String summary, String url, String imgUrl)
    {
        printLog("shareHtml");

        // An empty target reports failure code 1 at once and never opens the SDK.
        if (url == null || url.equals(""))
        {
            dispatch(1, "链接地址为空");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", title);
        bundle.putString("summary", summary);
        bundle.putString("targetUrl", url);
        // The thumbnail key is left out when imgUrl is null or empty.
        if (!TextUtils.isEmpty(imgUrl))
        {
            bundle.putString("imageUrl", imgUrl);
        }
        uiListener = new BaseUiListener();
        IydLog.e("InkeSdk", "shareqq" + url);
        tencent.shareToQQ((Activity) ShareManager.mContext, bundle, uiListener);

    }

    private BaseUiListener uiListener = null;

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        printLog("onActivityResult");
        // Before any share, uiListener is null and the result is dropped.
        if (uiListener != null)
        {
            printLog("onActivityResult mBaseUiListener");
            Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
        }
    }

    /**
     * Each callback reports through the static dispatch, so it reaches whichever ShareListener was
     * set last on any dispatcher.
     */
    private class BaseUiListener implements IUiListener
    {
        @Override
        public void onComplete(Object response)
        {
            printLog("BaseUiListener onComplete " + response);
            dispatch(0, ShareManager.getMessage(0));
        }

        @Override
        public void onError(UiError e)
        {
            printLog("BaseUiListener onError " + e.errorCode + " " + e.errorDetail + " "
                    + e.errorMessage);
            dispatch(1, ShareManager.getMessage(1));
        }

        @Override
        public void onCancel()
        {
            printLog("BaseUiListener onCancel ");
            dispatch(2, ShareManager.getMessage(2));
        }

    }

    /**
     * Empty body, so every printLog call in this class produces no output.
     */
    private void printLog(String msg)
    {
    }

}
