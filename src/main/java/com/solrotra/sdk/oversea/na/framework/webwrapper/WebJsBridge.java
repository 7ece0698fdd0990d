/*
 * Exposes methods a page can call from JavaScript once an instance is added to the WebView as a
 * JavaScript interface. Subclasses reach the host Activity and WebView through the protected
 * fields.
 */
package com.solrotra.sdk.oversea.na.framework.webwrapper;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.module.floatwindow.FloatManager;

/**
 * Calls a page can make into the SDK. The pay calls only log here; the payment dialog overrides
 * them. enClose closes the float window back to the ball.
 */
public class WebJsBridge {

    protected Activity mActivity;
    protected WebView mWebView;

    public WebJsBridge(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    /**
     * Only methods with this annotation are visible to the page.
     */
    @JavascriptInterface
    public void payClose() {
        LogUtils.d("WebJsBridge: payClose");
    }

    @JavascriptInterface
    public void paySuccess() {
        LogUtils.d("WebJsBridge: paySuccess");
    }

    @JavascriptInterface
    public void payFail() {
        LogUtils.d("WebJsBridge: payFail");
    }

    @JavascriptInterface
    public void payDismiss(int code) {
        LogUtils.d("WebJsBridge: payDismiss " + code);
    }

    @JavascriptInterface
    public void enClose() {
        LogUtils.d("WebJsBridge: enClose");
        // Bridge methods run on a WebView background thread, not the main one, so the float UI is
        // shown from the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatManager.getInstance().show();
            }
        });
    }
}
