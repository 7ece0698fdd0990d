/*
 * Binds a Google or Facebook account to the signed-in account. Each login method finds the
 * provider's user plugin in ModuleRegistry and runs its login on the SDK activity. On success the
 * plugin's JSON result becomes a Bundle of string entries; info is then fetched through
 * FetchInfoRequest on the handler's thread, and both are passed to bindAccount, which posts to the
 * bind URL. bindAccount maps the bind type to the presenter flags, 1 for Google and 2 for
 * Facebook. A cancelled login calls presenter.onCancel, and other result codes are ignored.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.StatusCode;
import com.solrotra.sdk.oversea.na.core.ModuleRegistry;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrls;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpClient;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.module.floatwindow.contract.ThirdPartyLoginContract.ThirdPartyLoginPresenter;
import com.solrotra.sdk.oversea.na.module.floatwindow.contract.ThirdPartyLoginContract.ThirdPartyLoginView;
import com.solrotra.sdk.oversea.na.module.fetch.FetchInfoRequest;
import com.solrotra.sdk.oversea.na.module.user.AccountInfoParser;
import com.solrotra.sdk.oversea.na.module.user.UserManager;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.module.user.params.ApiParams;
import com.solrotra.sdk.oversea.na.user.RSAbsUser;

import java.util.Map;
import java.util.Set;

/**
 * All UI feedback goes through the presenter.
 */
public class ThirdPartyLoginImpl implements ThirdPartyLoginView {
    /**
     * Tied to the looper of the thread that runs the constructor, so the object must be built on a
     * thread with a Looper, such as the main thread; login results are moved onto it before any
     * request starts.
     */
    private Handler handler;

    private Context context;
    private ThirdPartyLoginPresenter presenter;

