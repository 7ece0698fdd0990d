package com.solrotra.sdk.oversea.na.module.user.contract;

import com.solrotra.sdk.oversea.na.framework.base.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.base.view.BaseView;

/**
 * Contract for setting a new password on an email account.
 */
public interface ResetPwdContract {

    /**
     * Errors come in two kinds: showServerError for a non-200 server code, and showNetworkError
     * when the request itself fails.
     */
    interface ResetPwdView extends BasePresenter<ResetPwdPresenter> {

        /**
         * reset success callback
         */
        void onResetSuccess();

        /**
         * show loading view
         */
        void showLoading();

        /**
         * show network error msg
         *
         * @param message
         */
        void showNetworkError(String message);

        /**
         * show server callback error msg
         * @param message
         */
        void showServerError(String message);

    }

    /**
     * Takes no verification code. The request carries only the email, the new password and a
     * token.
     */
    interface ResetPwdPresenter extends BaseView {

        /** page lifecycle calls; nothing to do by default */
        default void onViewCreated() {}
        default void onShow() {}
        /**
         * reset email password
         *
         * @param email
         */
        void resetPasswordByEmail(String email, String newPassword);

    }
}
