/*
 * Hosts one Weibo share. It reads the share fields from its launch extras, builds a webpage, image
 * or text WeiboMultiMessage, and sends it through the Weibo SDK with any stored access token. The
 * outcome arrives through onResponse, which runs when handleWeiboResponse processes a new or
 * restored Intent, or through a delayed fallback in onActivityResult. Either path reports it with
 * SinaHelper.dispatch as code 0, 1 or 2 and then finishes.
 */
package com.belderix.iydtools.share.sharemgr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.belderix.iydtools.R;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.utils.IydLog;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

import java.io.ByteArrayOutputStream;

public class ShareSinaWBActivity extends IydBaseActivity implements IWeiboHandler.Response {

    private String appKey;
    private String redirectUrl;
    private String scope;
    private String imagePath;
    private String title;
    private String description;
    private String mUrl;

    private Handler mHandler;
    IWeiboShareAPI weiboApi;

    private DisplayImageOptions displayOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        IydLog.e("WeiBo", "ShareSinaWBActivity  onCreate 1111111");

        super.onCreate(savedInstanceState);

        // Without extras, setup stops here and leaves weiboApi and mHandler null; onNewIntent
        // checks for that.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }

        mHandler = new Handler();

        // Decoding options for the blocking image load below: caches in memory, uses in-sample
        // scaling and honours EXIF orientation.
        displayOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .considerExifParams(true)
                .build();

        // Any missing key reads as null, and a null or empty url or image path changes which
        // message kind is built.
        appKey = bundle.getString("appkey");
        redirectUrl = bundle.getString("redirectUrl");
        scope = bundle.getString("scope");
        title = bundle.getString("title");
        description = bundle.getString("description");
        imagePath = bundle.getString("image");
        mUrl = bundle.getString("url");

        IydLog.e("WeiBo", "ShareSinaWBActivity  mTitle =" + title + " mDescription="
                + description + " mImagePath=" + imagePath + " mUrl=" + mUrl);
        IydLog.e("WeiBo", "ShareSinaWBActivity  mImagePath =" + imagePath);

        // Registered before any handleWeiboResponse or sendRequest call, since both go through
        // weiboApi.
        weiboApi = WeiboShareSDK.createWeiboAPI(this, appKey);
        weiboApi.registerApp();

        // A non-null state means the Activity is being recreated, so it handles the response
        // carried by the current Intent instead of sending a second request.
        if (savedInstanceState != null) {
            weiboApi.handleWeiboResponse(getIntent(), this);
            return;
        }

