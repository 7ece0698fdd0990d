package com.solrotra.sdk.oversea.na.module.user.contract;

import com.solrotra.sdk.oversea.na.framework.base.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.base.view.BaseView;

/**
 * Contract for binding an email to the current account.
 */
public interface BindEmailContract {

    interface BindEmailView extends BasePresenter<BindEmailPresenter> {

        void showLoading();

        void showSuccess(String msg);

        void hideLoading();

        void showFailure();

    }

    /**
     * These methods take no arguments, so the email and code are not passed through this contract.
     */
    interface BindEmailPresenter extends BaseView {

        /** page lifecycle calls; nothing to do by default */
        default void onViewCreated() {}
        default void onShow() {}

        void sendBindVcode();

        /**
         * handel bind email submit
         */
        void submitBind();

        /**
         * handel bind email cancel
         */
        void cancelBind();

    }
}
