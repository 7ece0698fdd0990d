/*
 * Drives the two server steps of unbinding an email and reports each outcome to a BindView. Both
 * operations share one pattern: FetchInfoRequest.fetchInfo first obtains a token, and only inside
 * its success callback is the real request posted with that token and the purpose "change_bind". A
 * server code of 200 counts as success, and any other code shows the server message as an error. A
 * transport failure in either step shows the same localized network-error string. A successful
 * verification also writes the previously bound email into the shared static
 * SDKConstants.OLD_BIND_EMAIL for later screens.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.impl;

import android.content.Context;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.framework.common.SDKConstants;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrls;
import com.solrotra.sdk.oversea.na.framework.model.http.HttpClient;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.module.fetch.FetchInfoRequest;
import com.solrotra.sdk.oversea.na.module.floatwindow.contract.bind.BindPresenter;
import com.solrotra.sdk.oversea.na.module.floatwindow.contract.bind.BindView;
import com.solrotra.sdk.oversea.na.module.user.params.ApiParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbindEmailPresenter implements BindPresenter {

    /**
     * Used only to resolve the network-error string resource by name.
     */
    private Context context;
    private BindView view;

    public UnbindEmailPresenter(Context context,BindView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Nothing is registered or released here, so callbacks keep calling the view for as long as a
     * request is pending.
     */
    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {

    }

    @Override
    public void sendUnbindCode() {
        // The token request's onStart is empty, so the loading indicator appears only when the
        // second request starts.
        FetchInfoRequest.fetchInfo(new ApiCallback() {

            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                // The token is the raw data string of the first response; the builder's first
                // argument is passed as null.
                String token = responseData.getData();
                HttpClient.getInstance().post(ApiUrls.UNBIND_SEND_CODE, ApiParams.buildSendEmailParams(null,token,"change_bind"), new ApiCallback() {
                    @Override
                    public void onStart() {
                        view.showLoading();
                    }

                    @Override
                    public void onSuccess(int statusCode, ResponseData result) {
                        // A delivered response can still carry a non-200 code. Its message then
                        // goes to showError instead of showNotice.
                        if(result.getCode() == 200){
                            view.showNotice(result.getMsg());
                        }else{
                            view.showError(result.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable exception) {
                        // Only the exception is available here, so the user sees the generic
                        // network message rather than a server message.
                        LogUtils.d("unbind email. code send failure. exception -> " + exception.toString());
                        view.showError(context.getString(ResourcesUtils.getResourcesID("rastar_sdk_network_exception","string",context)));
                    }
                });
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(Throwable exception) {
                // A failed token fetch is reported the same way as a failed send, so the view
                // cannot tell the two steps apart.
                LogUtils.d("get Token Fail. exception -> " + exception.toString());
                view.showError(context.getString(ResourcesUtils.getResourcesID("rastar_sdk_network_exception","string",context)));
            }
        });
    }

    /**
     * The code is final so the nested callbacks can capture it after the token arrives.
     */
    @Override
    public void verifyEmailCode(final String code) {
        FetchInfoRequest.fetchInfo(new ApiCallback() {

            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                String token = responseData.getData();
                HttpClient.getInstance().post(ApiUrls.UNBIND_VERIFY_EMAIL, ApiParams.buildVerifyEmailParams(null,code,token,"change_bind"), new ApiCallback() {
                    @Override
                    public void onStart() {
                        view.showLoading();
                    }

                    @Override
                    public void onSuccess(int statusCode, ResponseData result) {
                        // showBindEmail fires before the payload is parsed, so the view advances
                        // even if parsing below fails.
                        if(result.getCode() == 200){
                            view.showBindEmail();
                            String payload = result.getData();
                            // The payload is passed through SDKUtils.decodeSpecial before it is
                            // parsed as JSON.
                            payload = SDKUtils.decodeSpecial(payload);
                            try {
                                JSONObject jsonObject = new JSONObject(payload);
                                // optString returns an empty string when the key is absent, so a
                                // reply without it clears the stored old email.
                                SDKConstants.OLD_BIND_EMAIL = jsonObject.optString("old_bind_v");
                            } catch (JSONException e) {
                                // On a parse error the exception is only printed, and
                                // OLD_BIND_EMAIL keeps whatever value it had before.
                                e.printStackTrace();
                            }
                        }else{
                            view.showError(result.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable exception) {
                        LogUtils.d("unbind email. email verify failure. exception -> " + exception.toString());
                        view.showError(context.getString(ResourcesUtils.getResourcesID("rastar_sdk_network_exception","string",context)));
                    }
                });
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(Throwable exception) {
                LogUtils.d("get Token Fail. exception -> " + exception.toString());
                view.showError(context.getString(ResourcesUtils.getResourcesID("rastar_sdk_network_exception","string",context)));
            }
        });
    }
}
