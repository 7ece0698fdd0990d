/*
 * Hosts a payment web page in an SdkWebview inside a dialog and turns the page's outcome into a
 * RastarCallback result. setPayParams must run before the view is created, since onCreateView
 * calls initWebView, which loads payUrl at once. Page events reach webLoadListener, which drives a
 * LoadingDialog and shows or hides header controls by URL. JavaScript calls on the "payUtils"
 * bridge post a status code to messageHandler, which stops loading, closes the dialog, reports the
 * result and schedules a PayAnalyzeManager order check. Every dismiss shows the floating window
 * again.
 */
package com.solrotra.sdk.oversea.na.module.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.ToastUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.view.dialog.BaseDialog;
import com.solrotra.sdk.oversea.na.framework.view.loading.LoadingDialog;
import com.solrotra.sdk.oversea.na.framework.webwrapper.SdkWebview;
import com.solrotra.sdk.oversea.na.framework.webwrapper.WebChromeWrapper;
import com.solrotra.sdk.oversea.na.framework.webwrapper.WebClientWrapper;
import com.solrotra.sdk.oversea.na.framework.webwrapper.WebJsBridge;
import com.solrotra.sdk.oversea.na.framework.webwrapper.WebViewListener;
import com.solrotra.sdk.oversea.na.module.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.na.module.pay.analyze.PayAnalyzeManager;

public class WebPayDialog extends BaseDialog<WebPayDialog> implements View.OnClickListener  {
    //回调
    private RastarCallback callback;

    //view ref
    private ImageButton closeButton;
    private TextView titleView;
    private TextView languageView;
    private SdkWebview webView;
    private RelativeLayout languageSwitchLayout;

    //支付地址
    private String payUrl;

    private LoadingDialog loadingDialog;

    private WebChromeWrapper webChromeClient;

    private WebClientWrapper webViewClient;

    public WebPayDialog(Context context) {
        super(context);
    }

    /**
     * Must be called before the view is built, because initWebView reads payUrl and the cancel
     * listener uses callback.
     */
    public void setPayParams(RastarCallback callback, String payUrl){
        this.callback = callback;
        this.payUrl = payUrl;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourcesUtils.getLayoutID("rastar_sdk_pay_pay_ing_dialog", mContext), null);

        closeButton = (ImageButton) view.findViewById(ResourcesUtils.getID("rs_ppid_close_btn", mContext));
        titleView = (TextView) view.findViewById(ResourcesUtils.getID("rs_ppid_title_tv", mContext));
        languageView = (TextView) view.findViewById(ResourcesUtils.getID("rs_ppid_lang_tv", mContext));
        languageSwitchLayout = (RelativeLayout) view.findViewById(ResourcesUtils.getID("rs_ppid_lang_switch_ly", mContext));
        webView = (SdkWebview) view.findViewById(ResourcesUtils.getID("rs_ppid_webview", mContext));

