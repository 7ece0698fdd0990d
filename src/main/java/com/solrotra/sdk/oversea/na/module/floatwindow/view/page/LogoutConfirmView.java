/*
 * A float-window page that asks the user to confirm logging out. createView inflates a named
 * layout, finds the title and the two buttons, and colors the title by the session's theme mode.
 * It then wraps each button in a ripple layout whose click listener is this page. A confirm click
 * reports SDK_LOGOUT through the session callback, clears the core's float-window flag and hides
 * the float manager. A cancel click switches the navigator to the "bindAccount" page. The view
 * fields are assigned only in createView, so onClick depends on createView having run first.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.view.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.view.ripple.MaterialRippleLayout;
import com.solrotra.sdk.oversea.na.module.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.FloatWindowView;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.base.BaseView;

public class LogoutConfirmView extends BaseView<LogoutConfirmView>
        implements View.OnClickListener {
    private Button confirmButton;
    private Button cancelButton;
    private TextView titleText;

    public LogoutConfirmView(Context context, FloatWindowView entrance) {
        super(context, entrance);
    }


    @Override
    public View createView() {
        rootView = LayoutInflater.from(context).inflate(ResourcesUtils.getResourcesID
                ("rastar_sdk_float_sa_normal", "layout", context), null);
        confirmButton = (Button) rootView.findViewById(ResourcesUtils.getResourcesID("rs_san_confirm_btn", "id",
                context));
        cancelButton = (Button) rootView.findViewById(ResourcesUtils.getResourcesID("rs_san_cancel_btn", "id",
                context));
        titleText = (TextView) rootView.findViewById(ResourcesUtils.getResourcesID("rs_san_title_tv", "id",
                context));
        // The title color is picked once, when the view is created, so a later change to themeMode
        // shows only after the view is rebuilt.
        updateTitleColor();
        // Each button gets a ripple with overlay, hover and 0.2 alpha. The click listener is set
        // on the wrapper that create() returns, not on the button itself.
        MaterialRippleLayout.on(confirmButton)
                .rippleOverlay(true)
                .rippleHover(true)
                .rippleAlpha(0.2f)
                .create().setOnClickListener(this);
        MaterialRippleLayout.on(cancelButton)
                .rippleOverlay(true)
                .rippleHover(true)
                .rippleAlpha(0.2f)
                .create().setOnClickListener(this);
        return rootView;
    }

    private void updateTitleColor() {
        // Only a themeMode of exactly "1" gives a white title; any other value, including null,
        // gives black.
        if ("1".equals(RSSdkCore.getInstance().session.themeMode)) {
            titleText.setTextColor(context.getResources().getColor(ResourcesUtils.getColorID("rastar_sdk_color_white", context)));
        } else {
            titleText.setTextColor(context.getResources().getColor(ResourcesUtils.getColorID("rastar_sdk_color_black", context)));
        }
    }

    @Override
    public void setupViews() {
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == confirmButton.getId()) {
            // The host app hears of the logout through the session callback before the float
            // window is disabled and hidden.
            RSSdkCore.getInstance().session.callback.onResult(new RastarResult(StatusCode.SDK_LOGOUT, null, "logout operation."));
            RSSdkCore.getInstance().floatWindowEnabled = false;
            FloatManager.getInstance().hide();
        } else if (v.getId() == cancelButton.getId()) {
            // Cancel does not close the window; it navigates back to the page registered as
            // "bindAccount".
            navigator.switchPage("bindAccount", null, 0, false);
        }
    }

}
