/*
 * Defines the two sides of third-party binding: the view side starts a Google or Facebook login,
 * and the presenter side receives progress, bind success, error and cancel callbacks.
 * ThirdPartyLoginImpl passes onBindSuccess the same 1 and 2 values as showProgress.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.contract;

import com.solrotra.sdk.oversea.na.framework.mvp.presenter.BasePresenter;
import com.solrotra.sdk.oversea.na.framework.mvp.view.BaseView;

public interface ThirdPartyLoginContract {
    interface ThirdPartyLoginView extends BaseView {
        void loginGoogle();
        void loginFacebook();
    }

    interface ThirdPartyLoginPresenter extends BasePresenter<ThirdPartyLoginView> {
        /**
         * 显示加载框
         * @param flag 1:google登录，2:facebook登录
         */
        void showProgress(int flag);

        void onStart();
        /**
         * 绑定成功
         */
        void onBindSuccess(int way);
        /**
         * 显示错误信息
         */
        void showError(String info);
        /**
         * 取消登录
         */
        void onCancel();
    }
}
