package com.belderix.iydcore.webview;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.belderix.iydtools.app.IydBaseActivity;

/**
 * A web page popped up over the page that opened it ("parentUrl"): the extra "url", POSTed
 * "postData" when there is some ("ref" names the screen that opened it).
 */
public class CustomPopWebviewActivity extends IydBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        String postData = getIntent().getStringExtra("postData");
        if (TextUtils.isEmpty(postData)) {
            webView.loadUrl(url);
        } else {
            webView.postUrl(url, postData.getBytes());
        }
    }
}
