/*
 * Sets a new password for an email account by fetching a token and posting the email, the new
 * password and the token to CHANGE_PASSWORD. Outcomes go both to the view and to UserManager's
 * shared callback. Success sends SDK_RESET_PASSWORD_SUCCESS and records a "forget_pwd_success"
 * tracking event. A token or transport failure sends SDK_RESET_PASSWORD_FAIL. A non-200 server
 * reply reaches only the view, through showServerError.
 */
package com.solrotra.sdk.oversea.na.module.user.presenter;

import android.content.Context;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrls;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpClient;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.module.fetch.FetchInfoRequest;
import com.solrotra.sdk.oversea.na.module.user.UserManager;
import com.solrotra.sdk.oversea.na.module.user.params.ApiParams;
import com.solrotra.sdk.oversea.na.module.user.contract.ResetPwdContract;
import com.solrotra.sdk.oversea.na.track.TrackManager;

public class ResetPwdImpl implements ResetPwdContract.ResetPwdPresenter {

    /**
     * The view splits failures into network errors and server errors, so each failure path below
     * picks one of the two methods.
     */
    private ResetPwdContract.ResetPwdView view;

    private Context context;

    public ResetPwdImpl(Context context, ResetPwdContract.ResetPwdView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * No-op, so the view and context stay referenced while a reset request is pending.
     */
    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {

    }

    /**
     * Makes two asynchronous calls, a token and then CHANGE_PASSWORD. No code is sent with the
     * request, so it depends only on email, newPassword and the fetched token.
     */
    @Override
    public void resetPasswordByEmail(final String email, final String newPassword) {
        FetchInfoRequest.fetchInfo(new ApiCallback() {
            @Override
            public void onSuccess(int status, ResponseData data) {
                String token = data.getData();
                // if fetching token success, call api to reset the email account's password.
                HttpClient.getInstance().post(ApiUrls.CHANGE_PASSWORD,
                        ApiParams.buildChangePasswordParams(email, newPassword, token), new ApiCallback() {
                            @Override
                            public void onStart() {
                                view.showLoading();
                            }

                            @Override
                            public void onSuccess(int status, ResponseData data) {
                                // On 200 the view is told first, then the callback gets the
                                // server's data payload, then the tracking event is recorded with
                                // null parameters.
                                if (data.getCode() == 200) {
                                    view.onResetSuccess();
                                    UserManager.getInstance().callback.onResult(new RastarResult(StatusCode.SDK_RESET_PASSWORD_SUCCESS, data.getData(), "account reset password success"));
                                    TrackManager.getInstance().trackEvent("forget_pwd_success", null);
                                } else {
                                    // A server rejection shows the server's message and sends
                                    // nothing to UserManager's callback.
                                    view.showServerError(data.getMsg());
                                }

                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                // The failure is reported before logging, with the throwable's
                                // message as data. The token failure below reports the same
                                // status, so a listener cannot tell the two failure points apart.
                                UserManager.getInstance().callback.onResult(new RastarResult(StatusCode.SDK_RESET_PASSWORD_FAIL, throwable.getMessage(), "account reset password fail"));
                                LogUtils.d("reset email password fail. exception -> " + throwable.toString());
                                view.showNetworkError(context.getString(ResourcesUtils.getResourcesID("rastar_sdk_network_exception", "string", context)));
                            }
                        });

            }

            @Override
            public void onFailure(Throwable throwable) {
                // The token fetch failed, so no CHANGE_PASSWORD request was made; the same failure
                // result is still reported.
                UserManager.getInstance().callback.onResult(new RastarResult(StatusCode.SDK_RESET_PASSWORD_FAIL, throwable.getMessage(), "account reset password fail"));
                LogUtils.d("get Token Fail. exception -> " + throwable.toString());
                view.showNetworkError(context.getString(ResourcesUtils.getResourcesID("rastar_sdk_network_exception", "string", context)));
            }

            @Override
            public void onStart() {

            }
        });
    }
}
