/*
 * Feeds a grid of "more" entries from a list of MoreDate items, inflating one cell layout per row
 * and reusing it through a holder kept in the cell's tag. Each bind sets the title, a theme-based
 * title colour and an icon, and makes a tap ask the FloatWindowView to open the item's URL on its
 * "webService" page. Icons come from a fixed drawable for two display types; otherwise ImageCache
 * shows a cached file or loads the URL.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.module.floatwindow.utils.ImageCache;
import com.solrotra.sdk.oversea.na.module.floatwindow.entity.MoreDate;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.FloatWindowView;

import java.util.ArrayList;

public class MoreAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so getCount, getDate and getView always read the caller's current list;
     * positions index straight into it.
     */
    private ArrayList<MoreDate> items;
    private FloatWindowView navigator;
    private Activity activity;
    private GridView gridView;

    @Override
    public Object getItem(int position) {
        return getDate(position);
    }

    /**
     * The context must be an Activity, because the constructor casts it.
     */
    public MoreAdapter(Context context, FloatWindowView navigator, ArrayList<MoreDate> items, GridView gridView) {
        this.activity = (Activity) context;
        this.context = context;
        this.items = items;
        this.navigator = navigator;
        this.gridView = gridView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Throws IndexOutOfBoundsException for any position outside 0 to size minus 1.
     */
    public MoreDate getDate(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResourcesUtils.getResourcesID("rastar_sdk_custom_bg", "layout", context), null);
            holder.layout = (RelativeLayout) convertView.findViewById(ResourcesUtils.getResourcesID("rs_fl_more_files_ly", "id", context));
            holder.icon = (ImageView) convertView.findViewById(ResourcesUtils.getResourcesID("rs_fl_more_files_image", "id", context));
            holder.title = (TextView) convertView.findViewById(ResourcesUtils.getResourcesID("rs_fl_more_files_title", "id", context));
            // Storing the holder in the tag lets recycled cells skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MoreDate item = items.get(position);
        holder.title.setText(item.getTitle());
        // Dark colours apply only when themeMode is exactly "1". Any other value, including null,
        // gives the light colour. The colour is reset on every bind, so a recycled row never keeps
        // a stale one.
        if ("1".equals(RSSdkCore.getInstance().session.themeMode)) {
            holder.title.setTextColor(context.getResources().getColor(ResourcesUtils.getColorID("rastar_sdk_text_dark_gray", context)));
        } else {
            holder.title.setTextColor(context.getResources().getColor(ResourcesUtils.getColorID("rastar_sdk_color_999999", context)));
        }
        loadIcon(holder.icon, item);
        // A new listener is set on every bind, so a recycled cell opens the URL of the item it now
        // shows, not the one it showed before.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The third argument is the last index of navigator.sideItems; with 5 side items
                // it passes 4.
                navigator.switchPage("webService", item.getUrl(), navigator.sideItems.size() - 1, true);
            }
        });
        return convertView;
    }

    class ViewHolder {
        private RelativeLayout layout;
        private ImageView icon;
        private TextView title;
    }

    private void loadIcon(ImageView icon, MoreDate item) {
        String imageUrl = item.getImageUrl();
        String fileName = ImageCache.sanitizeFileName(item.getImageUrl());
        // Display type is checked before the cache, so gift and kefu items never read the cache or
        // the network, whatever their imageUrl holds.
        if ("gift_display".equals(item.getDisplayType())) {
            icon.setImageResource(ResourcesUtils.getDrawableID("rastar_sdk_float_side_package_icon_l", context));
        } else if ("kefu_display".equals(item.getDisplayType())) {
            icon.setImageResource(ResourcesUtils.getDrawableID("rastar_sdk_float_side_service_icon_l", context));
        } else if (ImageCache.hasCachedFile(context, fileName)) {
            ImageCache.showCachedImage(context, icon, fileName);
        } else {
            // Only reached when no cached file exists; the name string is passed as the fallback
            // drawable, and the Activity cast in the constructor is used here.
            ImageCache.loadImage(activity, imageUrl, icon, "rastar_sdk_float_side_notice_icon_l");
        }
    }
}
