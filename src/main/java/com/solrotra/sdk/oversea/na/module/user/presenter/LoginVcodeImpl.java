/*
 * Switches the signed-in account by an email login code. sendLoginVcode sends a code to the
 * address, and switchAccountByEmailVcode exchanges the email and the entered code for an account.
 * Each server call first gets a token through FetchInfoRequest.fetchInfo. Sending chains a token,
 * a bound-email check, a second token and SEND_EMAIL_CODE; switching chains a token and
 * SWITCH_ACCOUNT_EMAIL. Failures and sent-code messages go only to the view. A successful switch
 * is handed to UserManager and reported through its shared callback, so the result also reaches
 * listeners outside this screen.
 */
package com.solrotra.sdk.oversea.na.module.user.presenter;

import android.content.Context;
import android.os.Bundle;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrls;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpClient;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.module.fetch.FetchInfoRequest;
import com.solrotra.sdk.oversea.na.module.user.AccountInfoParser;
import com.solrotra.sdk.oversea.na.module.user.UserManager;
import com.solrotra.sdk.oversea.na.module.user.params.ApiParams;
import com.solrotra.sdk.oversea.na.module.user.contract.LoginVcodeContract;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;

public class LoginVcodeImpl implements LoginVcodeContract.LoginVcodePresenter {

    /**
     * Gets loading, error and code-sent updates; it is fixed at construction.
     */
    private LoginVcodeContract.LoginVcodeView view;

    /**
     * Used to resolve the network-exception string and passed to UserManager.handleLoginSuccess on
     * a successful switch.
     */
    private Context context;

