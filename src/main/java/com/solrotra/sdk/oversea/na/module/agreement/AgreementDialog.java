/*
 * Shows a web page, which starts as the user agreement address, inside a dialog with a title bar
 * and buttons for refresh, close, back and forward. onCreateView inflates the layout and keeps the
 * views; setUiBeforeShow then wires the buttons and starts loading. The WebViewClient shows and
 * hides one shared loading dialog as pages start and finish, and the WebChromeClient writes load
 * progress into it and puts the page title in the header. Closing with the button or cancelling
 * both show the floating window again through FloatManager.
 */
package com.solrotra.sdk.oversea.na.module.agreement;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.ScreenUtils;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrls;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.view.dialog.BaseDialog;
import com.solrotra.sdk.oversea.na.framework.view.loading.LoadingDialog;
import com.solrotra.sdk.oversea.na.module.floatwindow.FloatManager;

public class AgreementDialog extends BaseDialog<AgreementDialog> implements View.OnClickListener {

    /**
     * Page that loadPage opens; nothing in this class changes it after construction.
     */
    private String url = ApiUrls.USER_AGREEMENT_URL;
    /**
     * Created lazily by showLoading on the first page start and reused for later loads, so it
     * stays null until a page starts; every helper checks for null.
     */
    private LoadingDialog loadingDialog;

    private ImageButton refreshBtn;
    private ImageButton closeBtn;
    private ImageButton backBtn;
    private ImageButton goBtn;

    private TextView titleTv;
    private WebView webView;
    private TextView errorTv;

    public AgreementDialog(Context context) {
        super(context);
    }

    @Override
    public View onCreateView() {
        // Every view reference is assigned here, and setUiBeforeShow and onClick use them, so
        // onCreateView must run before either of those.
        View inflate = LayoutInflater.from(mContext).inflate(ResourcesUtils.getLayoutID("rastar_sdk_web_user_agreement", mContext), null);
        titleTv = (TextView) inflate.findViewById(ResourcesUtils.getID("rs_wua_title_content_tv", mContext));
        refreshBtn = (ImageButton) inflate.findViewById(ResourcesUtils.getID("rs_wua_refresh_btn", mContext));
        closeBtn = (ImageButton) inflate.findViewById(ResourcesUtils.getID("rs_wua_close_btn", mContext));
        backBtn = (ImageButton) inflate.findViewById(ResourcesUtils.getID("rs_wua_back_btn", mContext));
        goBtn = (ImageButton) inflate.findViewById(ResourcesUtils.getID("rs_wua_go_btn", mContext));
        webView = (WebView) inflate.findViewById(ResourcesUtils.getID("rs_wua_web_view", mContext));
        errorTv = (TextView) inflate.findViewById(ResourcesUtils.getID("rs_wua_error_tips_tv", mContext));
        return inflate;
    }

    @Override
    public void setUiBeforeShow() {
        // Cancelable, so a back press fires the cancel listener set below.
        setCancelable(true);
        refreshBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        goBtn.setOnClickListener(this);
        // loadUrl returns before loading finishes and WebView callbacks come later on the UI
        // thread, so hiding the error text right after does not hide an error from this load.
        loadPage();
        errorTv.setVisibility(View.GONE);
        // Dismissing through the close button does not fire onCancel, which is why onClick calls
        // FloatManager itself; this listener covers the back-press path.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                FloatManager.getInstance().show();
            }
        });
    }

    @Override
    public void setMaxHeight() {
        // Uses the full screen height, as ScreenUtils reports it, for mMaxHeight.
        mMaxHeight = ScreenUtils.getScreenHeight();
    }

    private void loadPage() {
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);//自适应屏幕
        // Together with overview mode, the page is laid out at its own viewport width and then
        // zoomed out to fit the WebView width.
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("utf-8");//设置编码utf-8
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        enableStorage(settings);   // 启用缓存
        disableMultiWindow(settings);
        // Both clients are set before loadUrl so the first page's start, progress and title
        // callbacks reach them.
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(url);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            // Runs again for reload, back and forward, but showLoading reuses one dialog and does
            // not show it twice.
            showLoading(mContext);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideLoading();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This overload is delivered on API 23 and later, also for failed subresources: only
            // a failed page shows the error text, which stays until refresh hides it.
            if (request.isForMainFrame()) {
                errorTv.setVisibility(View.VISIBLE);
            }
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // 更新loading现实的进度
            String message = mContext.getString(ResourcesUtils.getStringID("rastar_sdk_loading", mContext)) + newProgress + "%";
            updateLoadingMessage(message);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The header follows each page's own title, also after back or forward.
            titleTv.setText(title);
        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == refreshBtn.getId()) {
            // If the reload fails again, onReceivedError makes the error text visible again.
            webView.reload();
            errorTv.setVisibility(View.GONE);
        } else if (view.getId() == closeBtn.getId()) {
            // Hides the loading dialog first so it does not stay on screen when the user closes
            // the dialog mid-load.
            hideLoading();
            dismiss();
            FloatManager.getInstance().show();
        } else if (view.getId() == backBtn.getId()) {
            // At either end of the history the back and forward buttons do nothing.
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else if (view.getId() == goBtn.getId()) {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        }
    }

    /**
     * 启用缓存
     */
    private void enableStorage(WebSettings settings) {
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);

        // The cache lives in the application's cache directory, which is independent of the
        // dialog's context.
        String appCacheDir = getContext().getApplicationContext().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(appCacheDir);
    }

    /**
     * 禁用多窗体
     */
    private void disableMultiWindow(WebSettings settings) {
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /**
     * 根据参数显示loading, 解决多次创建对话框问题
     */
    private void showLoading(Context context) {
        // A null context skips the loading dialog entirely; the page still loads.
        if (context != null) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(context);
                loadingDialog.setCanceledOnTouchOutside(false);
            }

            // Redirects and repeated starts can call this while the dialog is already up; the
            // isShowing check prevents a second show.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 更新loading显示的进度
     */
    private void updateLoadingMessage(String message) {
        // Progress that arrives while no loading dialog is showing is dropped.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setLoadingMessage(message);
        }
    }
}
