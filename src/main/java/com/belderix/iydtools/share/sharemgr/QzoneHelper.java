package com.belderix.iydtools.share.sharemgr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * Shares to Qzone through the Tencent SDK: a link as image and text (req_type 1), text and images
 * as a mood (req_type 3); mContext must be an Activity when sharing.
 */
public class QzoneHelper extends ShareResultDispatcher
{

    private Tencent tencent;
    private IUiListener uiListener;

    /**
     * Uses ShareManager.mContext, so that context has to be set before a helper is built.
     */
    public QzoneHelper(String appId)
    {
        tencent = Tencent.createInstance(appId, ShareManager.mContext);
    }

    public void shareText(String title, String text)
    {
        Bundle params = new Bundle();
        params.putInt("req_type", 3);
        params.putString("title", title);
        params.putString("summary", text);
        share(params);
    }

    public void shareWebpage(String title, String summary, String url, String imgUrl)
    {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", url);
        // With no image URL the imageUrl key is left out, not sent empty.
        if (!TextUtils.isEmpty(imgUrl))
        {
            params.putStringArrayList("imageUrl", list(imgUrl));
        }
        share(params);
    }

    public void shareImage(String url, String title, String summary)
    {
        Bundle params = new Bundle();
        params.putInt("req_type", 3);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putStringArrayList("imageUrl", list(url));
        share(params);
    }

    /**
     * Forward the host activity's results here; before the first share there is no listener and
     * results are dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (uiListener != null)
        {
            Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
        }
    }

    private ArrayList<String> list(String url)
    {
        ArrayList<String> urls = new ArrayList<String>();
        urls.add(url);
        return urls;
    }

    private void share(Bundle params)
    {
        // Each share replaces the listener, so only the latest share's outcome is reported.
        uiListener = new IUiListener()
        {
            @Override
            public void onComplete(Object response)
            {
                // Result codes are 0 success, 1 error and 2 cancel, each with ShareManager's
                // message of the same number.
                dispatch(0, ShareManager.getMessage(0));
            }

            @Override
            public void onError(UiError e)
            {
                dispatch(1, ShareManager.getMessage(1));
            }

            @Override
            public void onCancel()
            {
                dispatch(2, ShareManager.getMessage(2));
            }
        };
        // Throws ClassCastException when ShareManager.mContext is not an Activity.
        tencent.shareToQzone((Activity) ShareManager.mContext, params, uiListener);
    }

}
