/*
 * Configures a WebView for SDK pages. Every constructor ends in init, so JavaScript, DOM storage
 * and UTF-8 default text encoding are on whether the view is built in code or inflated from layout
 * XML. setEnableHardwareAccelerated then picks the layer type for each view.
 */
package com.solrotra.sdk.oversea.na.framework.webwrapper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView with JavaScript, DOM storage and UTF-8 text on.
 */
public class SdkWebview extends WebView {

    public SdkWebview(Context context) {
        super(context);
        init();
    }

    public SdkWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SdkWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after super in each constructor, so getSettings already belongs to a built WebView.
     */
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
    }

    /** false draws in software (some pages render wrongly with hardware layers). */
    public void setEnableHardwareAccelerated(boolean enable) {
        setLayerType(enable ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
    }
}
