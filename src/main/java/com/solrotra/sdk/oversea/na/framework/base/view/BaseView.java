/*
 * Two lifecycle calls: one when the page attaches, one when it detaches.
 */
package com.solrotra.sdk.oversea.na.framework.base.view;

/**
 * Logic object of a page: told when its page is attached and detached.
 */
public interface BaseView {

    void onAttach();

    void onDetach();
}
