package com.belderix.iydcore.webview;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * A web page popped up over the page that opened it ("parentUrl"): the extra "url", POSTed
 * "postData" when there is some ("ref" names the screen that opened it).
 */
public class CustomPopWebviewActivity extends CustomWebviewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which has to have set up webLayout by then.
        webLayout.getWebView().mParentUrl = getIntent().getStringExtra("parentUrl");
    }

    @Override
    protected void loadPage(String url) {
        String postData = getIntent().getStringExtra("postData");
        // Null or empty postData means a plain load through the parent's loadPage.
        if (TextUtils.isEmpty(postData)) {
            super.loadPage(url);
        } else {
            // postData's bytes in the platform default charset form the POST body.
            webLayout.getWebView().postUrl(url, postData.getBytes());
        }
    }
}
