/*
 * Shows the result page after a failed password reset, with two exits through the
 * SwitchAccountDialog: cancel to "emailSignIn", or retry at "emailResetPwdVerify". It keeps no
 * state and has no presenter, so bindViews has nothing to reset.
 */
package com.solrotra.sdk.oversea.na.module.user.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.view.ripple.MaterialRippleLayout;
import com.solrotra.sdk.oversea.na.module.user.SwitchAccountDialog;
import com.solrotra.sdk.oversea.na.module.user.screen.base.BasePage;

public class EmailResetPwdFailPage extends BasePage<EmailResetPwdFailPage> implements View.OnClickListener {

    private Button cancelButton;
    private Button goOnResetButton;

    public EmailResetPwdFailPage(Context context, SwitchAccountDialog flow) {
        super(context, flow);
    }

    @Override
    protected View createView() {
        rootView = LayoutInflater.from(context).inflate(ResourcesUtils.getResourcesID("rastar_sdk_user_email_pwd_reset_fail","layout",context),null);
        cancelButton = (Button) rootView.findViewById(ResourcesUtils.getResourcesID("rs_eprf_cancel_btn","id",context));
        goOnResetButton = (Button) rootView.findViewById(ResourcesUtils.getResourcesID("rs_eprf_go_on_reset_btn","id",context));
        // Each listener goes on the ripple wrapper returned by create(), not directly on the
        // button.
        MaterialRippleLayout.on(cancelButton).rippleOverlay(true).rippleHover(true).rippleAlpha(0.2f).create().setOnClickListener(this);
        MaterialRippleLayout.on(goOnResetButton).rippleOverlay(true).rippleHover(true).rippleAlpha(0.2f).create().setOnClickListener(this);
        return rootView;
    }

    @Override
    protected void bindViews() {

    }

    @Override
    public void onClick(View v) {
        // A click whose id matches neither button is ignored.
        if(v.getId() == cancelButton.getId()){
            flow.showPage("emailSignIn");
        }else if(v.getId() == goOnResetButton.getId()){
            flow.showPage("emailResetPwdVerify");
        }
    }
}
