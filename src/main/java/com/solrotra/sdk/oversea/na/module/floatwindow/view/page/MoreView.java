/*
 * Shows the floating window's "more" page: a grid of the navigator's extra items under a themed
 * title. createView only inflates the layout and colours the title. setupViews builds a fresh
 * MoreAdapter from navigator.moreItems each time, so the grid reflects the list the navigator
 * currently holds.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.view.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.adapter.MoreAdapter;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.base.BaseView;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.FloatWindowView;

/**
 * Description: 更多页面
 */
public class MoreView extends BaseView<MoreView> {


    private GridView gridView;
    private TextView titleView;

    public MoreView(Context context, FloatWindowView floatWindowView) {
        super(context, floatWindowView);
    }

    @Override
    protected View createView() {
        rootView = LayoutInflater.from(context).inflate(
                ResourcesUtils.getResourcesID("rastar_sdk_float_more_layout", "layout", context),
                null);

        gridView = (GridView) rootView.findViewById(ResourcesUtils.getResourcesID("rs_fl_side_more", "id", context));
        titleView= (TextView) rootView.findViewById(ResourcesUtils.getResourcesID("rs_fl_more_files_name", "id", context));
        // Theme mode "1" uses the dark-gray text colour here rather than white. Any other value,
        // including null, uses black.
        if("1".equals(RSSdkCore.getInstance().session.themeMode)){
            titleView.setTextColor(context.getResources().getColor(ResourcesUtils.getColorID("rastar_sdk_text_dark_gray",context)));
        }else{
            titleView.setTextColor(context.getResources().getColor(ResourcesUtils.getColorID("rastar_sdk_color_black", context)));
        }
        return rootView;
    }

    /**
     * The adapter is set on every getRootView, because the navigator replaces moreItems whenever it
     * rebuilds the side items.
     */
    @Override
    protected void setupViews() {
        // The adapter also receives the navigator and the grid itself, so item clicks are handled
        // inside MoreAdapter rather than in this page.
        MoreAdapter adapter = new MoreAdapter(context, navigator, navigator.moreItems, gridView);
        gridView.setAdapter(adapter);
    }

}
