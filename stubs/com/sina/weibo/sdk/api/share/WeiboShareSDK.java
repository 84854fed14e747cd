// Stand-in for the Sina Weibo SDK (not served). sendRequest starts the Weibo app with the message; the Weibo app answers by starting the
// sender again with the extras _weibo_resp_errcode (and _weibo_resp_errstr, _weibo_transaction),
// which handleWeiboResponse hands to the handler.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {

    public static final String ACTION_WEIBO_SHARE = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";

    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            private boolean registered;

            @Override
            public boolean registerApp() {
                registered = appKey != null;
                return registered;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra("_weibo_resp_errcode", 2);
                response.errMsg = intent.getStringExtra("_weibo_resp_errstr");
                response.transaction = intent.getStringExtra("_weibo_transaction");
                handler.onResponse(response);
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                                       String token, WeiboAuthListener listener) {
                if (!registered) {
                    return false;
                }
                Intent intent = new Intent(ACTION_WEIBO_SHARE);
                intent.putExtra("_weibo_appKey", appKey);
                intent.putExtra("_weibo_transaction", request.transaction);
                intent.putExtra("_weibo_token", token);
                if (request.multiMessage.textObject != null) {
                    intent.putExtra("_weibo_message_text", request.multiMessage.textObject.text);
                }
                if (request.multiMessage.imageObject != null) {
                    intent.putExtra("_weibo_message_image", request.multiMessage.imageObject.imagePath);
                }
                if (request.multiMessage.mediaObject != null) {
                    intent.putExtra("_weibo_message_title", request.multiMessage.mediaObject.title);
                    intent.putExtra("_weibo_message_url", request.multiMessage.mediaObject.actionUrl);
                }
                activity.startActivity(intent);
                return true;
            }
        };
    }
}
