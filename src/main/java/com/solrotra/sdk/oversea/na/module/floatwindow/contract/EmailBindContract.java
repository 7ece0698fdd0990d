/*
 * Defines the two sides of email binding: the view side starts a code send, a first bind or a
 * change of the bound email, and the presenter side receives loading, error, success and message
 * callbacks.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

public interface EmailBindContract {
    interface EmailBindView extends BaseView {
        void sendVerificationCode(String email, String type);

        void bindEmail(String email, String vcode, String hashpwd);

        void changeBindEmail(String email, String vcode, String hashpwd);
    }

    interface EmailBindPresenter extends BasePresenter<EmailBindView> {
        /**
         * 显示加载框
         */
        void showLoading();

        /**
         * 显示错误信息
         */
        void showError(String info);

        /**
         * 账号绑定成功
         */
        void onSuccess();

        void showSuccessMessage(String info);
    }
}
