/*
 * Runs the three account-switch choices of the bind-email screen: sendBindVcode switches to a
 * Google Play account, submitBind to a Facebook account, and cancelBind to a new guest account.
 * Each path gets a server token from FetchInfoRequest. The two third-party paths also get
 * credentials from the user module registered under "GOOGLE" or "FACEBOOK" with "USER" and post
 * them to the third-party switch endpoint; the guest path posts only device details. On a 200
 * response with a parsable account, UserManager takes the account and its callback gets
 * SDK_SWITCH_ACCOUNT_SUCCESS. The Google flow fetches the token before logging in, and the
 * Facebook flow logs in first. Most errors are shown through view.showSuccess, and a user cancel
 * calls view.showFailure.
 */
package com.solrotra.sdk.oversea.na.module.user.presenter;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.solrotra.sdk.library.utils.DeviceUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.ResourceUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.ModuleRegistry;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrls;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpClient;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.module.fetch.FetchInfoRequest;
import com.solrotra.sdk.oversea.na.module.user.AccountInfoParser;
import com.solrotra.sdk.oversea.na.module.user.UserManager;
import com.solrotra.sdk.oversea.na.module.user.contract.BindEmailContract.BindEmailPresenter;
import com.solrotra.sdk.oversea.na.module.user.contract.BindEmailContract.BindEmailView;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.module.user.params.ApiParams;
import com.solrotra.sdk.oversea.na.track.EventTracker;
import com.solrotra.sdk.oversea.na.user.RSAbsUser;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ThirdPartyLoginPresenter implements BindEmailPresenter {

    private Context context;
    private BindEmailView view;
    /**
     * Posts to the looper of the thread that builds the presenter. The Facebook callback uses it
     * so the token fetch starts on that thread and not on the thread the Facebook module calls
     * back on.
     */
    private Handler handler = new Handler(Looper.myLooper());

    public ThirdPartyLoginPresenter(Context context, BindEmailView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void onAttach() {
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void sendBindVcode() {
        // 跳转google play帐号
        EventTracker.getInstance().trackEvent("gp_login", null);
        // Google order: the token is fetched first, and the login callback captures it, so it is
        // already known when the player data arrives.
        FetchInfoRequest.fetchInfo(new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, final ResponseData data) {
                // The response's data field is the server token. buildLoginParams later sends it
                // under "token".
                final String token = data.getData();
                RSAbsUser googleUser = (RSAbsUser) ModuleRegistry.getModule("GOOGLE", "USER");
                // If no Google user module is registered, the message is built from the
                // platform-failed template with the Google account label and shown, and no login
                // is tried.
                if (googleUser == null) {
                    LogUtils.e("Login Google", "Login Google failed: google login not supported!");
                    view.showSuccess(String.format(ResourceUtils.getStringByName("rastar_sdk_login_platform_failed_format", context), ResourceUtils.getStringByName("rastar_sdk_google_account", context)));
                } else {
                    googleUser.login(RSSdkCore.getInstance().getActivity(), "", new RastarCallback() {
                        @Override
                        public void onResult(@NonNull RastarResult result) {
                            // Only SDK_LOGIN_SUCCESS goes on to the server. A cancel ends the flow
                            // through showFailure. Any other code shows the platform-failed
                            // message.
                            switch (result.code) {
                                case StatusCode.SDK_LOGIN_SUCCESS:
                                    try {
                                        // result.data is parsed as a JSON object, and each entry
                                        // is copied into a Bundle. buildLoginParams can then read
                                        // player_id or access_token from the Bundle.
                                        Map<String, String> adapterResult = new Gson().fromJson(result.data,
                                                new TypeToken<Map>() {
                                                }.getType());
                                        final Bundle bundle = new Bundle();
                                        // use the adapter data.
                                        Set<Map.Entry<String, String>> map = adapterResult.entrySet();
                                        for (Map.Entry entry : map) {
                                            bundle.putString((String) entry.getKey(),
                                                    (String) entry.getValue());
                                        }

                                        // Sent as loginType 3, so a bundle with a non-empty
                                        // player_id goes out as bind_type 2 with ltype GooglePlay.
                                        HttpClient.getInstance().post(ApiUrls.SWITCH_ACCOUNT_THIRD_PARTY,
                                                ApiParams.buildLoginParams(bundle, token, 3),
                                                new ApiCallback() {
                                                    @Override
                                                    public void onStart() {
                                                        // Loading is turned off as soon as the request
                                                        // starts. It is turned back on only after an account
                                                        // has been parsed, just before UserManager takes
                                                        // over.
                                                        view.hideLoading();
                                                    }

                                                    @Override
                                                    public void onSuccess(int statusCode, ResponseData data) {
                                                        // Success needs both a 200 code and a non-null
                                                        // parsed account. Anything else falls through to
                                                        // showing the server's message.
                                                        if (data.getCode() == 200) {
                                                            AccountInfo accountInfo = AccountInfoParser.parseAccountInfo(data);
                                                            if (accountInfo != null) {
                                                                view.showLoading();
                                                                // The account is handed to UserManager with
                                                                // LOGIN_TYPE_GOOGLE_PLAY before the game's callback
                                                                // fires. The return after the callback skips the
                                                                // fallback message.
                                                                UserManager.getInstance().handleLoginSuccess(context, accountInfo, UserManager.LOGIN_TYPE_GOOGLE_PLAY, true);
                                                                LogUtils.d("Use switch account with google play successfully.");
                                                                // The game gets SDK_SWITCH_ACCOUNT_SUCCESS, with
                                                                // toResultJson's token-and-bind JSON as the data.
                                                                UserManager.getInstance().callback.onResult(new RastarResult(StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS,
                                                                        ApiParams.toResultJson(accountInfo), "switch account success with google play account."));
                                                                return;
                                                            }
                                                        }
                                                        view.showSuccess(data.getMsg());
                                                    }

                                                    @Override
                                                    public void onFailure(Throwable error) {
                                                        LogUtils.d("Use switch account with google play failed. exception -> " + error.toString());
                                                        // A request failure is logged and shown as the
                                                        // localised network-exception text, looked up by
                                                        // resource name.
                                                        view.showSuccess(ResourceUtils.getStringByName("rastar_sdk_network_exception", context));
                                                    }
                                                });
                                    } catch (JsonSyntaxException ex) {
                                        // A payload Gson cannot parse is shown as the same
                                        // network-exception text, and no request is sent.
                                        view.showSuccess(ResourceUtils.getStringByName("rastar_sdk_network_exception", context));
                                    }
                                    break;
                                case StatusCode.SDK_LOGIN_CANCEL:
                                    view.showFailure();
                                    break;
                                default:
                                    // Any result code other than success or cancel gets the
                                    // platform-failed message for the Google account.
                                    view.showSuccess(String.format(ResourceUtils.getStringByName("rastar_sdk_login_platform_failed_format", context), ResourceUtils.getStringByName("rastar_sdk_google_account", context)));
                                    break;
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable error) {
                LogUtils.d("get Token Fail. exception -> " + error.toString());
                // If the token cannot be fetched, the Google login is never started.
                view.showSuccess(ResourceUtils.getStringByName("rastar_sdk_network_exception", context));
            }
        });
    }

    @Override
    public void submitBind() {
        //跳转facebook 帐号
        EventTracker.getInstance().trackEvent("fb_login", null);

        // If no Facebook user module is registered, nothing happens and the view gets no message.
        RSAbsUser facebookUser = (RSAbsUser) ModuleRegistry.getModule("FACEBOOK", "USER");
        if (facebookUser != null) {
            facebookUser.login(RSSdkCore.getInstance().getActivity(), "", new RastarCallback() {
                @Override
                public void onResult(@NonNull final RastarResult result) {
                    switch (result.code) {
                        case StatusCode.SDK_LOGIN_SUCCESS:
                            // result is final so that the posted runnable can still read
                            // result.data when it later runs on the handler's looper.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    FetchInfoRequest.fetchInfo(new ApiCallback() {
                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, ResponseData data) {
                                            // The token arrives only after the Facebook login, so
                                            // the token and the adapter data meet in this
                                            // callback.
                                            final String token = data.getData();

                                            try {
                                                // The TypeToken here names Map<String, String>.
                                                // Entries are copied into the Bundle as in the
                                                // Google flow.
                                                Map<String, String> adapterResult = new Gson().fromJson(result.data,
                                                        new TypeToken<Map<String, String>>() {
                                                        }.getType());
                                                final Bundle bundle = new Bundle();
                                                // use the adapter data.
                                                Set<Map.Entry<String, String>> map = adapterResult.entrySet();
                                                for (Map.Entry entry : map) {
                                                    bundle.putString((String) entry.getKey(),
                                                            (String) entry.getValue());
                                                }
                                                // loginType 3 with no player_id in the bundle makes
                                                // buildLoginParams send access_token as bind_type 3
                                                // with ltype FaceBook.
                                                HttpClient.getInstance().post(ApiUrls.SWITCH_ACCOUNT_THIRD_PARTY,
                                                        ApiParams.buildLoginParams(bundle, token, 3),
                                                        new ApiCallback() {
                                                            @Override
                                                            public void onStart() {
                                                                view.hideLoading();
                                                            }

                                                            @Override
                                                            public void onSuccess(int statusCode, ResponseData data) {
                                                                if (data.getCode() == 200) {
                                                                    AccountInfo accountInfo = AccountInfoParser.parseAccountInfo(data);
                                                                    if (accountInfo != null) {
                                                                        view.showLoading();
                                                                        // The switched account is recorded with
                                                                        // LOGIN_TYPE_FACEBOOK before the game's callback
                                                                        // fires. The return below skips the fallback
                                                                        // message.
                                                                        UserManager.getInstance().handleLoginSuccess(context, accountInfo, UserManager.LOGIN_TYPE_FACEBOOK, true);
                                                                        LogUtils.d("Use switch account with facebook successfully.");
                                                                        UserManager.getInstance().callback.onResult(new RastarResult(StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS,
                                                                                ApiParams.toResultJson(accountInfo), "switch account success with facebook account."));

                                                                        return;
                                                                    }
                                                                }
                                                                // A non-200 code or an account that fails to parse
                                                                // shows the server's own message.
                                                                view.showSuccess(data.getMsg());
                                                            }

                                                            @Override
                                                            public void onFailure(Throwable error) {
                                                                LogUtils.d("Use switch account with facebook failed. exception -> " + error.toString());
                                                                // Same network-exception text as the Google flow,
                                                                // here looked up by resource id through
                                                                // ResourcesUtils.
                                                                view.showSuccess(context.getString
                                                                        (ResourcesUtils.getResourcesID
                                                                                ("rastar_sdk_network_exception", "string", context)));
                                                            }
                                                        });
                                            } catch (JsonSyntaxException ex) {
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable error) {
                                            LogUtils.d("get Token Fail. exception -> " + error.toString());
                                            // If the token fetch fails after a successful Facebook
                                            // login, only the network message is shown.
                                            view.showSuccess(context.getString
                                                    (ResourcesUtils.getResourcesID
                                                            ("rastar_sdk_network_exception", "string", context)));
                                        }
                                    });
                                }
                            });
                            break;
                        case StatusCode.SDK_LOGIN_CANCEL:
                            // A cancelled Facebook login ends the flow through showFailure, as in
                            // the Google flow.
                            view.showFailure();
                            break;
                        // Other Facebook result codes end the flow here with no message.
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void cancelBind() {
        //变成游客
        EventTracker.getInstance().trackEvent("vs_login", null);
        // The guest switch needs only the token and device details, so no third-party login is
        // involved.
        FetchInfoRequest.fetchInfo(new ApiCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, ResponseData data) {
                final String token = data.getData();
                // Built by hand instead of with ApiParams, so no uinfo is sent. android_id is
                // derived by SDKUtils.getDev from this presenter's context, not the core activity.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("device_brand", Build.BRAND);
                params.put("device_model", DeviceUtils.getModel());
                params.put("android_id", SDKUtils.getDev(context));
                params.put("token", token);
                // As in ApiParams, ad_id is sent only when the "rs_sdk_config" value is non-empty.
                String ad_id = new SPHelper("rs_sdk_config").getString("ad_id", "");
                if (!TextUtils.isEmpty(ad_id)) {
                    params.put("ad_id", ad_id);
                }
                HttpClient.getInstance().post(ApiUrls.SWITCH_ACCOUNT_GUEST, params
                        , new ApiCallback() {
                    @Override
                    public void onStart() {
                        view.hideLoading();
                    }

                    @Override
                    public void onSuccess(int statusCode, ResponseData data) {
                        if (data.getCode() == 200) {
                            AccountInfo accountInfo = AccountInfoParser.parseAccountInfo(data);
                            if (accountInfo != null) {
                                view.showLoading();
                                // The new guest account is recorded with LOGIN_TYPE_GUEST before
                                // the game is told of the switch.
                                UserManager.getInstance().handleLoginSuccess(context, accountInfo, UserManager.LOGIN_TYPE_GUEST, true);
                                LogUtils.d("Use switch account with guest successfully.");
                                UserManager.getInstance().callback.onResult(new RastarResult(StatusCode.SDK_SWITCH_ACCOUNT_SUCCESS,
                                        ApiParams.toResultJson(accountInfo), "switch account success with guest."));

                                return;
                            }
                        }
                        // If the server returns a non-200 code or an account that fails to parse,
                        // its message is shown and no switch is reported.
                        view.showSuccess(data.getMsg());
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        LogUtils.d("Use switch account with failed. exception -> " + error.toString());
                        view.showSuccess(context.getString
                                (ResourcesUtils.getResourcesID
                                        ("rastar_sdk_network_exception", "string", context)));
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                LogUtils.d("get Token Fail. exception -> " + error.toString());
                // If the token cannot be fetched, no guest switch request is sent.
                view.showSuccess(context.getString
                        (ResourcesUtils.getResourcesID
                                ("rastar_sdk_network_exception", "string", context)));
            }
        });
    }
}
