/*
 * What the presenter can tell the change-email page: loading, an error, the mailed-code notice, or
 * that the old address is verified.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.contract.bind;

/**
 * View side of the change-email page.
 */
public interface BindView {
    void setPresenter(BindPresenter presenter);

    void onStart();

    void onDismiss();

    void showLoading();

    void showError(String error);

    /**
     * Shows the server message after the code was mailed.
     */
    void showNotice(String msg);

    /**
     * The old address is verified: go on to bind the new one.
     */
    void showBindEmail();
}
