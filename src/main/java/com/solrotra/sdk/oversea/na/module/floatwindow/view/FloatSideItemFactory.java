/*
 * Turns the side-column entries into views. createItems makes one SideItemView per
 * CustomerSideData, in list order. Each view draws its title, theme color, selection background
 * and icon, and on a tap asks the FloatWindowView navigator to switch to the page for its type.
 * The factory holds the caller's list, not a copy, and rebuilds all views on each call, so a new
 * selection needs a new createItems.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.module.floatwindow.entity.CustomerSideData;
import com.solrotra.sdk.oversea.na.module.floatwindow.entity.FloatItemDate;
import com.solrotra.sdk.oversea.na.module.floatwindow.utils.ImageCache;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.base.BaseView;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes one view per side item, in order; the item at selectIndex is drawn as selected. A tap
 * opens the item's page: account -> "bindAccount", gift/customer service -> "rastarWebService",
 * other items -> "webService", more -> "moreLayount".
 */
public class FloatSideItemFactory {
    private Context context;
    private FloatWindowView navigator;
    private ArrayList<CustomerSideData> items;
    private List<BaseView> itemViews = new ArrayList<BaseView>();

    public FloatSideItemFactory(Context context, FloatWindowView navigator, ArrayList<CustomerSideData> items) {
        this.context = context;
        this.navigator = navigator;
        this.items = items;
    }

    public void createItems(int selectIndex) {
        // Cleared first, so calling createItems again replaces the views instead of adding to
        // them.
        itemViews.clear();
        for (int i = 0; i < items.size(); i++) {
            // Only the entry at selectIndex is selected. With four items and selectIndex 2 the
            // third entry is selected; a value below 0, or 4 and up, selects none.
            SideItemView view = new SideItemView(context, navigator, items.get(i), i, i == selectIndex);
            view.initialize();
            itemViews.add(view);
        }
    }

    public List<BaseView> getItemViews() {
        return itemViews;
    }

    static class SideItemView extends BaseView<SideItemView> implements View.OnClickListener {
        private CustomerSideData data;
        /**
         * The entry's position, passed to switchPage together with the target page.
         */
        private int index;
        private boolean selected;
        private ImageView icon;
        private TextView title;

        SideItemView(Context context, FloatWindowView navigator, CustomerSideData data, int index, boolean selected) {
            super(context, navigator);
            this.data = data;
            this.index = index;
            this.selected = selected;
        }

        @Override
        protected View createView() {
            // Inflated with no parent; the whole row is the click target.
            View view = LayoutInflater.from(context).inflate(ResourcesUtils.getLayoutID("rastar_sdk_float_side_item", context), null);
            icon = (ImageView) view.findViewById(ResourcesUtils.getID("rs_fl_side_item_icon", context));
            title = (TextView) view.findViewById(ResourcesUtils.getID("rs_fl_side_item_title", context));
            view.setOnClickListener(this);
            return view;
        }

        @Override
        protected void setupViews() {
            // Uses the icon and title set in createView, so createView must have run first.
            FloatItemDate item = data.getItem();
            title.setText(item.getShowName());
            // Theme mode "1" gives white text; any other value, or none, gives the gray color.
            boolean dark = "1".equals(RSSdkCore.getInstance().session.themeMode);
            title.setTextColor(context.getResources().getColor(ResourcesUtils.getColorID(
                    dark ? "rastar_sdk_color_white" : "rastar_sdk_color_666666", context)));
            rootView.setSelected(selected);
            rootView.setBackgroundColor(selected ? context.getResources().getColor(ResourcesUtils.getColorID(
                    "rastar_sdk_float_side_selected", context)) : Color.TRANSPARENT);
            // Type is checked before display type, so an account or more entry keeps its own icon
            // whatever its display type.
            String type = data.getType();
            if ("sideAccount".equals(type)) {
                icon.setImageResource(ResourcesUtils.getDrawableID("rastar_sdk_float_side_account_icon", context));
            } else if ("sideMore".equals(type)) {
                icon.setImageResource(ResourcesUtils.getDrawableID("rastar_sdk_float_side_more_icon", context));
            } else if ("gift_display".equals(item.getDisplayType())) {
                icon.setImageResource(ResourcesUtils.getDrawableID("rastar_sdk_float_side_package_icon_l", context));
            } else if ("kefu_display".equals(item.getDisplayType())) {
                icon.setImageResource(ResourcesUtils.getDrawableID("rastar_sdk_float_side_service_icon_l", context));
            } else {
                // Selected entries show ExtAIcon and the others ExtIcon. The sanitized URL is the
                // cache file name, so a cached copy is shown without a download.
                String url = selected ? item.getExtAIcon() : item.getExtIcon();
                String fileName = ImageCache.sanitizeFileName(url);
                if (ImageCache.hasCachedFile(context, fileName)) {
                    ImageCache.showCachedImage(context, icon, fileName);
                } else {
                    // context must be an Activity here; on a cache miss the image is fetched from
                    // url.
                    ImageCache.loadImage((Activity) context, url, icon, "rastar_sdk_float_side_notice_icon_l");
                }
            }
        }

        @Override
        public void onClick(View v) {
            String type = data.getType();
            if ("sideAccount".equals(type)) {
                navigator.switchPage("bindAccount", null, index, false);
            } else if ("sideWeb".equals(type)) {
                navigator.switchPage("rastarWebService", data.getItem().getUrl(), index, false);
            } else if ("otherBtn".equals(type)) {
                navigator.switchPage("webService", data.getItem().getUrl(), index, false);
            } else {
                // "sideMore" and any other type end up here.
                navigator.switchPage("moreLayount", null, index, false);
            }
        }
    }
}
