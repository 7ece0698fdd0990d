/*
 * Switches the signed-in account using an email and password. It fetches a token through
 * FetchInfoRequest.fetchInfo, then posts the credentials to SWITCH_ACCOUNT_EMAIL. A successful
 * reply must carry code 200 and parse into an AccountInfo. That account is then passed to
 * UserManager.handleLoginSuccess and reported through UserManager's shared callback as
 * SDK_SWITCH_ACCOUNT_SUCCESS. Every failure, whether from the server, from parsing or from the
 * network, reaches only the view through showError.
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
import com.solrotra.sdk.oversea.na.module.user.contract.SwitchEmailPwdContract;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;

public class SwitchEmailPwdImpl implements SwitchEmailPwdContract.SwitchEmailPwdPresenter {

    /**
     * Receives loading, success-path hideLoading and error updates; it is set once in the
     * constructor.
     */
    private SwitchEmailPwdContract.SwitchEmailPwdView view;

    /**
     * Used for the network-exception string and passed to UserManager.handleLoginSuccess.
     */
    private Context context;

    public SwitchEmailPwdImpl(Context context, SwitchEmailPwdContract.SwitchEmailPwdView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * No-op, so pending callbacks keep using the view and context given at construction.
     */
    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {

    }

    /**
     * Two asynchronous steps, a token and then the switch request. Loading is shown only when the
     * second step starts, so a token failure shows an error without any loading having appeared.
     */
    @Override
    public void switchAccountByEmailPassword(final String email, final String pwd) {
        FetchInfoRequest.fetchInfo(new ApiCallback() {
            @Override
            public void onSuccess(int status, ResponseData data) {
                // if fetching token success, call api to switch account with email and password.
                String token = data.getData();
                // The email and password go into a Bundle under "email" and "pwd", and
                // buildLoginParams is called with 2. The email-code path uses "code" and 1 against
                // the same URL.
                Bundle param = new Bundle();
                param.putString("email", email);
                param.putString("pwd", pwd);
                HttpClient.getInstance().post(ApiUrls.SWITCH_ACCOUNT_EMAIL,
                        ApiParams.buildLoginParams(param, token, 2), new ApiCallback() {
                            @Override
                            public void onStart() {
                                view.showLoading();
                            }

                            @Override
                            public void onSuccess(int status, ResponseData data) {
                                // Code 200 is required, and the parsed AccountInfo must also be
                                // non-null. A 200 reply that fails to parse falls to the else
                                // branch and shows the server's message.
                                if (data.getCode() == 200) {
                                    AccountInfo accountInfo = AccountInfoParser.parseAccountInfo(data);
                                    if (accountInfo != null) {
                                        // Loading is hidden only here; error paths rely on
                                        // showError alone.
                                        view.hideLoading();
                                        UserManager.getInstance().handleLoginSuccess(context, accountInfo, UserManager.LOGIN_TYPE_EMAIL, true);
                                        // Unlike the email-code switch, this log line leaves out
                                        // the account JSON.
                                        LogUtils.d("Use switch account with email password successfully.");
                                        // The callback runs after handleLoginSuccess has returned
                                        // and carries toResultJson of the same account.
                                        UserManager.getInstance().callback.onResult(new RastarResult(StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS, ApiParams.toResultJson(accountInfo), "switch account success with email password."));
                                    } else {
                                        view.showError(data.getMsg());
                                    }
                                } else {
                                    view.showError(data.getMsg());
                                }
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                LogUtils.d("Use switch account with email password failed. exception -> " + throwable.toString());
                                // Transport failures show the localized network-exception text
                                // instead of any server message.
                                view.showError(context.getString(ResourcesUtils.getResourcesID("rastar_sdk_network_exception", "string", context)));
                            }
                        });
            }

            @Override
            public void onFailure(Throwable throwable) {
                // The token fetch failed, so no switch request was made; the user sees the same
                // network-exception text.
                LogUtils.d("get Token Fail. exception -> " + throwable.toString());
                view.showError(context.getString(ResourcesUtils.getResourcesID("rastar_sdk_network_exception", "string", context)));
            }

            @Override
            public void onStart() {

            }
        });
    }
}
