/*
 * Lets a page be handed the logic object that drives it; the type parameter fixes which kind of
 * object that is.
 */
package com.solrotra.sdk.oversea.na.framework.mvp.presenter;

/**
 * Side of a float page that receives its logic object.
 */
public interface BasePresenter<T> {

    void setPresenter(T presenter);
}
