package com.belderix.iydcore.webview;

import android.os.Bundle;

/**
 * A pop-up web page opened by the page parentUrl.
 */
public class CustomPopWebviewActivity extends CustomWebviewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webLayout.getWebView().mParentUrl = getIntent().getStringExtra("parentUrl");
    }
}
