package com.solrotra.sdk.oversea.na.module.user.contract;

import com.solrotra.sdk.oversea.na.framework.base.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.base.view.BaseView;

/**
 * Pairs the screen callbacks with the actions for signing in or switching account with a code sent
 * by email.
 */
public interface LoginVcodeContract {

    /**
     * onVcodeSent is called when the code has been sent. No login has finished at that point.
     */
    interface LoginVcodeView extends BasePresenter<LoginVcodePresenter> {

        /**
         * login verification code was sent, show the message
         *
         * @param message
         */
        void onVcodeSent(String message);

        /**
         * show success message
         *
         * @param message
         */
        void showSuccess(String message);

        /**
         * show loading view
         */
        void showLoading();

        /**
         * hide loading view
         */
        void hideLoading();

        /**
         * show error msg
         *
         * @param message
         */
        void showError(String message);

    }

    /**
     * sendLoginVcode only sends the code. The account switch happens later, in
     * switchAccountByEmailVcode, with the code the user enters.
     */
    interface LoginVcodePresenter extends BaseView {

        /** page lifecycle calls; nothing to do by default */
        default void onViewCreated() {}
        default void onShow() {}
        /**
         * switch account by email and verification code
         *
         * @param email
         * @param code
         */
        void switchAccountByEmailVcode(String email, String code);

        /**
         * send verification code to email for login
         *
         * @param email
         */
        void sendLoginVcode(String email);

    }
}
