package com.belderix.iydcore.webview;

import android.os.Bundle;

import com.belderix.iydcore.permission.PermissionHelper;
import com.belderix.iydtools.app.IydBaseActivity;

/**
 * A screen showing one web page: the extra url, opened with the common parameters.
 */
public class CustomWebviewActivity extends IydBaseActivity {

    public PermissionHelper permissionHelper;
    protected IydWebViewParentLayout webLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper = new PermissionHelper(this);
        webLayout = new IydWebViewParentLayout(this);
        webLayout.setTitleFromWeb(true);
        webLayout.setShowLoadingView(true);
        setContentView(webLayout);
        webLayout.loadUrl(WebUrlHelper.addCommonParams(getIntent().getStringExtra("url"), this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }
}
