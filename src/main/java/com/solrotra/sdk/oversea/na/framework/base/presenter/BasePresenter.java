/*
 * Generic hook through which a page is handed its logic object.
 */
package com.solrotra.sdk.oversea.na.framework.base.presenter;

/**
 * Side of a page that receives its logic object.
 */
public interface BasePresenter<T> {

    void setPresenter(T presenter);
}
