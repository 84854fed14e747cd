package com.belderix.iydtools.share.sharemgr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * Shares to WeChat, to a chat (the default) or to the timeline; WeChat reports the outcome to
 * WXEntryActivity, so only a request WeChat refuses is dispatched from here.
 */
public class WeChatHelper extends ShareResultDispatcher
{

    private IWXAPI api;
    private boolean toSession;

    /**
     * Defaults to a chat rather than the timeline.
     */
    public WeChatHelper(String appId)
    {
        this(appId, true);
    }

    public WeChatHelper(String appId, boolean toSession)
    {
        this.toSession = toSession;
        // Needs ShareManager.mContext to be set before construction.
        api = WXAPIFactory.createWXAPI(ShareManager.mContext, appId, false);
        api.registerApp(appId);
    }

    public boolean isWXAppInstalled()
    {
        return api.isWXAppInstalled();
    }

    public void shareText(String title, String text)
    {
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage message = new WXMediaMessage(textObject);
        message.title = title;
        // The text doubles as the description.
        message.description = text;
        send("text", message);
    }

    public void shareWebpage(String title, String description, String url, String imgUrl)
    {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        // Only a local file path gives a thumbnail; a remote imgUrl sends the page without one.
        setThumb(message, imgUrl);
        send("webpage", message);
    }

    public void shareMusic(String musicUrl, String title, String description, String url, String imgUrl, String musicDataUrl)
    {
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = musicUrl;
        music.musicDataUrl = musicDataUrl;
        WXMediaMessage message = new WXMediaMessage(music);
        message.title = title;
        message.description = description;
        // Same rule as for web pages: a thumbnail only from a local file.
        setThumb(message, imgUrl);
        send("music", message);
    }

    /**
     * WeChat takes a local image file only.
     */
    public void shareImage(String url, String title, String summary)
    {
        WXImageObject image = new WXImageObject();
        // The same path is both the image sent and the thumbnail source.
        image.imagePath = url;
        WXMediaMessage message = new WXMediaMessage(image);
        message.title = title;
        message.description = summary;
        setThumb(message, url);
        send("img", message);
    }

    /**
     * The thumbnail comes from a local image file; other addresses go without one.
     */
    private void setThumb(WXMediaMessage message, String path)
    {
        // A null path, or one that is no file (an http address, for example), leaves the message
        // without a thumbnail.
        if (path == null || !new File(path).isFile())
        {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null)
        {
            // Scaled to exactly 120x120 whatever the aspect ratio.
            message.setThumbImage(Bitmap.createScaledBitmap(bitmap, 120, 120, true));
        }
    }

    private void send(String type, WXMediaMessage message)
    {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The type plus the current ms, e.g. "webpage1700000000000", lets WeChat's reply be
        // matched to this request.
        req.transaction = type + System.currentTimeMillis();
        req.message = message;
        req.scene = toSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // False means the request never reached WeChat; it is reported as code 1 with message 1.
        if (!api.sendReq(req))
        {
            dispatch(1, ShareManager.getMessage(1));
        }
    }

}
