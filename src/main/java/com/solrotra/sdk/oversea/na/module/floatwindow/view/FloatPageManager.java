/*
 * Builds every float-window page with a shared Context and the FloatWindowView navigator,
 * initializes it, and files it under the name the side items switch by. init must run before
 * getPage, which otherwise returns null. The names here must match the strings passed to
 * switchPage exactly, spelling included.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.view;

import android.content.Context;

import com.solrotra.sdk.oversea.na.module.floatwindow.view.base.BaseView;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.page.BindAccountView;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.page.BindEmailView;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.page.BindSuccessView;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.page.ChangeEmailView;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.page.FloatWebView;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.page.LogoutConfirmView;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.page.MoreView;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.page.RastarWebView;
import com.solrotra.sdk.oversea.na.module.floatwindow.view.page.SaTouristView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds and initializes every page of the float window once and hands them out by name.
 */
public class FloatPageManager {
    private Context context;
    private FloatWindowView navigator;
    /**
     * LinkedHashMap keeps init order, so getPages lists the pages in the order they were added.
     */
    private Map<String, BaseView> pages = new LinkedHashMap<String, BaseView>();

    public FloatPageManager(Context context, FloatWindowView navigator) {
        this.context = context;
        this.navigator = navigator;
    }

    public void init() {
        addPage("bindAccount", new BindAccountView(context, navigator));
        addPage("bindEmail", new BindEmailView(context, navigator));
        addPage("changeBound", new ChangeEmailView(context, navigator));
        addPage("bindSuccess", new BindSuccessView(context, navigator));
        addPage("guestSwitchAccount", new SaTouristView(context, navigator));
        addPage("normalSwitchAccount", new LogoutConfirmView(context, navigator));
        addPage("moreLayount", new MoreView(context, navigator));
        addPage("webService", new FloatWebView(context, navigator));
        addPage("rastarWebService", new RastarWebView(context, navigator));
    }

    private void addPage(String name, BaseView page) {
        // Initialized before it is stored, so a page is ready once it is in the map.
        page.initialize();
        pages.put(name, page);
    }

    /**
     * Null for a name that was never added, such as a misspelt one.
     */
    public BaseView getPage(String name) {
        return pages.get(name);
    }

    public Map<String, BaseView> getPages() {
        // The live map itself, not a copy; changes made through it change what getPage returns.
        return pages;
    }
}
