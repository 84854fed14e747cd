package cn.velvinor.share;

import android.app.Activity;
import android.content.Intent;

import com.belderix.iydtools.share.sharemgr.ShareListener;

/**
 * The share panel's entry to the platform share manager, by type: 0 WeChat chat, 4 WeChat
 * timeline, 1 Weibo, 5 QQ, 6 Qzone. WeChat's result comes back from WXEntryActivity as the
 * broadcast ACTION_WECHAT_SHARE_RESULT (extras type, errCode).
 */
public class ShareManager {

    /**
     * Action of the broadcast carrying WeChat's result, with extras type and errCode.
     */
    public static final String ACTION_WECHAT_SHARE_RESULT = "cn.velvinor.share.action.WECHAT_SHARE_RESULT";

    private com.belderix.iydtools.share.sharemgr.ShareManager manager;

    public ShareManager(Activity activity) {
        manager = new com.belderix.iydtools.share.sharemgr.ShareManager(activity);
    }

    public void shareWebPage(Activity activity, int type, String title, String msg, String url, String imgUrl, ShareListener listener) {
        // Any type other than 1, 5 and 6 goes to WeChat. That covers 0 and 4, and unknown types
        // too. type is passed on unchanged.
        switch (type) {
            case 1:
                manager.shareWebpageToSina(activity, type, title, msg, url, imgUrl, listener);
                break;
            case 5:
                manager.shareWebpageToQQ(activity, type, title, msg, url, imgUrl, listener);
                break;
            case 6:
                manager.shareWebpageToQzone(activity, type, title, msg, url, imgUrl, listener);
                break;
            default:
                manager.shareWebpageToWeChat(activity, type, title, msg, url, imgUrl, listener);
                break;
        }
    }

    public void shareImage(Activity activity, int type, String title, String msg, String imgUrl, ShareListener listener) {
        manager.shareImage(activity, type, title, msg, imgUrl, listener);
    }

    /**
     * Takes type after title and msg, unlike the manager it calls.
     */
    public void shareText(Activity activity, String title, String msg, int type, ShareListener listener) {
        manager.shareText(activity, type, title, msg, listener);
    }

    /**
     * The hosting screen has to forward its onActivityResult here. It is passed on unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        manager.onActivityResult(requestCode, resultCode, data);
    }
}