        // Sends on a new thread because building a webpage message can block on loadImageSync.
        new Thread(new Runnable() {
            @Override
            public void run() {

                sendMultiMessage();
            }
        }).start();
    }

    /**
     * 创建网页消息对象。
     * @return 网页消息对象。
     */
    private WeiboMultiMessage buildWebpageMessage() {


        IydLog.e("WeiBo", "getWebpageObj  11111");

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        TextObject textObject = new TextObject();
        textObject.text = description;
        weiboMessage.textObject = textObject;

        ImageObject imageObject = new ImageObject();

        try {
            // With no image path, the bundled default drawable is used.
            if (TextUtils.isEmpty(imagePath)) {
                imageObject.setImageObject(BitmapFactory.decodeResource(getResources(), R.drawable.default_image_small));

            } else {

                IydLog.e("WeiBo", "getWebpageObj  22222");

                // Blocking load; a null result makes compress throw, which the catch below
                // absorbs.
                Bitmap bitmap = mApp.imageLoader.loadImageSync(imagePath, displayOptions);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); //设置位图的压缩格式，质量为100%，并放入字节数组输出流中
                //将字节数组输出流转化为字节数组byte[]
                if (baos.toByteArray().length > 32768) {
                    // Above 32768 bytes of quality-100 JPEG, both sides shrink by the square root
                    // of the size ratio, so the area shrinks by the ratio itself. For example,
                    // 131072 bytes gives ratio 4 and size 2, and 800x600 becomes 400x300. The
                    // scaled bitmap is not measured again.
                    double size = Math.sqrt(1.0 * baos.toByteArray().length / 32768);
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / size), (int) (bitmap.getHeight() / size), true);
                }

                imageObject.setImageObject(bitmap);
            }
        } catch (Exception e) {

            // On failure, imageObject is still attached with whatever image was set before the
            // exception, possibly none.
            IydLog.e("WeiBo ", "getWebpageObj  3333333");

            e.printStackTrace();
        }

        weiboMessage.imageObject = imageObject;

        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID per message serves as the object identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;

        mediaObject.actionUrl = mUrl;
        mediaObject.defaultText = "";
        mediaObject.description = "";

        try {
            // The thumbnail is always the bundled default drawable, whatever imagePath holds.
            mediaObject.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.default_image_small));

        } catch (Exception e) {
            e.printStackTrace();
        }

        IydLog.e("WeiBo", "getWebpageObj  mediaObject=" + mediaObject);

        weiboMessage.mediaObject = mediaObject;
        return weiboMessage;
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private WeiboMultiMessage buildTextMessage() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = description;
        textObject.description = "";
        weiboMessage.textObject = textObject;
        return weiboMessage;

    }

    private WeiboMultiMessage buildImageMessage() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        ImageObject imageObject = new ImageObject();
        imageObject.title = title;
        imageObject.description = description;
        imageObject.imagePath = imagePath;
        weiboMessage.imageObject = imageObject;

        TextObject textObject = new TextObject();
        textObject.text = description;
        weiboMessage.textObject = textObject;
        return weiboMessage;
    }


    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     */
    private void sendMultiMessage() {
        WeiboMultiMessage weiboMessage = null;

        IydLog.e("WeiBo", "ShareSinWBActivity sendMultiMessage ");

        // A non-empty url gives the webpage message. Otherwise a non-empty image path gives the
        // image message, with the path passed as is rather than loaded. Failing both, only
        // description is sent as text.
        if (!TextUtils.isEmpty(mUrl)) {

            IydLog.e("WeiBo", "ShareSinWBActivity sendMultiMessage 111111111");

            weiboMessage = buildWebpageMessage();
        } else if (!TextUtils.isEmpty(imagePath)) {

            IydLog.e("WeiBo", "ShareSinWBActivity sendMultiMessage 2222222222222");

            weiboMessage = buildImageMessage();

        } else {

            IydLog.e("WeiBo", "ShareSinWBActivity sendMultiMessage 3333333");

            weiboMessage = buildTextMessage();
        }

        IydLog.e("WeiBo", "ShareSinWBActivity sendMultiMessage 44444 ");

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds becomes the transaction string, so it is unique per
        // send unless two sends fall in the same millisecond.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;


        AuthInfo authInfo = new AuthInfo(this, appKey, redirectUrl, scope);
        // A stored token is passed along; with none, an empty string is sent.
        Oauth2AccessToken accessToken = TokenStore.loadToken(getApplicationContext());
        String token = "";
        if (accessToken != null) {

            IydLog.e("WeiBo", "ShareSinWBActivity sendMultiMessage 555555555 ");

            token = accessToken.getToken();
        }

        // These callbacks only manage the token: onComplete saves a new one, while exception and
        // cancel only log and dispatch nothing.
        weiboApi.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException e) {

                IydLog.e("WeiBo", "ShareSinWBActivity WeiboException ");

            }

            @Override
            public void onComplete(Bundle bundle) {

                IydLog.e("WeiBo", "ShareSinWBActivity sendRequest onComplete ");

                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                TokenStore.saveToken(getApplicationContext(), newToken);
            }

            @Override
            public void onCancel() {

                IydLog.e("WeiBo", "ShareSinWBActivity sendRequest onCancel ");

            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {


        IydLog.e("WeiBo", "ShareSinWBActivity onNewIntent ");

        super.onNewIntent(intent);

        // Covers the early return in onCreate, where weiboApi was never created.
        if (weiboApi == null) {
            return;
        }

        // Lets the SDK call onResponse if this Intent carries a Weibo reply; suc is only printed.
        boolean suc = weiboApi.handleWeiboResponse(intent, this);
        System.out.println("onNewIntent:" + suc);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IydLog.e("WeiBo", "ShareSinWBActivity onActivityResult ");

        System.out.println("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        // After one second, if nothing has finished the Activity, this reports cancel (2) and
        // closes. If onResponse already called finish, isFinishing is true and no second result is
        // sent.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing()) {
                    SinaHelper.dispatch(2,
                            ShareManager.getMessage(2));
                    finish();
                }

            }
        }, 1000);

    }

    // 当前应用与微博应用间的通信。
    @Override
    public void onResponse(BaseResponse baseResp) {


        IydLog.e("WeiBo", "ShareSinWBActivity onResponse ");

        // errCode 0, 1 and 2 map to result codes 0, 2 and 1 (success, cancel, failure), each
        // followed by finish. Any other errCode dispatches nothing and leaves the Activity open.
        switch (baseResp.errCode) {
            case 0:

                IydLog.e("WeiBo", "onResponse  ERR_OK");

                SinaHelper.dispatch(0,
                        ShareManager.getMessage(0));

                System.out.println("ERR_OK");
                finish();
                break;
            case 1:

                IydLog.e("WeiBo", "onResponse  ERR_CANCEL");
                SinaHelper.dispatch(2,
                        ShareManager.getMessage(2));
                System.out.println("ERR_CANCEL");
                finish();
                break;
            case 2:

                IydLog.e("WeiBo", "onResponse  ERR_FAIL");
                SinaHelper.dispatch(1,
                        ShareManager.getMessage(1));
                finish();
                break;
        }
        System.out.println(baseResp.errMsg);

    }
}
