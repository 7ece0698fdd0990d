package com.solrotra.sdk.oversea.na.module.floatwindow.view.base;

import android.content.Context;
import android.view.View;

import com.solrotra.sdk.oversea.na.module.floatwindow.view.FloatWindowView;

/**
 * Used for abstracting the functionality of all function views
 */
public abstract class BaseView<T extends BaseView<T>> {
    protected Context context;
    protected FloatWindowView navigator;
    protected View rootView;

    public BaseView(Context context, FloatWindowView navigator) {
        this.context = context;
        this.navigator = navigator;
    }

    /**
     * The order is fixed: createView, then onViewCreated, then setupViews. Subclasses that use a
     * presenter in onViewCreated must set it before calling super.initialize().
     */
    public void initialize(){
        rootView = createView();
        onViewCreated(rootView);
        setupViews();
    }

    public void onDestroy(){

    }

    public View getRootView() {
        // setupViews runs again on every fetch, so implementations must tolerate repeated calls.
        // rootView stays null until initialize() has run.
        setupViews();
        return rootView;
    }

    protected void onViewCreated(View rootView){

    }

    /**
     * Inflates the root view of this page.
     */
    protected abstract View createView();

    /**
     * Binds listeners and refreshes the page state.
     */
    protected abstract void setupViews();

    public void onStop() {

    }

    /**
     * Hide view
     */
    public T hide() {
        if (rootView != null) {
            rootView.setVisibility(View.INVISIBLE);
        }
        // Unchecked cast. T is the concrete subclass, so chained calls keep the subclass type.
        return (T) this;
    }

    /**
     * Show view
     */
    public T show() {
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
        return (T) this;
    }
}
