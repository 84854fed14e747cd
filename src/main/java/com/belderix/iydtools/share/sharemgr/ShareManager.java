/*
 * Single entry point that routes share, login and authorize requests to one helper per target,
 * chosen by an integer type: 0 to weChatHelper, 4 to weChatTimelineHelper, 1 to sinaHelper, 5 to
 * qqHelper and 6 to qzoneHelper. Most public calls store their Context in the static mContext that
 * helpers read and record the type in shareType. They then check the url and, on some paths,
 * connectivity, attach a ShareListener and start the helper. Results return asynchronously through
 * the static listener in ShareResultDispatcher, so only one pending listener exists at a time. The
 * host Activity must forward onActivityResult here for results to reach the QQ, Qzone or Sina
 * helper.
 */
package com.belderix.iydtools.share.sharemgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.belderix.iydtools.AppConfig;
import com.belderix.iydtools.utils.IydLog;

/**
 * 调用此类进行分享,初始化各种类型
 */
public class ShareManager
{

    /**
     * Type of the last share, login or authorize request. onActivityResult uses it to choose which
     * helper receives the result, so a later call with a different type redirects it.
     */
    private int shareType;
    private SinaHelper sinaHelper;
    private WeChatHelper weChatHelper;
    private WeChatHelper weChatTimelineHelper;
    private QzoneHelper qzoneHelper;
    private QQShareHelper qqHelper;
    /**
     * Static and overwritten by nearly every public call. The helpers and the default listener
     * read it, and casting it to Activity fails with ClassCastException if a non-Activity Context
     * was passed.
     */
    protected static Context mContext;

    public ShareManager(Context context)
    {
        // Assigned before the helpers are built because QQShareHelper's constructor reads it; all
        // ShareManager instances share this one field.
        mContext = context;
        sinaHelper = new SinaHelper(AppConfig.getWeiboAppKey(), AppConfig.getWeiboRedirectUrl());
        weChatHelper = new WeChatHelper(AppConfig.getWechatAppId());
        // Both WeChat helpers use the same app id; only the extra false argument distinguishes the
        // second, which serves type 4.
        weChatTimelineHelper = new WeChatHelper(AppConfig.getWechatAppId(), false);

        qqHelper = new QQShareHelper(AppConfig.getQqAppId());
        qzoneHelper = new QzoneHelper(AppConfig.getQqAppId());
    }

    /**
     * Only type 1 is answered, by asking sinaHelper; any other type shows a Toast and returns
     * false.
     */
    public boolean isAuthorized(Context context, int type)
    {
        mContext = context;
        switch (type)
        {
            case 1:
                return sinaHelper.isAuthorized();
            default:
                Toast.makeText(mContext, "输入类型不支持", Toast.LENGTH_SHORT).show();
                break;
        }
        return false;
    }

