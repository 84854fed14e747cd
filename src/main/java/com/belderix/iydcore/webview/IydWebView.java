package com.belderix.iydcore.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belderix.iydcore.event.bookcity.ExecuteJsEvent;
import com.belderix.iydcore.event.web.RefreshWebviewEvent;
import com.belderix.iydcore.event.web.ReloadWebviewEvent;
import com.belderix.iydtools.app.IydBaseApplication;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * The app's web page. Its script reaches the app through the object named JS_BRIDGE:
 * callNative(json) hands a call to the JsCallHandler; answers go back through sendCallback.
 * While on screen it is on the app's bus, to run the script an action sends to its page.
 */
public class IydWebView extends WebView {

    public static final String JS_BRIDGE = "IydJsBridge";

    public EventBus mEvent;
    public boolean isAdVideoShowing;
    String mParentUrl;
    private final JsCallHandler jsCallHandler = new JsBridgeCallHandler();

    public IydWebView(Context context) {
        super(context);
        // The application must be an IydBaseApplication; any other makes this cast fail.
        mEvent = ((IydBaseApplication) context.getApplicationContext()).getEventBus();
        getSettings().setJavaScriptEnabled(true);
        // A plain client keeps links opening inside this view rather than in a browser.
        setWebViewClient(new WebViewClient());
        // Works only because script is enabled just above.
        addJavascriptInterface(new Bridge(), JS_BRIDGE);
    }

    /** The screen this page is shown on. */
    public Class getActivityClass() {
        return getContext().getClass();
    }

    /** The page that opened this one, for a pop-up page. */
    public String getmParentUrl() {
        return mParentUrl;
    }

    /** Answers the page's call handlerId with result; keep leaves the page's handler for more. */
    public void sendCallback(String handlerId, String result, boolean keep) {
        // quote turns both strings into quoted literals, so quotes or newlines in result can't
        // break the call. keep is written as true or false.
        loadUrl("javascript:" + JS_BRIDGE + ".callback(" + JSONObject.quote(handlerId) + "," + JSONObject.quote(result) + "," + keep + ")");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached again must not register twice, since EventBus refuses a second register.
        if (!mEvent.isRegistered(this)) {
            mEvent.register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Leaves the bus while off screen, so events never reach a detached page.
        mEvent.unregister(this);
        super.onDetachedFromWindow();
    }

    /** Runs an action's script (an answer to the page's call) on the page it is for. */
    public void onEventMainThread(ExecuteJsEvent event) {
        // Every page on the bus gets each event. Only the one whose current URL equals event.url
        // exactly runs it, and a null url matches none.
        if (event.url != null && event.url.equals(getUrl())) {
            loadUrl("javascript:" + event.js);
        }
    }

    /** A pop-up page's refresh_webview: its parent page runs the script it names. */
    public void onEventMainThread(RefreshWebviewEvent event) {
        // Same exact URL match as for ExecuteJsEvent.
        if (event.url != null && event.url.equals(getUrl())) {
            loadUrl("javascript:" + event.jsFunc);
        }
    }

    /** A page's reload_specified_webview: each page it names loads again. */
    public void onEventMainThread(ReloadWebviewEvent event) {
        // Same exact URL match; the other pages stay as they are.
        if (event.url != null && event.url.equals(getUrl())) {
            reload();
        }
    }

    /** The page says it has loaded: the loading view goes. */
    public void onLoadFinished() {
        // Acts only when the view sits two levels inside an IydWebViewParentLayout (its body
        // frame, then the layout); elsewhere nothing happens.
        if (getParent() != null && getParent().getParent() instanceof IydWebViewParentLayout) {
            ((IydWebViewParentLayout) getParent().getParent()).hideLoading();
        }
    }

    /** What the page's script sees as window.IydJsBridge. */
    public class Bridge {

        @JavascriptInterface
        public void callNative(String json) {
            // Called on the WebView's script thread, not the main thread.
            jsCallHandler.handleJsCall(IydWebView.this, json);
        }

        @JavascriptInterface
        public String getSyncResult(String url) {
            return jsCallHandler.getSyncResult(url);
        }

        @JavascriptInterface
        public void setPrereaderInfo(String bookId, String url, String bookName, String auth, String imgUrl, String typeName, String desc, String startReading, String keyword) {
            jsCallHandler.setPrereaderInfo(bookId, url, bookName, auth, imgUrl, typeName, desc, startReading, keyword);
        }
    }
}
