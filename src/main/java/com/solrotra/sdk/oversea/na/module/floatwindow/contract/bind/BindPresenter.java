/*
 * Calls the change-email view makes on its presenter: attach and detach around the page's life,
 * mail a code to the old address, then check the typed code.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.contract.bind;

/**
 * Presenter of the change-email page: checks the code mailed to the old address before the new
 * one is bound.
 */
public interface BindPresenter {
    void onAttach();

    void onDetach();

    /**
     * Mails a code to the currently bound address.
     */
    void sendUnbindCode();

    void verifyEmailCode(String code);
}
