/*
 * Carries out the presenter's email bind actions as chains of asynchronous server calls. Each post
 * is preceded by its own FetchInfoRequest.fetchInfo, and that response's data goes into the
 * ApiParams builder of the post that follows. sendVerificationCode chains four requests, while
 * bindEmail and changeBindEmail chain two. On success those two hand the parsed account to
 * UserManager before telling the presenter. Each failure ends the chain with presenter.showError,
 * carrying the server message for a rejected request or a localized network-error string for a
 * failed one.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.impl;

import android.content.Context;
import android.os.Bundle;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrls;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpClient;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.module.floatwindow.contract.EmailBindContract.EmailBindPresenter;
import com.solrotra.sdk.oversea.na.module.floatwindow.contract.EmailBindContract.EmailBindView;
import com.solrotra.sdk.oversea.na.module.fetch.FetchInfoRequest;
import com.solrotra.sdk.oversea.na.module.user.AccountInfoParser;
import com.solrotra.sdk.oversea.na.module.user.UserManager;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.module.user.params.ApiParams;

public class EmailBindImpl implements EmailBindView {

    /**
     * Used only to look up the localized network-error string.
     */
    private Context context;
    private EmailBindPresenter presenter;

    /**
     * Both references are kept for the life of this object and used from every callback below.
     */
    public EmailBindImpl(Context context, EmailBindPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    /**
     * Both lifecycle hooks are empty; nothing is registered or released here.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * This makes two server calls. It first verifies the email with the action "bind", then on
     * code 200 sends the mail with the given type. Each call has its own info fetch, so a full
     * success takes four requests.
     */
    @Override
    public void sendVerificationCode(final String email, final String type) {
        // showLoading is called only when the final send-email post starts, so the first three
        // requests run with no loading shown.
        FetchInfoRequest.fetchInfo(new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                // This fetched value is used once; the second stage fetches again rather than
                // reusing it.
                String info = responseData.getData();
                // Verification always uses the action bind, whatever type the caller passed; type
                // reaches only the send-email request.
                HttpClient.getInstance()
                        .post(
                                ApiUrls.VERIFY_BIND_EMAIL_URL,
                                ApiParams
                                        .buildEmailVerifyParams(
                                                email, info, "bind"),
                                new ApiCallback() {

                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onSuccess(int statusCode, ResponseData responseData) {
                                        // The body code must be 200 to go on; any other code shows
                                        // the server message and no email is sent, even though the
                                        // HTTP call itself succeeded.
                                        if (responseData.getCode() == 200) {
                                            FetchInfoRequest.fetchInfo(new ApiCallback() {
                                                @Override
                                                public void onStart() {

                                                }

                                                @Override
                                                public void onSuccess(int statusCode, ResponseData responseData) {
                                                    // Runs only after verification succeeded; this data,
                                                    // not the first fetch's, goes into the send-email
                                                    // params.
                                                    String info = responseData.getData();
                                                    HttpClient.getInstance()
                                                            .post(
                                                                    ApiUrls.SEND_EMAIL_URL,
                                                                    ApiParams
                                                                            .buildSendEmailParams(
                                                                                    email, info, type),
                                                                    new ApiCallback() {

                                                                        @Override
                                                                        public void onStart() {
                                                                            presenter.showLoading();
                                                                        }

                                                                        @Override
                                                                        public void onSuccess(int statusCode, ResponseData responseData) {
                                                                            // A sent code changes no account state; the server
                                                                            // message is shown as the success text.
                                                                            if (responseData.getCode() == 200) {
                                                                                presenter.showSuccessMessage(responseData.getMsg());
                                                                            } else {
                                                                                // A non-200 body code on the send-email request
                                                                                // shows the server message and is not retried.
                                                                                presenter.showError(responseData.getMsg());
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onFailure(Throwable e) {
                                                                            // Network failures at every stage end with the same
                                                                            // localized string, so the presenter cannot tell
                                                                            // which stage failed.
                                                                            LogUtils.d("send email failure. exception -> " + e.toString());
                                                                            presenter.showError(context
                                                                                    .getString(ResourcesUtils.getResourcesID(
                                                                                            "rastar_sdk_network_exception",
                                                                                            "string",
                                                                                            context)));
                                                                        }
                                                                    });

                                                }

                                                @Override
                                                public void onFailure(Throwable e) {
                                                    // The second fetch failing still shows the
                                                    // network-error string, even though verification had
                                                    // already passed.
                                                    LogUtils.d("get Token Fail. exception -> " + e.toString());
                                                    presenter.showError(context
                                                            .getString(ResourcesUtils.getResourcesID(
                                                                    "rastar_sdk_network_exception",
                                                                    "string",
                                                                    context)));
                                                }
                                            });
                                        } else {
                                            // Verification rejected, so the second fetch and the
                                            // send are skipped.
                                            presenter.showError(responseData.getMsg());
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable e) {
                                        LogUtils.d(
                                                "Verify bind email fail when bind or change bind email. exception -> "
                                                        + e.toString());
                                        // This stage resolves the same string resource through
                                        // getStringID instead of getResourcesID with the type
                                        // string.
                                        presenter.showError(context
                                                .getString(ResourcesUtils
                                                        .getStringID(
                                                                "rastar_sdk_network_exception",
                                                                context)));

                                    }
                                });
            }

            @Override
            public void onFailure(Throwable e) {
                // The first fetch failing stops the whole chain before the email is verified.
                LogUtils.d("get Token Fail. exception -> " + e.toString());
                presenter.showError(context
                        .getString(ResourcesUtils.getResourcesID(
                                "rastar_sdk_network_exception",
                                "string",
                                context)));
            }
        });
    }

    @Override
    public void bindEmail(final String email, final String vcode, final String pwd) {
        // Two requests: a fetch, then the bind post with the email bind type.
        FetchInfoRequest.fetchInfo(new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                String info = responseData.getData();
                // The bundle carries the raw inputs under the keys email, pwd and vcode and is the
                // first argument to ApiParams.buildBindParams.
                Bundle bundle = new Bundle();
                bundle.putString("email", email);
                bundle.putString("pwd", pwd);
                bundle.putString("vcode", vcode);
                HttpClient.getInstance()
                        .post(
                                ApiUrls.BIND_ACCOUNT_URL,
                                ApiParams
                                        .buildBindParams(bundle,
                                                info, UserManager.BIND_TYPE_EMAIL),
                                new ApiCallback() {
                                    @Override
                                    public void onStart() {
                                        // The bind post's onStart drives the loading indicator;
                                        // the preceding fetch has an empty onStart.
                                        presenter.showLoading();
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, ResponseData responseData) {
                                        // Success needs both a 200 code and an account that
                                        // AccountInfoParser can build; a 200 reply that parses to
                                        // null falls through to showError with the server message.
                                        if (responseData.getCode() == 200) {
                                            AccountInfo accountInfo = AccountInfoParser
                                                    .parseAccountInfo(responseData);
                                            if (accountInfo != null) {
                                                // UserManager gets the new account before the
                                                // presenter is told, and the return skips the error
                                                // line below.
                                                UserManager.getInstance().handleBindSuccess(accountInfo, UserManager.BIND_TYPE_EMAIL);
                                                presenter.onSuccess();
                                                return;
                                            }
                                        }
                                        // Reached for any non-200 code and for a 200 reply whose
                                        // account fails to parse.
                                        presenter.showError(responseData.getMsg());
                                    }

                                    @Override
                                    public void onFailure(Throwable e) {
                                        // Transport failure of the bind post; the presenter gets
                                        // the network-error string, not a server message.
                                        LogUtils.d("binding email failure. exception -> " + e.toString());
                                        presenter.showError(context
                                                .getString(ResourcesUtils.getResourcesID(
                                                        "rastar_sdk_network_exception",
                                                        "string",
                                                        context)));
                                    }
                                });
            }

            @Override
            public void onFailure(Throwable e) {
                // A failed fetch stops before any bind request, so showError arrives without a
                // prior showLoading.
                LogUtils.d("get Token Fail. exception -> " + e.toString());
                presenter.showError(context
                        .getString(ResourcesUtils.getResourcesID(
                                "rastar_sdk_network_exception",
                                "string",
                                context)));
            }
        });
    }

    @Override
    public void changeBindEmail(final String email, final String vcode, final String pwd) {
        // Same chain and outcome handling as bindEmail, but posts to the change-bind URL with
        // params from buildChangeBindParams.
        FetchInfoRequest.fetchInfo(new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                String info = responseData.getData();
                Bundle bundle = new Bundle();
                bundle.putString("email", email);
                bundle.putString("pwd", pwd);
                bundle.putString("vcode", vcode);
                // The bundle uses the same keys as in bindEmail: email, pwd and vcode.
                HttpClient.getInstance()
                        .post(
                                ApiUrls.CHANGE_BIND_EMAIL_URL,
                                ApiParams
                                        .buildChangeBindParams(bundle,
                                                info, UserManager.BIND_TYPE_EMAIL),
                                new ApiCallback() {

                                    @Override
                                    public void onStart() {
                                        presenter.showLoading();
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, ResponseData responseData) {
                                        // As in bindEmail, code 200 with a null parsed account is
                                        // treated as an error.
                                        if (responseData.getCode() == 200) {
                                            AccountInfo accountInfo = AccountInfoParser
                                                    .parseAccountInfo(responseData);
                                            if (accountInfo != null) {
                                                // The account update passes BIND_TYPE_EMAIL, the
                                                // same type as a first bind.
                                                UserManager.getInstance().handleBindSuccess(accountInfo, UserManager.BIND_TYPE_EMAIL);
                                                presenter.onSuccess();
                                                return;
                                            }
                                        }
                                        // The error path is shared by rejected codes and
                                        // unparsable accounts.
                                        presenter.showError(responseData.getMsg());
                                    }

                                    @Override
                                    public void onFailure(Throwable e) {
                                        LogUtils.d("binding email failure. exception -> " + e.toString());
                                        presenter.showError(context
                                                .getString(ResourcesUtils.getResourcesID(
                                                        "rastar_sdk_network_exception",
                                                        "string",
                                                        context)));
                                    }
                                });
            }

            @Override
            public void onFailure(Throwable e) {
                // A failed fetch ends the change-bind chain before the post, with no loading
                // shown.
                LogUtils.d("get Token Fail. exception -> " + e.toString());
                presenter.showError(context
                        .getString(ResourcesUtils.getResourcesID(
                                "rastar_sdk_network_exception",
                                "string",
                                context)));
            }
        });
    }
}
