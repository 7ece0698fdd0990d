/*
 * The two lifecycle calls a page's logic object receives: one when the page starts and one when it
 * is torn down.
 */
package com.solrotra.sdk.oversea.na.framework.mvp.view;

/**
 * Logic object of a float page: started when its page starts, destroyed with it.
 */
public interface BaseView {

    void onStart();

    void onDestroy();
}
