package com.belderix.iydcore.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A web page with what goes around it: a header slot, a title bar (back, title) and a loading
 * view over the page while it loads.
 */
public class IydWebViewParentLayout extends LinearLayout {

    private final FrameLayout headContainer;
    private final LinearLayout titleBar;
    private final TextView backView;
    private final TextView titleView;
    private final IydWebView webView;
    private final TextView loadingView;
    private boolean titleFromWeb;
    private boolean showLoadingView;
    private boolean mainTab;

    public IydWebViewParentLayout(Context context) {
        super(context);
        // Stacked top to bottom: header slot, title bar, then the page body.
        setOrientation(VERTICAL);
        headContainer = new FrameLayout(context);
        addView(headContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        titleBar = new LinearLayout(context);
        backView = new TextView(context);
        backView.setText("<");
        // A main tab page with no history ignores back. A non-main page whose context is not an
        // Activity also does nothing.
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // a main tab page goes back within itself; any other closes its screen
                if (mainTab && webView.canGoBack()) {
                    webView.goBack();
                } else if (!mainTab && getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        titleView = new TextView(context);
        titleBar.addView(backView);
        titleBar.addView(titleView);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        FrameLayout body = new FrameLayout(context);
        // IydWebView sets its own plain client; the clients set below replace it.
        webView = new IydWebView(context);
        body.addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView = new TextView(context);
        loadingView.setText("正在加载...");
        loadingView.setVisibility(GONE);
        // Added after the page so it draws over it in the same frame.
        body.addView(loadingView);
        // Height 0 with weight 1: the body takes whatever the header and title bar leave.
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // A client without an override still keeps links inside the view.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start follows the flag as it is now.
                loadingView.setVisibility(showLoadingView ? VISIBLE : GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Every finished page hides the loading view, whether or not it was showing.
                hideLoading();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Page titles are ignored unless titleFromWeb is set.
                if (titleFromWeb) {
                    titleView.setText(title);
                }
            }
        });
    }

    public IydWebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        if (showLoadingView) {
            // Shown at once, without waiting for onPageStarted.
            loadingView.setVisibility(VISIBLE);
        }
        webView.loadUrl(url);
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public void reload() {
        webView.reload();
    }

    public void clearHistory() {
        webView.clearHistory();
    }

    /** Stops the page shown, before another is loaded in its place. */
    public void resetWebView() {
        // Stops the old page first, so it adds nothing to the history cleared next.
        webView.stopLoading();
        webView.clearHistory();
    }

    public void setHeadView(View headView) {
        // Only one header at a time; a new one replaces the old.
        headContainer.removeAllViews();
        headContainer.addView(headView);
    }

    public void setTitleFromWeb(boolean titleFromWeb) {
        this.titleFromWeb = titleFromWeb;
        // Also shows or hides the title bar. A later setDoGone overrides this visibility.
        titleBar.setVisibility(titleFromWeb ? VISIBLE : GONE);
    }

    public void setBackVisible(int visibility) {
        backView.setVisibility(visibility);
    }

    /** Whether the title bar is taken away altogether. */
    public void setDoGone(boolean doGone) {
        titleBar.setVisibility(doGone ? GONE : VISIBLE);
    }

    public void setMainTab(boolean mainTab) {
        this.mainTab = mainTab;
    }

    public void setShowLoadingView(boolean showLoadingView) {
        this.showLoadingView = showLoadingView;
        // Turning it off also hides a loading view already showing.
        if (!showLoadingView) {
            hideLoading();
        }
    }

    void hideLoading() {
        loadingView.setVisibility(GONE);
    }
}
