/*
 * Offers a guest user two routes from the floating window: binding the current account or
 * switching to another account. createView inflates the layout, colours the title and tip by theme
 * mode, and wraps both buttons in ripple layouts that forward clicks to onClick. onClick asks the
 * navigator to show "bindAccount" or "normalSwitchAccount". The page keeps no state of its own, so
 * setupViews has nothing to refresh.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.view.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.view.ripple.MaterialRippleLayout;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.base.BaseView;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.FloatWindowView;

/**
 * Description: 游客引导绑定账号或切换账号的界面
 */
public class SaTouristView extends BaseView<SaTouristView> implements View.OnClickListener{

    private Button bindButton;
    private Button switchButton;
    private TextView titleView;
    private TextView tipView;

    public SaTouristView(Context context, FloatWindowView floatWindowView) {
        super(context, floatWindowView);
    }

    @Override
    public View createView() {
        rootView = LayoutInflater.from(context).inflate(ResourcesUtils.getResourcesID("rastar_sdk_float_sa_tourist", "layout", context), null);

        bindButton = (Button) rootView.findViewById(ResourcesUtils.getResourcesID("rs_sat_bind_btn", "id", context));
        switchButton = (Button) rootView.findViewById(ResourcesUtils.getResourcesID("rs_sat_switching_btn", "id", context));
        titleView = (TextView) rootView.findViewById(ResourcesUtils.getID("rs_sat_title_tv", context));
        tipView = (TextView) rootView.findViewById(ResourcesUtils.getID("rs_sat_tip_tv", context));
        // This must follow the lookups of titleView and tipView, because applyTextColor sets
        // colours on both.
        applyTextColor();
        MaterialRippleLayout.on(bindButton)
                .rippleOverlay(true)
                .rippleHover(true)
                .rippleAlpha(0.2F)
                .create()
                .setOnClickListener(this);

        MaterialRippleLayout.on(switchButton)
                .rippleOverlay(true)
                .rippleHover(true)
                .rippleAlpha(0.2F)
                .create()
                .setOnClickListener(this);

        return rootView;
    }

    private void applyTextColor() {
        // Theme mode "1" pairs a white title with the text_gray tip colour. Any other value,
        // including null, pairs a black title with the 666666 colour resource.
        if("1".equals(RSSdkCore.getInstance().session.themeMode)){
            titleView.setTextColor(context.getResources().getColor(ResourcesUtils.getColorID("rastar_sdk_color_white", context)));
            tipView.setTextColor(context.getResources().getColor(ResourcesUtils.getColorID("rastar_sdk_text_gray", context)));
        }else{
            titleView.setTextColor(context.getResources().getColor(ResourcesUtils.getColorID("rastar_sdk_color_black", context)));
            tipView.setTextColor(context.getResources().getColor(ResourcesUtils.getColorID("rastar_sdk_color_666666", context)));
        }
    }

    @Override
    public void setupViews() {

    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id, and a click from any other view does nothing.
        if (v.getId() == bindButton.getId()) {
            // Both targets get null data, index 0 and false as the last argument, the same form
            // the other float pages use for ordinary page switches.
            navigator.switchPage("bindAccount", null, 0, false);
        } else if (v.getId() == switchButton.getId()) {
            navigator.switchPage("normalSwitchAccount", null, 0, false);
        }
    }
}
