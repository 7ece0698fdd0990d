/*
 * Hosts the account-switch sign-in flow as a dialog whose body swaps between pages supplied by
 * PageManager. init must be called before the dialog is shown, because it builds the pages from
 * which onCreateView takes the signIn page. showPage later replaces the body with another page by
 * alias. Cancelling the dialog shows the float window again and reports SDK_SWITCH_ACCOUNT_CANCEL
 * through the callback given to the constructor.
 */
package com.solrotra.sdk.oversea.na.module.user;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.framework.view.dialog.BaseDialog;
import com.solrotra.sdk.oversea.na.module.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.na.module.user.screen.PageManager;
import com.solrotra.sdk.oversea.na.track.TrackManager;

public class SwitchAccountDialog extends BaseDialog<SwitchAccountDialog> {

    /**
     * Touches outside the dialog do not close it, but back does, and that triggers the cancel
     * listener set in init.
     */
    private boolean cancelOnTouchOutside = false;
    private boolean cancelable = true;

    public PageManager viewManager;

    private boolean switching = false;

    /**
     * Must be non-null, because the cancel listener calls it without a check.
     */
    private RastarCallback callback;

    public SwitchAccountDialog(Context context, RastarCallback callback) {
        super(context, false);
        this.callback = callback;
    }

    public SwitchAccountDialog init() {
        viewManager = new PageManager(mContext,this);
        viewManager.initPages();
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        setCancelable(cancelable);
        this.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogUtils.d("Use switch account cancel.");
                FloatManager.getInstance().show();
                callback.onResult(new RastarResult(StatusCode.SDK_SWITCH_ACCOUNT_CANCEL,null,"switch account cancel."));
            }
        });
        return this;
    }

    @Override
    public View onCreateView() {
        return viewManager.getPage("signIn").getView();
    }

    @Override
    public void setUiBeforeShow() {
    }

    @Override
    public void setMaxHeight() {
        // Lets the dialog grow to the full display height.
        mMaxHeight = mDisplayMetrics.heightPixels;
    }

    /**
     * Clears the body and adds the page for a known alias; the two email sign-in pages and the
     * reset-verify page also send a tracking event. An unknown alias leaves the body empty. The
     * switching flag makes a nested call, made while a page is being added, do nothing.
     */
    public void showPage(String pageAlias) {
        if(!switching){
            switching = true;
            mLlControlHeight.removeAllViews();
            if(pageAlias.equals("emailResetPwdFail")){
                mLlControlHeight.addView(viewManager.getPage(pageAlias).getView());
            } else if (pageAlias.equals("signIn")) {
                mLlControlHeight.addView(viewManager.getPage(pageAlias).getView());
            } else if(pageAlias.equals("emailSignIn")){
                mLlControlHeight.addView(viewManager.getPage(pageAlias).getView());
                TrackManager.getInstance().trackEvent("email_login",null);
            } else if(pageAlias.equals("emailCodeSignIn")){
                mLlControlHeight.addView(viewManager.getPage(pageAlias).getView());
                TrackManager.getInstance().trackEvent("email_login",null);
            }  else if(pageAlias.equals("emailResetPwdVerify")){
                mLlControlHeight.addView(viewManager.getPage(pageAlias).getView());
                TrackManager.getInstance().trackEvent("forget_pwd",null);
            } else if(pageAlias.equals("emailResetPwdInput")){
                mLlControlHeight.addView(viewManager.getPage(pageAlias).getView());
            } else if(pageAlias.equals("emailResetPwdSuccess")){
                mLlControlHeight.addView(viewManager.getPage(pageAlias).getView());
            }
            switching = false;
        }
    }
}
