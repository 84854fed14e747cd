// Stand-in for the Sina Weibo SDK (not served): receives the Weibo app's answer.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
