/*
 * Runs the forgotten-password flow for an email account: it sends a reset code to the address,
 * then checks the code the user types. Every server call is preceded by
 * FetchInfoRequest.fetchInfo, whose response data is used as the token passed into the ApiParams
 * builder. Outcomes go only to the view. A response code of 200 counts as success, any other code
 * shows the server's own message, and a transport failure is logged and shown as the localized
 * network-exception string. The two public methods share no state besides the view and context, so
 * the order of sending and then verifying is left to the view.
 */
package com.solrotra.sdk.oversea.na.module.user.presenter;

import android.content.Context;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrls;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpClient;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.module.fetch.FetchInfoRequest;
import com.solrotra.sdk.oversea.na.module.user.params.ApiParams;
import com.solrotra.sdk.oversea.na.module.user.contract.ForgetPwdContract;

public class ForgetPwdImpl implements ForgetPwdContract.ForgetPwdPresenter {

    /**
     * Receives every outcome of both flows; it is set once in the constructor and never replaced.
     */
    private ForgetPwdContract.ForgetPwdView view;

    /**
     * Used only to resolve the network-exception string resource when a request fails.
     */
    private Context context;

    public ForgetPwdImpl(Context context, ForgetPwdContract.ForgetPwdView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * No-op: nothing is released here, so callbacks that arrive later still call the view passed
     * to the constructor.
     */
    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {

    }

    /**
     * Four asynchronous steps run in a chain: token, CHECK_EMAIL_BOUND, a second token, then
     * SEND_EMAIL_CODE, all tagged "forget_pwd". Each step starts only from the previous step's
     * success callback. A failure at any stage ends the chain with a single showError, so the view
     * gets one final outcome per call.
     */
    @Override
    public void sendResetVcode(final String email) {
        FetchInfoRequest.fetchInfo(new ApiCallback() {
            @Override
            public void onSuccess(int status, ResponseData data) {
                // if fetching token success, call api to verify email exists.
                final String token = data.getData();
                HttpClient.getInstance().post(ApiUrls.CHECK_EMAIL_BOUND,
                        ApiParams.buildEmailVerifyParams(email, token, "forget_pwd"), new ApiCallback() {
                            @Override
                            public void onSuccess(int status, final ResponseData data) {
                                // Only code 200 from the bound-email check continues to sending.
                                // Any other code shows the server's message at the else branch,
                                // and no code is sent.
                                if (data.getCode() == 200) {
                                    // fetch token to send code to bound email.
                                    FetchInfoRequest.fetchInfo(new ApiCallback() {
                                        @Override
                                        public void onSuccess(int status, ResponseData data) {
                                            // Uses a token fetched just for this step; the token
                                            // from the first fetch is not reused for the send
                                            // call.
                                            String token = data.getData();
                                            // call api to send vcode to bound email for reset password
                                            HttpClient.getInstance().post(ApiUrls.SEND_EMAIL_CODE,
                                                    ApiParams.buildSendEmailParams(email, token, "forget_pwd"), new ApiCallback() {
                                                        @Override
                                                        public void onSuccess(int status, ResponseData data) {
                                                            // A reply of 200 passes the server's msg to
                                                            // onVcodeSent, so the text the user sees comes from
                                                            // the server, not from local resources.
                                                            if (data.getCode() == 200) {
                                                                view.onVcodeSent(data.getMsg());
                                                            } else {
                                                                view.showError(data.getMsg());
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(Throwable throwable) {
                                                            LogUtils.d("Send verification code fail when reset password. send email failure. exception -> " + throwable.toString());
                                                            view.showError(context.getString(ResourcesUtils.getStringID("rastar_sdk_network_exception", context)));
                                                        }

                                                        @Override
                                                        public void onStart() {
                                                            // The loading indicator first appears here, when the
                                                            // send request starts. The token and bound-check
                                                            // steps before it run with no loading shown.
                                                            view.showLoading();
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void onFailure(Throwable throwable) {
                                            LogUtils.d("get Token Fail. exception -> " + throwable.toString());
                                            view.showError(context.getString(ResourcesUtils.getStringID("rastar_sdk_network_exception", context)));
                                        }

                                        // A token fetch starting changes nothing in the UI.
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
                                LogUtils.d("Verify bind email fail when reset password. exception -> " + throwable.toString());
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

    /**
     * Two steps: a token, then VERIFY_EMAIL_CODE with email, code and the "forget_pwd" tag. On
     * success only the email goes to onVcodeVerified, so the next screen learns which account to
     * reset, but the code itself is not handed on.
     */
    @Override
    public void verifyResetVcode(final String email, final String code) {
        FetchInfoRequest.fetchInfo(new ApiCallback() {
            @Override
            public void onSuccess(int status, ResponseData data) {
                String token = data.getData();
                HttpClient.getInstance().post(ApiUrls.VERIFY_EMAIL_CODE,
                        ApiParams.buildVerifyEmailParams(email, code, token, "forget_pwd"), new ApiCallback() {
                            @Override
                            public void onStart() {
                                // Loading is shown only once the verify request starts, not during
                                // the token fetch.
                                view.showLoading();
                            }

                            @Override
                            public void onSuccess(int status, ResponseData data) {
                                if (data.getCode() == 200) {
                                    view.onVcodeVerified(email);
                                } else {
                                    view.showError(data.getMsg());
                                }
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                LogUtils.d("verify email fail when reset password. exception -> " + throwable.toString());
                                // Uses the getResourcesID form with type "string"; the send path
                                // uses getStringID for the same resource name, and both produce
                                // the same message.
                                view.showError(context.getString(ResourcesUtils.getResourcesID("rastar_sdk_network_exception", "string", context)));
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
    }
}
