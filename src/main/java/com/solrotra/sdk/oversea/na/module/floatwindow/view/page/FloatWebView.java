/*
 * Hosts any web page inside the floating window. A toolbar title follows the page title, and its
 * back button walks browser history before optionally returning to the "more" page. setUrl
 * normalises and stores the address, and createView builds the WebView and loads that stored
 * address once, so the URL must be set before the view is created. Links with non-web schemes are
 * handed to the system as ACTION_VIEW intents, while http and https links stay in the WebView, and
 * the toolbar is hidden for official hosts.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.view.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrls;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebview;
import com.solrotra.sdk.oversea.na.framework.webwrapper.WebChromeWrapper;
import com.solrotra.sdk.oversea.na.framework.webwrapper.WebClientWrapper;
import com.solrotra.sdk.oversea.na.framework.webwrapper.WebJsBridge;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.base.BaseView;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.custom.FWebToolbarView;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.FloatWindowView;

import java.net.URI;
import java.net.URISyntaxException;

public class FloatWebView extends BaseView<FloatWebView> {

    private SdkWebview webView;
    private FWebToolbarView toolbar;
    private ProgressBar progressBar;
    private WebChromeWrapper chromeClient;
    private WebClientWrapper webClient;
    private String logTag = "FloatWebView";
    private String currentUrl;
    /**
     * When this is false, the toolbar back button does nothing once the page history is exhausted.
     */
    private boolean backToMore = false;

    public FloatWebView(Context context, FloatWindowView floatWindowView) {
        super(context, floatWindowView);

        webClient = new WebClientWrapper(context);
    }

    public SdkWebview getWebView() {
        return webView;
    }

    public void setBackToMore(boolean backToMore) {
        this.backToMore = backToMore;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("https://") || url.contains("http://"))
                this.currentUrl = url;
            else {
                if (url.contains("www."))
                    this.currentUrl = "http://" + url;
                else
                    this.currentUrl = "http://www." + url;
            }
        } else {
            this.currentUrl = "";
        }
    }

    @Override
    public View createView() {
        rootView = LayoutInflater.from(context).inflate(
                ResourcesUtils.getResourcesID("rastar_sdk_float_web_layout", "layout", context),
                null);

        webView = (SdkWebview) rootView.findViewById(ResourcesUtils.getResourcesID("rs_fl_web_view", "id", context));
        toolbar = (FWebToolbarView) rootView.findViewById(ResourcesUtils.getResourcesID("rs_fl_web_view_toolbar", "id", context));
        progressBar = (ProgressBar) rootView.findViewById(ResourcesUtils.getResourcesID("rs_fl_web_progressbar", "id", context));
        setupWebView();
        toolbar.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // History is used up first, so the switch to the more page only happens from the
                // first page loaded.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    // 返回到“更多”页面
                    if (backToMore) {
                        // The index passed is that of the last entry in navigator.sideItems.
                        navigator.switchPage("moreLayount", null, navigator.sideItems.size() - 1, true);
                    }
                }
            }
        });
        // This runs after the toolbar is found, because it sets the toolbar's title colour.
        applyTextColor();
        return rootView;
    }

    private void applyTextColor() {
        if("1".equals(RSSdkCore.getInstance().session.themeMode)){
            toolbar.setTitleColor(context.getResources().getColor(ResourcesUtils.getColorID("rastar_sdk_color_white", context)));
        }else{
            toolbar.setTitleColor(context.getResources().getColor(ResourcesUtils.getColorID("rastar_sdk_color_black", context)));
        }

    }

    @Override
    protected void setupViews() {

    }

    /**
     * 配置webview
     */
    private void setupWebView() {
        WebSettings settings = webView.getSettings();

        // 捕获加载的url
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (url != null) {
                    try {
                        // Any other scheme, such as tel:, is opened by whatever app handles it,
                        // and true stops the WebView from loading it. If starting the activity
                        // throws, false lets the WebView try the URL itself.
                        if ((!url.startsWith("http:")) && (!url.startsWith("https:"))) {// 非http或https开头的url交给系统处理
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            context.startActivity(intent);
                            return true;
                        }
                    } catch (Exception e) {
                        return false;
                    }
                }
                // Returning false lets the WebView load http and https links in place.
                return false;
            }
        });

        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        String userAgent = webView.getSettings().getUserAgentString();
        // The suffix is appended to the platform's user-agent string rather than replacing it.
        webView.getSettings().setUserAgentString(userAgent + "/SdkVendor/OverSea/Android");

        // Pages reach this bridge as window.webUtils from JavaScript, which is enabled a few lines
        // above.
        webView.addJavascriptInterface(new WebViewJsBridge(context), "webUtils");

        WebChromeClient webChromeClient = new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                toolbar.setTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (progressBar != null) {
                    // Only the exact values 0 and 100 toggle the bar. Progress in between leaves
                    // its visibility unchanged.
                    if (newProgress == 0) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        };

        webView.setWebChromeClient(webChromeClient);

        // Only a URL stored by setUrl before createView is loaded here. Calling setUrl later
        // changes currentUrl but does not reload the page.
        if (!TextUtils.isEmpty(currentUrl)) {
            updateToolbarVisibility(currentUrl);
            Log.i(logTag, "加载网络页面:url=" + currentUrl);
            webView.loadUrl(currentUrl);
        }

        // Colour 0 is fully transparent ARGB, so the window behind shows through until the page
        // paints.
        webView.setBackgroundColor(0);
    }

    /**
     * 根据网页请求地址动态修改头部的显隐
     */
    private void updateToolbarVisibility(String originUrl) {
        // Official pages are shown without the toolbar. All other hosts, including URLs that fail
        // to parse, keep it.
        if (isOfficialHost(originUrl)) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    private boolean isOfficialHost(String url) {
        boolean exclude = false;
        String host = getHost(url);
        String mobileHost = "m.sdkvendor.example";
        // The page host is compared exactly against the hosts of the two official API URLs and the
        // fixed mobile host string, so other subdomains do not match.
        if (getHost(ApiUrls.OFFICIAL_URL).equals(host) || getHost(ApiUrls.OFFICIAL_BACKUP_URL).equals(host) || mobileHost.equals(host)) {
            exclude = true;
        }
        return exclude;
    }

    private String getHost(String url) {
        String host = "";
        try {
            LogUtils.d("url ==" + url);
            URI result = new URI(url);
            host = result.getHost();
            LogUtils.d("host ==" + host);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return host;
    }

    class WebViewJsBridge extends WebJsBridge {

        public WebViewJsBridge(Context context) {
            // The context is cast to Activity, so this page must be built with an Activity context
            // or construction throws ClassCastException.
            super((Activity) context, webView);
        }

        /**
         * Exposed to page scripts but does nothing.
         */
        @JavascriptInterface
        public void enRefresh() {
        }

        @Override
        @JavascriptInterface
        public void enClose() {
            // The parent's closing behaviour runs first, and the log line follows it.
            super.enClose();
            LogUtils.d("wap 调用enClose");
        }
    }
}
