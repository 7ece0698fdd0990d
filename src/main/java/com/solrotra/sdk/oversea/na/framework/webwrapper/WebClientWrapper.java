/*
 * Forwards a WebView's page events to an optional WebViewListener; when the listener is null, as
 * after the one-argument constructor, each callback does nothing for it. The WebView's own
 * behavior is kept: pages load as usual, and navigations are only reported, never taken over.
 */
package com.solrotra.sdk.oversea.na.framework.webwrapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands page start, finish, errors and navigations on to the listener, if there is one.
 */
public class WebClientWrapper extends WebViewClient {

    private Context context;
    private WebViewListener listener;

    public WebClientWrapper(Context context) {
        this(context, null);
    }

    public WebClientWrapper(Context context, WebViewListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (listener != null) {
            listener.loadStart(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (listener != null) {
            listener.loadFinish(url);
        }
    }

    /** WebViewClient also routes main-frame errors of the newer overload here. */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only the failing URL and the description are passed on; the error code is dropped.
        if (listener != null) {
            listener.loadError(failingUrl, description);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (listener != null) {
            listener.shouldOverrideUrlLoading(url);
        }
        // false lets the WebView load url itself; the listener is told but cannot stop it.
        return false;
    }
}