    public void login(Context context, int type, ShareListener listener)
    {

        mContext = context;
        this.shareType = type;
        // When offline, only a Toast with message 12 is shown and the listener is never called.
        if (isNetworkAvailable(mContext)) {
            switch (type) {
                case 1:
                    attachListener(sinaHelper, listener);
                    sinaHelper.login();
                    break;
                default:
                    Toast.makeText(mContext, "输入类型不支持", Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            Toast.makeText(mContext, ShareManager.getMessage(12), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 分享授权
     */
    public void authorize(Context context, int type, ShareListener listener) {
        // Same flow as login but starts sinaHelper.authorize; offline or unsupported types end in
        // a Toast with no listener callback.
        mContext = context;
        this.shareType = type;
        if (isNetworkAvailable(mContext)) {
            switch (type) {
                case 1:
                    IydLog.e("WeiBo", "authorize TYPE_SINA 11111");
                    attachListener(sinaHelper, listener);
                    sinaHelper.authorize();
                    break;
                default:
                    Toast.makeText(mContext, "输入类型不支持", Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            Toast.makeText(mContext, ShareManager.getMessage(12),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void logout(Context context, int type) {
        mContext = context;
        // When offline, logout does nothing and shows no Toast, unlike login and authorize.
        if (isNetworkAvailable(mContext)) {
            switch (type) {
                case 1:
                    sinaHelper.logout();
                    break;
                default:
                    Toast.makeText(mContext, "输入类型不支持", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * 分享文字信息
     */
    public void shareText(Context context, int type, String title, String url, ShareListener listener)
    {
        this.shareType = type;
        mContext = context;
        // A null or empty url stops here with Toast 13, before the network check, and the listener
        // gets no callback.
        if (url != null && !url.equals(""))
        {
            if (isNetworkAvailable(mContext))
            {
                // Types other than 0, 1, 4, 5 and 6 fall through with no effect and no feedback.
                // Only the two WeChat branches check that the app is installed.
                switch (type)
                {
                    case 0:
                        if (weChatHelper.isWXAppInstalled())
                        {
                            IydLog.i("xxxxx","arg022222+type156161"+type);
                            attachListener(weChatHelper, listener);
                            weChatHelper.shareText(title, url);
                        } else
                        {
                            // When the app is missing, the user sees the Toast and a non-null
                            // listener also receives code 16.
                            Toast.makeText(mContext, ShareManager.getMessage(16), Toast.LENGTH_SHORT).show();
                            if (listener != null)
                            {
                                listener.onResult(16,
                                        ShareManager.getMessage(16));
                            }
                        }
                        break;
                    // Type 4 uses weChatTimelineHelper, as in shareImage and shareWebpageToWeChat.
                    case 4:
                        if (weChatTimelineHelper.isWXAppInstalled())
                        {
                            attachListener(weChatTimelineHelper, listener);
                            weChatTimelineHelper.shareText(title, url);
                        } else
                        {
                            Toast.makeText(mContext, ShareManager.getMessage(16), Toast.LENGTH_SHORT).show();
                            if (listener != null)
                            {
                                listener.onResult(16,
                                        ShareManager.getMessage(16));
                            }
                        }
                        break;
                    case 1:
                        attachListener(sinaHelper, listener);
                        sinaHelper.shareText(title, url);
                        break;
                    case 5:
                        attachListener(qqHelper, listener);
                        qqHelper.shareText(title, url);
                        break;
                    case 6:
                        attachListener(qzoneHelper, listener);
                        qzoneHelper.shareText(title, url);
                        break;
                }
            } else
            {
                Toast.makeText(mContext, ShareManager.getMessage(12), Toast.LENGTH_SHORT).show();
            }
        } else
        {
            Toast.makeText(mContext, ShareManager.getMessage(13), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public void shareWebpageToWeChat(Context context, int type, String title, String description, String url, String imgUrl, ShareListener listener)
    {
        this.shareType = type;
        mContext = context;
        if (url != null && !url.equals(""))
        {
            WeChatHelper helper = null;
            // Any type other than 0, such as 4, selects weChatTimelineHelper; this method performs
            // no network check.
            if (type == 0)
            {
                helper = weChatHelper;
            } else
            {
                helper = weChatTimelineHelper;
            }
            if (helper.isWXAppInstalled())
            {
                attachListener(helper, listener);
                helper.shareWebpage(title, description, url, imgUrl);
            } else
            {
                Toast.makeText(mContext, ShareManager.getMessage(16), Toast.LENGTH_SHORT).show();
                if (listener != null)
                {
                    listener.onResult(16,
                            ShareManager.getMessage(16));
                }
            }
        } else
        {
            Toast.makeText(mContext, ShareManager.getMessage(13), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * 分享网页链接到QQ
     * @param context    上下文
     * @param type       分享类型
     * @param title      分享的标题
     * @param summary    分享内容的摘要
     * @param url        点击消息链接的目标url
     * @param imgUrl     分享图文消息时，标题的缩略图
     * @param listener   结果监听
     */
    public void shareWebpageToQQ(Context context, int type, String title, String summary, String url, String imgUrl, ShareListener listener)
    {
        this.shareType = type;
        mContext = context;
        // The caller's type is stored unchecked. onActivityResult forwards to qqHelper only when
        // it is 5, so any other value leaves QQ results unrouted.
        if (url != null && !url.equals(""))
        {
            attachListener(qqHelper, listener);
            qqHelper.shareWebpage(title, summary, url, imgUrl);
        } else
        {
            Toast.makeText(mContext, ShareManager.getMessage(13), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public void shareWebpageToQzone(Context context, int type, String title, String summary, String url, String imgUrl, ShareListener listener)
    {
        this.shareType = type;
        mContext = context;
        if (url != null && !url.equals(""))
        {
            // Likewise, the result reaches qzoneHelper only if type is 6.
            attachListener(qzoneHelper, listener);
            qzoneHelper.shareWebpage(title, summary, url, imgUrl);
        } else
        {
            Toast.makeText(mContext, ShareManager.getMessage(13), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public void shareWebpageToSina(Context context, int type, String title, String description, String url, String imgUrl, ShareListener listener)
    {
        this.shareType = type;
        mContext = context;
        if (url != null && !url.equals(""))
        {
            // Sets the listener directly rather than through attachListener, so a null listener is
            // not replaced by the Toast listener. shareWebpage receives imgUrl first.
            sinaHelper.setListener(listener);
            sinaHelper.shareWebpage(imgUrl, title, description, url);
        } else
        {
            Toast.makeText(mContext, ShareManager.getMessage(13), Toast.LENGTH_SHORT)
                    .show();
        }

    }

    public void shareMusicToWeChat(Context context, String musicUrl, String title, String description, String url, String imgUrl, String musicDataUrl, ShareListener listener)
    {
        // Unlike the other share methods, this one leaves shareType and mContext as they were, so
        // the Toast uses the last stored context.
        if (weChatHelper.isWXAppInstalled())
        {
            attachListener(weChatHelper, listener);
            weChatHelper.shareMusic(musicUrl, title, description, url, imgUrl, musicDataUrl);
        } else
        {
            Toast.makeText(mContext, ShareManager.getMessage(16), Toast.LENGTH_SHORT).show();
            if (listener != null)
            {
                listener.onResult(16,
                        ShareManager.getMessage(16));
            }
        }
    }

    public void shareImage(Context context, int type, String title, String summary, String url, ShareListener listener)
    {
        this.shareType = type;
        mContext = context;
        // Connectivity is checked but url is not, so an empty url reaches the helpers;
        // QQShareHelper.shareImage throws on a null one.
        if (isNetworkAvailable(mContext))
        {
            switch (type)
            {
                case 0:
                    if (weChatHelper.isWXAppInstalled())
                    {
                        attachListener(weChatHelper, listener);
                        weChatHelper.shareImage(url, title, summary);
                    } else
                    {
                        Toast.makeText(mContext, ShareManager.getMessage(16), Toast.LENGTH_SHORT).show();
                        if (listener != null)
                        {
                            listener.onResult(16,
                                    ShareManager.getMessage(16));
                        }
                    }
                    break;
                case 4:
                    if (weChatTimelineHelper.isWXAppInstalled())
                    {
                        attachListener(weChatTimelineHelper, listener);
                        weChatTimelineHelper.shareImage(url, title, summary);
                    } else
                    {
                        Toast.makeText(mContext, ShareManager.getMessage(16), Toast.LENGTH_SHORT).show();
                        if (listener != null)
                        {
                            listener.onResult(16,
                                    ShareManager.getMessage(16));
                        }
                    }
                    break;
                case 1:
                    attachListener(sinaHelper, listener);
                    sinaHelper.shareImage(url, title, summary);
                    break;
                case 5:
                    attachListener(qqHelper, listener);
                    qqHelper.shareImage(url, title, summary);
                    break;
                case 6:
                    attachListener(qzoneHelper, listener);
                    qzoneHelper.shareImage(url, title, summary);
                    break;
            }
        } else
        {
            Toast.makeText(mContext, ShareManager.getMessage(12), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A caller-supplied listener is installed as is; otherwise a default that shows Toasts is
     * used. Because the dispatcher's listener is static, either choice replaces the listener for
     * every helper.
     */
    private void attachListener(ShareResultDispatcher dispatcher, ShareListener listener)
    {
        if (listener == null)
        {
            dispatcher.setListener(new ShareListener()
            {
                @Override
                public void onResult(final int code, final String message)
                {
                    // Toasts are posted with runOnUiThread on the Activity in mContext, so they
                    // show whichever thread delivers the result; a non-Activity Context fails the
                    // cast.
                    IydLog.i("xxxxx","arg022222+code"+code);
                    ((Activity) mContext).runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Code 0 shows the fixed success text and -1 shows nothing. Any other
                            // code shows the message passed in; for example, code 16 shows the
                            // text from getMessage(16).
                            if (code == 0)
                            {
                                Toast.makeText(mContext, ShareManager.getMessage(0),
                                        Toast.LENGTH_LONG).show();
                            } else if (code != -1)
                            {
                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                            }

                        }
                    });

                }
            });
        } else
        {
            dispatcher.setListener(listener);
        }
    }

    private boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // True only when an active network exists and reports isAvailable; a null active network
        // counts as offline.
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable())
        {
            return true;
        } else
        {
            return false;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only types 5, 6 and 1 are forwarded; after a WeChat share (0 or 4) the result is dropped
        // here. The last stored shareType decides, so this must run before another request changes
        // it.
        if (shareType == 5)
        {
            qqHelper.onActivityResult(requestCode, resultCode, data);
        } else if (shareType == 6)
        {
            qzoneHelper.onActivityResult(requestCode, resultCode, data);
        } else if (shareType == 1)
        {
            sinaHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 分享结果码对应的提示
     * 0 成功, 1 失败, 2 取消, 12 无网络, 13 分享内容为空, 15 授权失败, 16 未安装客户端
     */
    public static String getMessage(int code)
    {
        // Codes not listed, such as 3 or -1, map to the unknown-error text.
        switch (code)
        {
            case 0:
                return "分享成功";
            case 1:
                return "分享失败";
            case 2:
                return "分享已取消";
            case 12:
                return "网络不可用，请检查网络设置";
            case 13:
                return "分享内容为空";
            case 15:
                return "授权失败";
            case 16:
                return "未安装客户端";
            default:
                return "未知错误";
        }
    }
}