        setCanceledOnTouchOutside(false);
        // Back key cancels and reports SDK_PAY_CANCEL; the overridden dismiss() still shows the
        // floating window too.
        setCancelable(true);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogUtils.d("in paying. user cancel pay. on click back key down.");
                callback.onResult(new RastarResult(StatusCode.SDK_PAY_CANCEL, null, "user cancel pay."));
                FloatManager.getInstance().show();
            }
        });
        // Runs after webView is found, which PayJsBridge's constructor needs, since it passes
        // WebPayDialog.this.webView to its superclass.
        initWebView();
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        closeButton.setOnClickListener(this);
        languageSwitchLayout.setOnClickListener(this);
    }

    private void initWebView() {
        // Both wrappers report to the same listener. webLoadListener is a field initializer, so it
        // is already set when onCreateView reaches here.
        webChromeClient = new WebChromeWrapper(mContext, webLoadListener);
        webViewClient = new WebClientWrapper(mContext, webLoadListener);
        //设置浏览器WebChromeClient对象
        webView.setWebChromeClient(webChromeClient);
        //设置浏览器WebViewClient对象
        webView.setWebViewClient(webViewClient);
        //设置与JS交互的权限
        webView.addJavascriptInterface(new PayJsBridge(mContext), "payUtils");
        //设置WebView属性
        webView.getSettings().setDomStorageEnabled(true);

        String userAgent = webView.getSettings().getUserAgentString();
        // Appends a fixed suffix to the WebView's default user agent rather than replacing it.
        userAgent = userAgent + "/Sample/OverSea/Android";
        webView.getSettings().setUserAgentString(userAgent);

        // These cancel settings apply only to this first instance. hideLoading nulls the field,
        // and showLoading then builds a new LoadingDialog with default settings.
        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);

        // Loading starts during view creation, so load callbacks may arrive before the dialog is
        // on screen.
        webView.loadUrl(payUrl);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * @category 网页加载回调
     * */
    private WebViewListener webLoadListener = new WebViewListener() {
        @Override
        public void loadStart(String url) {
            showLoading();
        }

        @Override
        public void loading(int progress) {
            // Progress 45 becomes " 45 %". It is shown only while the loading dialog is visible.
            updateLoadingMessage(" " + progress + " %");
        }

        @Override
        public void loadFinish(String url) {
            try {
                hideLoading();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void loadError(String url, String error) {
            // Reports a failure, closes the dialog and shows the WebView's error text. The toast
            // sits in finally, so it appears even if dismiss throws.
            if (callback != null) {
                callback.onResult(new RastarResult(StatusCode.SDK_PAY_FAIL, null, "network exception. load payinfo error."));
            }
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                showToast(error);
            }
        }

        @Override
        public void shouldOverrideUrlLoading(String url) {
            // URLs containing "samplegames" show the language switch until the "cw=syncCallback"
            // URL arrives. That URL also hides the close button, so the user cannot cancel while
            // the result page is loading.
            if(url.contains("samplegames") && !url.contains("cw=syncCallback"))
                languageSwitchLayout.setVisibility(View.VISIBLE);
            else
                languageSwitchLayout.setVisibility(View.GONE);

            if(url.contains("cw=syncCallback"))
                closeButton.setVisibility(View.GONE);
            else
                closeButton.setVisibility(View.VISIBLE);
        }
    };
    /**
     * 支付状态回调，需要根据支付结果关闭支付dialog
     * */
    private Handler messageHandler = new Handler() {
        // The Handler is bound to the looper of the thread that builds the dialog. JavaScript
        // interface calls run on a WebView background thread, so bridge results are moved here
        // before any view is touched.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if(webView != null)
                    webView.stopLoading();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Closed with dismiss(), so the cancel listener does not fire; the result comes only
            // from the switch below.
            if(isShowing())
                dismiss();

            // Codes other than the three pay statuses, which payDismiss can forward, still close
            // the dialog but report nothing.
            switch (msg.what) {
                /**
                 * 支付成功
                 * */
                case StatusCode.SDK_PAY_SUCCESS:
                    onPaySuccess();
                    break;
                /**
                 * 支付失败
                 * */
                case StatusCode.SDK_PAY_FAIL:
                    onPayFail("pay fail.");
                    break;
                /**
                 * 支付取消
                 * */
                case StatusCode.SDK_PAY_CANCEL:
                    onPayCancel("pay cancel.");
                    break;
            }

        }
    };


    /**
     * @category 支付结果回调(返回给CP结果)
     * */
    private void onPaySuccess() {
        // With no callback, the outcome is shown only as a toast. The order check runs either way.
        if (callback != null) {
            callback.onResult(new RastarResult(StatusCode.SDK_PAY_SUCCESS, null, "pay successfully."));
        }else{
            showToast("pay successfully");
        }
        PayAnalyzeManager.getInstance().scheduleOrderCheck();
    }
    private void onPayFail(String message) {
        if (callback != null) {
            // The message argument is used only for the toast; the callback always gets fixed
            // text.
            callback.onResult(new RastarResult(StatusCode.SDK_PAY_FAIL, null, "third party pay fail."));
        }else{
            showToast(message);
        }
        PayAnalyzeManager.getInstance().scheduleOrderCheck();
    }
    private void onPayCancel(String message) {
        if (callback != null) {
            callback.onResult(new RastarResult(StatusCode.SDK_PAY_CANCEL, null, "pay cancel."));
        }else{
            showToast(message);
        }
        PayAnalyzeManager.getInstance().scheduleOrderCheck();
    }

    /**
     * @category 与js交互接口
     * */
    public class PayJsBridge extends WebJsBridge {
        public PayJsBridge(Context context) {
            // Casts the context to Activity, so the dialog must be built with an Activity or a
            // ClassCastException is thrown here.
            super((Activity) context, WebPayDialog.this.webView);
        }

        @Override
        @android.webkit.JavascriptInterface
        public void payClose() {
            super.payClose();
            sendPayResult(StatusCode.SDK_PAY_CANCEL);

        }

        @Override
        @android.webkit.JavascriptInterface
        public void paySuccess() {
            super.paySuccess();
            sendPayResult(StatusCode.SDK_PAY_SUCCESS);
        }

        @Override
        @android.webkit.JavascriptInterface
        public void payFail() {
            super.payFail();
            sendPayResult(StatusCode.SDK_PAY_FAIL);
        }

        @Override
        @android.webkit.JavascriptInterface
        public void payDismiss(int code) {
            super.payDismiss(code);
            // Forwards whatever code the page passes; messageHandler acts only on the success,
            // fail and cancel codes.
            sendPayResult(code);
        }

        /**
         * Runs on the UI thread because changeLanguage updates TextViews.
         */
        @android.webkit.JavascriptInterface
        public void chooseLanguage(final String lang) {
            ((Activity) WebPayDialog.this.mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    changeLanguage(lang);
                }
            });
        }


    }

    private void sendPayResult(int result) {
        // Only queues the code; all view work and callbacks happen in messageHandler.
        messageHandler.sendEmptyMessage(result);
    }

    private void showLoading() {
        // Recreates the loading dialog after hideLoading has nulled it, so each page load gets a
        // fresh one.
        if(loadingDialog == null){
            loadingDialog = new LoadingDialog(mContext);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        try {
            if(loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            // Cleared even when the dialog was not showing, so the next loadStart always builds a
            // new instance.
            loadingDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private void updateLoadingMessage(String message){
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.setLoadingMessage(message);
        }
    }

    private void showToast(String message) {
        ToastUtils.showShortSafe(message);
    }

    private void changeLanguage(String lang) {
        // Unknown codes leave the header unchanged, and a null lang throws here.
        if (lang.equals("lan_english")) {
            titleView.setText("Sample Pay");
            languageView.setText("English");
        } else if (lang.equals("lan_chinese")) {
            titleView.setText("示例支付");
            languageView.setText("简体中文");
        } else if (lang.equals("lan_thailand")) {
            titleView.setText("Sample Pay");
            languageView.setText("ไทย");
        } else if (lang.equals("lan_vietnam")) {
            titleView.setText("Sample Pay");
            languageView.setText("Tiếng Việt");
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == closeButton.getId()){
            LogUtils.d("in paying. user cancel pay. on click close btn.");
            // Reports cancel and shows the floating window before dismiss(), which shows it again.
            callback.onResult(new RastarResult(StatusCode.SDK_PAY_CANCEL, null, "user cancel pay."));
            FloatManager.getInstance().show();
            dismiss();
        } else if(v.getId() == languageSwitchLayout.getId()){
            // Runs a function in the loaded page; the header itself changes only when the page
            // calls chooseLanguage.
            webView.loadUrl("javascript:xhos.popSwitchLanguage()");
        }

    }

    @Override
    public void setMaxHeight(){
        mMaxHeight = mDisplayMetrics.heightPixels;
    }

    @Override
    public void dismiss() {
        // Every close path, including messageHandler and loadError, goes through here and shows
        // the floating window again.
        super.dismiss();
        FloatManager.getInstance().show();
    }
}
