package com.solrotra.sdk.oversea.na.module.user.contract;

import com.solrotra.sdk.oversea.na.framework.base.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.base.view.BaseView;

/**
 * Contract for the code step of password recovery.
 */
public interface ForgetPwdContract {

    /**
     * onVcodeSent fires once the email is found bound and the code is mailed. onVcodeVerified
     * passes back the email whose code passed.
     */
    interface ForgetPwdView extends BasePresenter<ForgetPwdPresenter> {

        /**
         * verify code success callback
         *
         * @param email
         */
        void onVcodeVerified(String email);

        void onVcodeSent(String message);

        /**
         * show loading view
         */
        void showLoading();

        /**
         * show error msg
         */
        void showError(String message);

        /**
         * show send success tips
         *
         * @param message
         */
        void showSuccess(String message);

    }

    /**
     * sendResetVcode has to succeed before verifyResetVcode has a code to check.
     */
    interface ForgetPwdPresenter extends BaseView {

        /** page lifecycle calls; nothing to do by default */
        default void onViewCreated() {}
        default void onShow() {}
        /**
         * send verification code to email for reset password
         */
        void sendResetVcode(String email);

        /**
         * verify email verification code
         *
         * @param email
         */
        void verifyResetVcode(String email, String code);

    }
}
