package com.belderix.iydcore.webview;

import android.os.Bundle;
import android.webkit.WebView;

import com.belderix.iydtools.app.IydBaseActivity;

/**
 * A web page on its own screen, in its plainest form: the page of the extra "url" ("ref" names
 * the screen that opened it).
 */
public class CustomWebviewActivity extends IydBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
