/*
 * Base class for the pages of the switch-account dialog. initView runs createView, onViewCreated
 * and bindViews in that order, and getView runs bindViews again on every call. Because of this,
 * bindViews is where pages reset state that has to be fresh on every display. show and hide toggle
 * the root view's visibility and return the subclass type, so calls can be chained.
 */
package com.solrotra.sdk.oversea.na.module.user.screen.base;

import android.content.Context;
import android.view.View;

import com.solrotra.sdk.oversea.na.module.user.SwitchAccountDialog;

/**
 * Base Page for Switch Account
 */
public abstract class BasePage<T extends BasePage<T>> {

    protected View rootView;

    protected Context context;

    protected SwitchAccountDialog flow;

    /**
     * constructor
     * */
    public BasePage(Context context, SwitchAccountDialog flow) {
        this.context = context;
        this.flow = flow;
    }

    /**
     * init view
     * */
    public void initView() {
        // Subclasses assign rootView inside createView as well; this assignment stores whatever
        // view createView returns.
        rootView = createView();
        onViewCreated(rootView);
        bindViews();
    }

    public void onShow() {

    }

    /**
     * get view
     * */
    public View getView() {
        // bindViews runs before the view is returned, so each fetch re-applies the page's display
        // state.
        bindViews();
        return rootView;
    }

    /**
     * after view create
     * */
    protected void onViewCreated(View view) {

    }

    public void onHide() {
    }

    /**
     * create view
     * */
    protected abstract View createView();

    /**
     * hide
     * */
    public T hide() {
        if (rootView != null) {
            // INVISIBLE still keeps the view's space in the layout, unlike GONE.
            rootView.setVisibility(View.INVISIBLE);
        }
        return (T)this;
    }

    /**
     * show
     * */
    public T show() {
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
        return (T)this;
    }

    /**
     * bind view
     * */
    protected abstract void bindViews();
}
