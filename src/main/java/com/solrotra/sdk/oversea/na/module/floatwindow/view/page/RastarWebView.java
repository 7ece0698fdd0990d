/*
 * Hosts the SDK's own domain pages in the floating window without a toolbar. It exposes a
 * JavaScript bridge and routes file-chooser results back into the page. The constructor registers
 * an activity-result callback for the pick-file request code, and that callback forwards to the
 * WebChromeWrapper built later in setupWebView. createView runs setupWebView, which loads the URL
 * stored by setUrl, so setUrl must be called before the view is created.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.view.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebview;
import com.solrotra.sdk.oversea.na.framework.webwrapper.WebChromeWrapper;
import com.solrotra.sdk.oversea.na.framework.webwrapper.WebClientWrapper;
import com.solrotra.sdk.oversea.na.framework.webwrapper.WebJsBridge;
import com.solrotra.sdk.oversea.na.framework.webwrapper.WebViewListener;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.base.BaseView;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.FloatWindowView;

/**
 * Description: 主域名页面的webview
 */
public class RastarWebView extends BaseView<RastarWebView> {

    /**
     * Computed once per class from the PICK_FILE offset, so every instance registers under the
     * same request code.
     */
    private static final int pickFileRequestCode = RSCallbackManagerImpl.RequestCodeOffset.PICK_FILE
            .toRequestCode();

    private SdkWebview webView;
    private ProgressBar progressBar;
    private WebChromeWrapper chromeClient;
    private String logTag = "FloatSdkVendorWebView";

    private String url = null;

    public RastarWebView(Context context, FloatWindowView floatWindowView) {
        super(context, floatWindowView);

        RSCallbackManager.getInstance().registerCallbackImpl(pickFileRequestCode,
                new RSCallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        // chromeClient is only created in setupWebView. A result delivered before
                        // createView is still reported as handled but goes nowhere.
                        if (chromeClient != null) {
                            chromeClient.onActivityResult(pickFileRequestCode, resultCode, data);
                        }
                        return true;
                    }
                });
    }

    public SdkWebview getWebView() {
        return webView;
    }

    @Override
    public View createView() {
        rootView = LayoutInflater.from(context).inflate(
                ResourcesUtils.getResourcesID("rastar_sdk_float_web_rastar_layout", "layout", context),
                null);

        webView = (SdkWebview) rootView.findViewById(ResourcesUtils.getResourcesID("rs_fl_web_view", "id", context));
        progressBar = (ProgressBar) rootView.findViewById(ResourcesUtils.getResourcesID("rs_fl_web_progressbar", "id", context));

        setupWebView();

        return rootView;
    }

    @Override
    protected void setupViews() {
    }

    public void setUrl(String url) {
        // The URL is only stored here. setupWebView loads it during createView, and later calls do
        // not trigger a load.
        this.url = url;
    }

    /**
     * 加载主域名页面时，允许给页面注入js调用界面控制方是实现的逻辑
     * */
    class RastarJsBridge extends WebJsBridge{

        public RastarJsBridge(Context context) {
            // This needs an Activity context, because any other Context type makes the cast throw.
            super((Activity) context, webView);
        }

        @JavascriptInterface
        public void enRefresh() {
            // Exposed to page scripts, and it only writes a log line.
            LogUtils.d("FlowatSdkVendorWebView: enRefresh");
        }

        @Override
        @JavascriptInterface
        public void enClose() {
            super.enClose();
            LogUtils.d("wap 调用enClose");
        }
    }

    /**
     * Handed to the WebChromeWrapper, which reports load events here. Every callback except
     * loading is empty.
     */
    private WebViewListener webListener = new WebViewListener() {

        /**
         * loadstart
         */
        @Override
        public void loadStart(String url) {

        }

        /**
         * 拦截页面加载
         */
        @Override
        public void shouldOverrideUrlLoading(String url) {

        }

        /**
         * 加载错误
         */
        @Override
        public void loadError(String url, String description) {

        }

        /**
         * 加载中
         */
        @Override
        public void loading(int newProgress) {
            if (progressBar != null) {
                // A value of 0 shows the bar and 100 hides it. Values in between leave its
                // visibility as it is.
                if (newProgress == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * 加载完成
         */
        @Override
        public void loadFinish(String url) {

        }
    };

    /**
     * 配置webview
     */
    @SuppressLint("AddJavascriptInterface")
    private void setupWebView() {
        WebSettings settings = webView.getSettings();

        //网络监听
        webView.setWebViewClient(new WebClientWrapper(context));
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        webView.setEnableHardwareAccelerated(false);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.setWebChromeClient(chromeClient);
        // 关闭硬件加速
        webView.setEnableHardwareAccelerated(false);
        //webChromeClient存放进度条设置
        chromeClient = new WebChromeWrapper(context, webListener);
        webView.setWebViewClient(new WebClientWrapper(context));
        webView.setWebChromeClient(chromeClient);

        String userAgent = webView.getSettings().getUserAgentString();
        // Appends a suffix to the platform's user-agent string rather than replacing it.
        webView.getSettings().setUserAgentString(userAgent + "/SdkVendor/OverSea/Android");

        //加载js调用java代码的类
        webView.addJavascriptInterface(new RastarJsBridge(context), "webUtils");

        //背景透明
        webView.setBackgroundColor(0);
        // A null or empty url skips loading and leaves a blank WebView.
        if (!TextUtils.isEmpty(url)) {
            Log.i(logTag, "加载sdkvendor页面:url=" + url);
            webView.loadUrl(url);
        }
    }

}
