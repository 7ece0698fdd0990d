/*
 * Bridges a WebView's chrome events to the SDK. Progress goes straight to the WebViewListener. A
 * file input on the page opens the system content picker from the host Activity, and the page's
 * callback waits in filePathCallback until onActivityResult answers it. The host Activity must
 * pass its results on to onActivityResult, or the page's file input stays unanswered.
 */
package com.solrotra.sdk.oversea.na.framework.webwrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;

/**
 * Hands the load progress on to the listener and serves file inputs of the page: the picker is
 * started with the PICK_FILE request code and its result comes back through onActivityResult.
 */
public class WebChromeWrapper extends WebChromeClient {

    private Context context;
    private WebViewListener listener;
    private ValueCallback<Uri[]> filePathCallback;

    public WebChromeWrapper(Context context, WebViewListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (listener != null) {
            listener.loading(newProgress);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // Returning false tells the WebView the callback will not be called; only an Activity can
        // start the picker.
        if (!(context instanceof Activity)) {
            return false;
        }
        // A chooser still waiting is answered with null (cancelled) before its callback is
        // replaced, so no callback is left without an answer.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        ((Activity) context).startActivityForResult(Intent.createChooser(intent, null),
                RSCallbackManagerImpl.RequestCodeOffset.PICK_FILE.toRequestCode());
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of other requests, or a result that arrives when no chooser is waiting, are
        // ignored.
        if (requestCode != RSCallbackManagerImpl.RequestCodeOffset.PICK_FILE.toRequestCode()
                || filePathCallback == null) {
            return;
        }
        filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
        // Cleared so that a later result with the same request code cannot answer the page twice.
        filePathCallback = null;
    }
}