    public LoginVcodeImpl(Context context, LoginVcodeContract.LoginVcodeView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * No-op, so the view and context stay in use by any pending callbacks.
     */
    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {

    }

    /**
     * The email and code go into a Bundle under the keys "email" and "code", and buildLoginParams
     * is called with 1. SwitchEmailPwdImpl posts to the same URL with the keys "email" and "pwd"
     * and the value 2.
     */
    @Override
    public void switchAccountByEmailVcode(final String email, final String code) {
        FetchInfoRequest.fetchInfo(new ApiCallback() {
            @Override
            public void onSuccess(int status, ResponseData data) {
                // if fetching token success, call api to verify vcode.
                String token = data.getData();
                Bundle param = new Bundle();
                param.putString("email", email);
                param.putString("code", code);
                HttpClient.getInstance().post(ApiUrls.SWITCH_ACCOUNT_EMAIL,
                        ApiParams.buildLoginParams(param, token, 1), new ApiCallback() {
                            @Override
                            public void onStart() {
                                view.showLoading();
                            }

                            @Override
                            public void onSuccess(int status, ResponseData data) {
                                // Code 200 alone is not enough to succeed. The reply must also
                                // parse into a non-null AccountInfo, or the server's message is
                                // shown as an error even though the code was 200.
                                if (data.getCode() == 200) {
                                    AccountInfo accountInfo = AccountInfoParser.parseAccountInfo(data);
                                    if (accountInfo != null) {
                                        // hideLoading is called only on this success path; every
                                        // failure path calls showError instead.
                                        view.hideLoading();
                                        // The account is handed to UserManager with
                                        // LOGIN_TYPE_EMAIL and true before the callback fires, so
                                        // this call has returned by the time the result is
                                        // reported.
                                        UserManager.getInstance().handleLoginSuccess(context, accountInfo, UserManager.LOGIN_TYPE_EMAIL, true);
                                        LogUtils.d("Use switch account with email code successfully." + ApiParams.toResultJson(accountInfo));
                                        // The JSON sent with SDK_SWITCH_ACCOUNT_SUCCESS is the
                                        // same toResultJson output written to the log line above.
                                        UserManager.getInstance().callback.onResult(new RastarResult(StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS, ApiParams.toResultJson(accountInfo), "switch account success with email vcode."));
                                    } else {
                                        view.showError(data.getMsg());
                                    }
                                } else {
                                    view.showError(data.getMsg());
                                }
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                LogUtils.d("Use switch account with email code failed. exception -> " + throwable.toString());
                                view.showError(context.getString(ResourcesUtils.getResourcesID("rastar_sdk_network_exception", "string", context)));
                            }
                        });
            }

            // The token fetch's onStart is empty, so this error can appear without any loading
            // indicator having been shown.
            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.d("get Token Fail. exception -> " + throwable.toString());
                view.showError(context.getString(ResourcesUtils.getResourcesID("rastar_sdk_network_exception", "string", context)));
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Four asynchronous steps: token, CHECK_EMAIL_BOUND, a second token, then SEND_EMAIL_CODE. The
     * bound-email check passes the tag "forget_pwd", while the send step passes "login". A code is
     * sent only when the check returns 200, and each failure ends the chain with one showError.
     */
    @Override
    public void sendLoginVcode(final String email) {
        FetchInfoRequest.fetchInfo(new ApiCallback() {
            @Override
            public void onSuccess(int status, ResponseData data) {
                // if fetching token success, call api to verify email exists.
                final String token = data.getData();
                HttpClient.getInstance().post(ApiUrls.CHECK_EMAIL_BOUND,
                        ApiParams.buildEmailVerifyParams(email, token, "forget_pwd"), new ApiCallback() {
                            @Override
                            public void onSuccess(int status, final ResponseData data) {
                                // Any code other than 200 stops here with the server's message, so
                                // no login code is sent.
                                if (data.getCode() == 200) {
                                    // fetch token to send code to bound email.
                                    FetchInfoRequest.fetchInfo(new ApiCallback() {
                                        @Override
                                        public void onSuccess(int status, ResponseData data) {
                                            // A fresh token is fetched for the send call; the
                                            // first token is not reused.
                                            String token = data.getData();
                                            // call api to send vcode to bound email for login
                                            HttpClient.getInstance().post(ApiUrls.SEND_EMAIL_CODE,
                                                    ApiParams.buildSendEmailParams(email, token, "login"), new ApiCallback() {
                                                        @Override
                                                        public void onSuccess(int status, ResponseData data) {
                                                            if (data.getCode() == 200) {
                                                                // The server's msg is passed through, so the
                                                                // confirmation text comes from the reply.
                                                                view.onVcodeSent(data.getMsg());
                                                            } else {
                                                                view.showError(data.getMsg());
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(Throwable throwable) {
                                                            LogUtils.d("Login in email by verification. send email failure. exception -> " + throwable.toString());
                                                            view.showError(context.getString(ResourcesUtils.getResourcesID("rastar_sdk_network_exception", "string", context)));
                                                        }

                                                        @Override
                                                        public void onStart() {
                                                            // Loading first shows when the send request starts.
                                                            // The token and bound-check steps before it show
                                                            // nothing.
                                                            view.showLoading();
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void onFailure(Throwable throwable) {
                                            LogUtils.d("get Token Fail. exception -> " + throwable.toString());
                                            view.showError(context.getString(ResourcesUtils.getResourcesID("rastar_sdk_network_exception", "string", context)));
                                        }

                                        @Override
                                        public void onStart() {

                                        }
                                    });

                                } else {
                                    view.showError(data.getMsg());
                                }
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                LogUtils.d("Verify bind email fail when login by vcode. exception -> " + throwable.toString());
                                // Uses getStringID, while the switch path uses getResourcesID with
                                // type "string"; both look up the same resource name.
                                view.showError(context.getString(ResourcesUtils.getStringID("rastar_sdk_network_exception", context)));
                            }

                            @Override
                            public void onStart() {

                            }
                        });
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.d("get Token Fail. exception -> " + throwable.toString());
                view.showError(context.getString(ResourcesUtils.getStringID("rastar_sdk_network_exception", context)));
            }

            @Override
            public void onStart() {

            }
        });
    }
}
