/*
 * A LinearLayout that builds a web toolbar from a layout resource found by name through
 * ResourcesUtils. It keeps references to the left button, title and right button, and offers
 * setters for their click listeners, title text and color, and left-button visibility. Each
 * constructor calls inflateToolbar once after super, so the setters can be used on any instance
 * built through them. Calling inflateToolbar again would add a second toolbar and point the fields
 * at the newer one.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.view.custom;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;

public class FWebToolbarView extends LinearLayout {

    private LinearLayout toolbarLayout;
    private ImageView leftButton;
    private TextView titleView;
    private ImageView rightButton;


    public FWebToolbarView(Context context) {
        super(context);

        inflateToolbar(context);
    }

    public FWebToolbarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflateToolbar(context);
    }

    public FWebToolbarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflateToolbar(context);
    }

    /**
     * The layout is inflated with a null parent, so the root's layout params from the XML are not
     * applied. That is why MATCH_PARENT params are set below before the toolbar is added to this
     * view.
     */
    public void inflateToolbar(Context context) {
        View toolbarView = LayoutInflater.from(context).inflate(ResourcesUtils.getLayoutID
                ("rastar_sdk_float_web_toolbar_layout", context), null);

        // Views are looked up in the freshly inflated tree before it is attached. Each cast
        // assumes the named id refers to a widget of that type in the layout.
        toolbarLayout = (LinearLayout) toolbarView.findViewById(ResourcesUtils.getID("rs_fl_web_toolbar_ly", context));
        leftButton = (ImageView) toolbarView.findViewById(ResourcesUtils.getID("rs_web_toolbar_left_iv", context));
        titleView = (TextView) toolbarView.findViewById(ResourcesUtils.getID("rs_web_toolbar_title", context));
        rightButton = (ImageView) toolbarView.findViewById(ResourcesUtils.getID("rs_web_toolbar_right_iv", context));

        toolbarView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        addView(toolbarView);
    }

    public void setLeftButtonListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setRightButtonListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void hideLeftButton() {
        // GONE takes the button out of layout entirely instead of only hiding it.
        leftButton.setVisibility(View.GONE);
    }

    public void showLeftButton() {
        leftButton.setVisibility(View.VISIBLE);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

}
