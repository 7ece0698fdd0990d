package com.solrotra.sdk.oversea.na.module.user.contract;

import com.solrotra.sdk.oversea.na.framework.base.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.base.view.BaseView;

/**
 * Contract for switching the signed-in account with an email and password.
 */
public interface SwitchEmailPwdContract {

    /**
     * SwitchEmailPwdImpl never calls showSuccess. It reports success through the SDK result
     * callback instead.
     */
    interface SwitchEmailPwdView extends BasePresenter<SwitchEmailPwdPresenter> {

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
     * One call fetches a token and then posts the credentials. Results reach the view
     * asynchronously.
     */
    interface SwitchEmailPwdPresenter extends BaseView {

        /** page lifecycle calls; nothing to do by default */
        default void onViewCreated() {}
        default void onShow() {}
        /**
         * switch account by email and password
         * @param email
         * @param pwd
         */
        void switchAccountByEmailPassword(String email, String pwd);

    }
}
