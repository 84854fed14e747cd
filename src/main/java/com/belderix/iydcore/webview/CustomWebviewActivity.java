package com.belderix.iydcore.webview;

import android.os.Bundle;

import com.belderix.iydcore.event.download.LoadBookEvent;
import com.belderix.iydcore.permission.PermissionHelper;
import com.belderix.iydtools.app.IydBaseActivity;

/**
 * A screen showing one web page: the extra url, opened with the common parameters ("ref" names
 * the screen that opened it).
 */
public class CustomWebviewActivity extends IydBaseActivity {

    public PermissionHelper permissionHelper;
    protected IydWebViewParentLayout webLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the page loads, so a permission answer arriving later always finds a
        // helper.
        permissionHelper = new PermissionHelper(this);
        webLayout = new IydWebViewParentLayout(this);
        webLayout.setTitleFromWeb(true);
        webLayout.setShowLoadingView(true);
        setContentView(webLayout);
        // Only URLs NetConfig counts as internal get the common parameters; other sites load as
        // given.
        loadPage(WebUrlHelper.addCommonParams(getIntent().getStringExtra("url"), this));
    }

    protected void loadPage(String url) {
        webLayout.loadUrl(url);
    }

    /** Its page's book loads (download_all_chapters, batch buying), shown as RecommendBookActivity shows them. */
    public void onEventMainThread(LoadBookEvent event) {
        showLoadBook(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The super call keeps the base screen's own handling; the helper then gets the answer for
        // the request it made.
        permissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }
}