    public ThirdPartyLoginImpl(Context context, ThirdPartyLoginPresenter presenter) {
        handler = new Handler(Looper.myLooper());
        this.context = context;
        this.presenter = presenter;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void loginGoogle() {
        // The plugin is looked up by the keys GOOGLE and USER; if none is registered the method
        // logs and returns without telling the presenter.
        RSAbsUser userPlugin = (RSAbsUser) ModuleRegistry.getModule("GOOGLE", "USER");
        if (userPlugin == null) {
            LogUtils.e("Login Google", "Login Google failed: google login not supported!");
            return;
        }
        userPlugin.login(RSSdkCore.getInstance().getActivity(), "", new RastarCallback() {
            @Override
            public void onResult(@NonNull RastarResult result) {
                // Only success and cancel are handled; other result codes leave the presenter
                // untouched.
                switch (result.code) {
                    case StatusCode.SDK_LOGIN_SUCCESS:
                        try {
                            Gson gson = new Gson();
                            // For Google the JSON is parsed before any request; each value is read
                            // as a String, so every value in result.data must be a JSON string.
                            final Map idTokenMap = gson.fromJson(result.data, new TypeToken<Map>() {
                            }.getType());
                            final Bundle bundle = new Bundle();
                            Set<Map.Entry<String, String>> idTokenMapSet = idTokenMap.entrySet();
                            for (Map.Entry<String, String> me : idTokenMapSet) {
                                bundle.putString(me.getKey(), me.getValue());
                            }
                            // Posting moves the fetch and the bind onto the handler's thread,
                            // whatever thread delivered the login result.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    FetchInfoRequest.fetchInfo(new ApiCallback() {
                                        @Override
                                        public void onStart() {

                                        }

                                        @Override
                                        public void onSuccess(int statusCode, ResponseData responseData) {
                                            String info = responseData.getData();
                                            // The fetched data becomes the token argument of
                                            // bindAccount.
                                            bindAccount(bundle, info, UserManager.BIND_TYPE_GOOGLE);
                                        }

                                        @Override
                                        public void onFailure(Throwable e) {
                                            LogUtils.d("get Token Fail. exception -> " + e.toString());
                                            presenter.showError(context.getString(ResourcesUtils.getResourcesID(
                                                    "rastar_sdk_network_exception",
                                                    "string",
                                                    context)));
                                        }
                                    });
                                }
                            });
                        } catch (JsonSyntaxException e) {
                        }
                        break;
                    // On cancel the fetch and bind are skipped.
                    case StatusCode.SDK_LOGIN_CANCEL:
                        presenter.onCancel();
                        break;
                }
            }
        });
    }

    @Override
    public void loginFacebook() {
        // If no FACEBOOK user plugin is registered nothing happens, not even a log line.
        RSAbsUser facebookUser = (RSAbsUser) ModuleRegistry.getModule("FACEBOOK", "USER");
        if (facebookUser != null) {
            facebookUser.login(RSSdkCore.getInstance().getActivity(), "", new RastarCallback() {
                @Override
                public void onResult(@NonNull final RastarResult result) {
                    switch (result.code) {
                        case StatusCode.SDK_LOGIN_SUCCESS:
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    FetchInfoRequest.fetchInfo(new ApiCallback() {
                                        @Override
                                        public void onStart() {

                                        }

                                        @Override
                                        public void onSuccess(int statusCode, ResponseData responseData) {
                                            String info = responseData.getData();
                                            // Unlike the Google path, the Facebook result is
                                            // parsed only after the fetch succeeds, so the fetch
                                            // is sent before the data is checked.
                                            try {
                                                Gson gson = new Gson();
                                                // The type token asks for string values; each key
                                                // and value becomes one bundle entry.
                                                final Map idTokenMap = gson.fromJson(result.data, new TypeToken<Map<String, String>>() {
                                                }.getType());
                                                final Bundle bundle = new Bundle();
                                                Set<Map.Entry<String, String>> idTokenMapSet = idTokenMap.entrySet();
                                                for (Map.Entry<String, String> me : idTokenMapSet) {
                                                    bundle.putString(me.getKey(), me.getValue());
                                                }
                                                bindAccount(bundle, info, UserManager.BIND_TYPE_FACEBOOK);
                                            } catch (JsonSyntaxException e) {
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable e) {
                                            // A failed fetch shows the network-error string, and
                                            // no bind is attempted.
                                            LogUtils.d("get Token Fail. exception -> " + e.toString());
                                            presenter.showError(context.getString(ResourcesUtils.getResourcesID(
                                                    "rastar_sdk_network_exception",
                                                    "string",
                                                    context)));
                                        }
                                    });
                                }
                            });
                            break;
                        case StatusCode.SDK_LOGIN_CANCEL:
                            presenter.onCancel();
                            break;
                    }
                }
            });
        }

    }

    /**
     * The Bundle of provider entries and the fetched token go into ApiParams.buildBindParams; way
     * selects both the bind type sent and the presenter flag.
     */
    private void bindAccount(final Bundle info, String token, final int way) {
        HttpClient.getInstance()
                .post(
                        ApiUrls.BIND_ACCOUNT_URL,
                        ApiParams.buildBindParams(info, token, way),
                        new ApiCallback() {

                            @Override
                            public void onStart() {
                                // Only the two known types show progress: BIND_TYPE_GOOGLE gives 1
                                // and BIND_TYPE_FACEBOOK gives 2; any other way shows nothing.
                                if (way == UserManager.BIND_TYPE_GOOGLE) {
                                    presenter.showProgress(1);
                                } else if (way == UserManager.BIND_TYPE_FACEBOOK) {
                                    presenter.showProgress(2);
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, ResponseData responseData) {
                                // A bind counts only with a 200 code and a parsed account;
                                // otherwise the server message goes to showError.
                                if (responseData.getCode() == 200) {
                                    AccountInfo accountInfo = AccountInfoParser
                                            .parseAccountInfo(responseData);
                                    if (accountInfo != null) {
                                        // The account is handed to UserManager before the
                                        // presenter hears of it; for any other way the update
                                        // still happens but the presenter gets no success call.
                                        UserManager.getInstance().handleBindSuccess(accountInfo, way);
                                        if (way == UserManager.BIND_TYPE_GOOGLE) {
                                            presenter.onBindSuccess(1);
                                        } else if (way == UserManager.BIND_TYPE_FACEBOOK) {
                                            presenter.onBindSuccess(2);
                                        }
                                        return;
                                    }
                                }
                                // Also reached for a 200 reply whose account fails to parse.
                                presenter.showError(responseData.getMsg());
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                // Transport failures are reported only for the two known types,
                                // each with the same network-error string after a log line naming
                                // the provider.
                                if (way == UserManager.BIND_TYPE_GOOGLE) {
                                    LogUtils.d("bind google play to server. exception -> " + e.toString());
                                    presenter.showError(context.getString(ResourcesUtils.getResourcesID(
                                            "rastar_sdk_network_exception",
                                            "string",
                                            context)));
                                } else if (way == UserManager.BIND_TYPE_FACEBOOK) {
                                    LogUtils.d("bind facebook to server. exception -> " + e.toString());
                                    presenter.showError(context.getString(ResourcesUtils.getResourcesID(
                                            "rastar_sdk_network_exception",
                                            "string",
                                            context)));
                                }
                            }
                        });
    }
}
