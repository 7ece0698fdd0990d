/*
 * Builds the parameter maps sent with the SDK's account API requests, and the JSON handed back to
 * the game after an account switch. Most builders parse the current session's user detail into a
 * JSONObject and add the fields for one operation, such as bind value, bind type, password or
 * verification code. The result is encoded with SDKUtils.encodeSpecial and stored under "uinfo"
 * next to the server token. These builders need a session whose accountInfo is non-null, the
 * condition isLoggedOut reports. A JSON failure is logged and the builder returns null, so callers
 * must check for null before posting.
 */
package com.solrotra.sdk.oversea.na.module.user.params;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.solrotra.sdk.library.utils.DeviceUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.solrotra.sdk.oversea.na.framework.common.SDKConstants;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.module.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.module.user.entity.UserResultInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ApiParams
 */

public class ApiParams {

    /**
     * Puts only the access token and the user detail's bind info into a UserResultInfo and
     * serialises it with Gson. The switch-account flows pass this JSON to the game as the result
     * data.
     */
    public static String toResultJson(AccountInfo accountInfo) {
        UserResultInfo resultInfo = new UserResultInfo(accountInfo.getAccess_token(),
                accountInfo.getUserDetail().getBind_vinfo());
        Gson gson = new Gson();
        return gson.toJson(resultInfo);
    }

    /**
     * Unlike the other builders, the user detail string is encoded as it is, with nothing added.
     * It involves no JSON parsing and returns no null. Here android_id comes from
     * DeviceUtils.getAndroidID, while buildLoginParams and addDeviceParams use SDKUtils.getDev.
     */
    public static HashMap<String, String> buildTokenParams(String token) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uinfo", SDKUtils.encodeSpecial(RSSdkCore.getInstance().session.accountInfo.getUserDetail().toString()));
        params.put("device_brand", Build.BRAND);
        params.put("device_model", DeviceUtils.getModel());
        params.put("token", token);
        params.put("android_id", DeviceUtils.getAndroidID());
        // ad_id is read from the "rs_sdk_config" preferences and added only when non-empty, so the
        // server gets no key at all rather than an empty value.
        String ad_id = new SPHelper("rs_sdk_config").getString("ad_id", "");
        if (!TextUtils.isEmpty(ad_id)) {
            params.put("ad_id", ad_id);
        }

        return params;
    }

    /**
     * 构建登录参数
     */
    public static HashMap<String, String> buildLoginParams(Bundle bundle, String token, int loginType) {
        // loginType picks the fields to add: 3 is third-party, 1 is email with a verification
        // code, 2 is email with a password. Any other value sends the user detail unchanged and
        // sends no ltype.
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            JSONObject jsonObject = new JSONObject(RSSdkCore.getInstance().session.accountInfo.getUserDetail().toString());
            // A non-empty player_id comes before access_token. A bundle holding both is sent as
            // bind_type 2 with ltype GooglePlay. Only a missing or empty player_id leads to
            // bind_type 3 with ltype FaceBook.
            if (loginType == 3) {
                // third-party: google play player id, otherwise facebook access token
                if (!TextUtils.isEmpty(bundle.getString("player_id"))) {
                    jsonObject.put("bind_v", bundle.getString("player_id"));
                    jsonObject.put("bind_type", 2);
                    params.put("ltype", "GooglePlay");
                } else {
                    jsonObject.put("bind_v", bundle.getString("access_token"));
                    jsonObject.put("bind_type", 3);
                    params.put("ltype", "FaceBook");
                }
            } else if (loginType == 1) {
                // email
                jsonObject.put("bind_v", bundle.getString("email"));
                jsonObject.put("bind_type", 4);
                // The code is read from the bundle key "code" and written inside uinfo as vcode.
                jsonObject.put("vcode", bundle.getString("code"));
                params.put("ltype", "Email");
            } else if (loginType == 2) {
                jsonObject.put("bind_v", bundle.getString("email"));
                jsonObject.put("pwd", bundle.getString("pwd"));
                jsonObject.put("bind_type", 4);
                params.put("ltype", "Email");
            }
            // maskPassword hides pwd only in a copy for the log, so the real password still goes
            // into uinfo on the next line.
            LogUtils.d("make login api param uinfo -> " + maskPassword(jsonObject));
            params.put("uinfo", SDKUtils.encodeSpecial(jsonObject.toString()));
            params.put("device_brand", Build.BRAND);
            params.put("device_model", DeviceUtils.getModel());
            params.put("token", token);
            // android_id is derived by SDKUtils.getDev from the core's current activity.
            params.put("android_id", SDKUtils.getDev(RSSdkCore.getInstance().getActivity()));
            String ad_id = new SPHelper("rs_sdk_config").getString("ad_id", "");
            if (!TextUtils.isEmpty(ad_id)) {
                params.put("ad_id", ad_id);
            }
            return params;
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.d("make login api param exception -> " + e.toString());
        }
        return null;
    }


    /**
     * 发送绑定邮箱验证码 token type
     */
    public static HashMap<String, String> buildSendEmailParams(String email, String token, String type) {
        try {
            HashMap<String, String> params = new HashMap<>();
            JSONObject jsonObject = new JSONObject(RSSdkCore.getInstance().session.accountInfo.getUserDetail().toString());
            // A null or empty email leaves any bind_v already in the user detail as it was. type
            // and token are plain parameters outside uinfo.
            if (!TextUtils.isEmpty(email)) {
                jsonObject.put("bind_v", email);
            }
            LogUtils.d("make send email api param. uinfo -> " + jsonObject.toString());
            params.put("uinfo", SDKUtils.encodeSpecial(jsonObject.toString()));
            params.put("type", type);
            params.put("token", token);
            return params;
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.d("make send email api param. exception -> " + e.toString());
        }
        return null;
    }

    /**
     * 绑定帐号 token  uinfo(bind_type  bind_v   pwd   vcode)
     */
    public static HashMap<String, String> buildBindParams(Bundle bundle, String token, int bindType) {
        try {
            HashMap<String, String> params = new HashMap<>();
            JSONObject jsonObject = new JSONObject(RSSdkCore.getInstance().session.accountInfo.getUserDetail().toString());

            // Only bindType 2, 3 and 4 add fields; any other value sends the user detail unchanged
            // and no btype. Each case fixes bind_type to the same number as bindType.
            if (bindType == 2) {
                // bind google play
                jsonObject.put("bind_v", bundle.getString("player_id"));
                jsonObject.put("bind_type", 2);
                params.put("btype", "GooglePlay");
            } else if (bindType == 3) {
                // bind facebook
                jsonObject.put("bind_v", bundle.getString("access_token"));
                jsonObject.put("bind_type", 3);
                params.put("btype", "FaceBook");
            } else if (bindType == 4) {
                // bind email
                jsonObject.put("bind_v", bundle.getString("email"));
                jsonObject.put("pwd", bundle.getString("pwd"));
                jsonObject.put("bind_type", 4);
                jsonObject.put("vcode", bundle.getString("vcode"));
                params.put("btype", "Email");
            }
            LogUtils.d("make bind api param. unifo -> " + maskPassword(jsonObject));
            params.put("uinfo", SDKUtils.encodeSpecial(jsonObject.toString()));
            params.put("token", token);
            return params;
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.d("make bind api param. exception -> " + e.toString());
        }

        return null;
    }

    /************************************ 邮箱绑定 *************************************/
    public static HashMap<String, String> buildVerifyEmailParams(String email, String vcode, String token, String type) {
        try {
            HashMap<String, String> params = new HashMap<>();
            JSONObject jsonObject = new JSONObject(RSSdkCore.getInstance().session.accountInfo.getUserDetail().toString());
            // The email goes under the key "email", not bind_v, and only null is skipped, so an
            // empty string is still written. vcode, type and token are sent outside uinfo.
            if (email != null) {
                jsonObject.put("email", email);
            }
            LogUtils.d("make verify email api param. uinfo -> " + jsonObject.toString());
            params.put("uinfo", SDKUtils.encodeSpecial(jsonObject.toString()));
            params.put("type", type);
            params.put("vcode", vcode);
            params.put("token", token);
            return params;
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.d("make verify email api param. exception -> " + e.toString());
        }
        return null;
    }

    /**
     * 切换绑定邮箱
     */
    public static HashMap<String, String> buildChangeBindParams(Bundle bundle, String token, int type) {
        try {
            HashMap<String, String> params = new HashMap<>();
            JSONObject jsonObject = new JSONObject(RSSdkCore.getInstance().session.accountInfo.getUserDetail().toString());

            // Whatever SDKConstants.OLD_BIND_EMAIL holds at call time is sent as old_bind_v. The
            // type argument becomes bind_type directly. vcode goes outside uinfo as a plain
            // parameter.
            jsonObject.put("bind_v", bundle.getString("email"));
            jsonObject.put("old_bind_v", SDKConstants.OLD_BIND_EMAIL);
            jsonObject.put("pwd", bundle.getString("pwd"));
            jsonObject.put("bind_type", type);
            params.put("vcode", bundle.getString("vcode"));

            LogUtils.d("make change bind param. unifo -> " + maskPassword(jsonObject));
            params.put("uinfo", SDKUtils.encodeSpecial(jsonObject.toString()));
            params.put("token", token);
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d("make change bind param. exception -> " + e.toString());
        }

        return null;
    }

    public static HashMap<String, String> buildChangePasswordParams(String email, String newPassword, String token) {
        try {
            HashMap<String, String> params = new HashMap<>();
            JSONObject jsonObject = new JSONObject(RSSdkCore.getInstance().session.accountInfo.getUserDetail().toString());
            // No bind_type is set. The new password replaces pwd in the parsed user detail.
            jsonObject.put("bind_v", email);
            jsonObject.put("pwd", newPassword);
            LogUtils.d("make change bind param. unifo -> " + maskPassword(jsonObject));
            params.put("uinfo", SDKUtils.encodeSpecial(jsonObject.toString()));
            params.put("token", token);
            return params;
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.d("make email change password param. exception -> " + e.toString());
        }
        return null;
    }


    public static HashMap<String, String> buildEmailVerifyParams(String email, String token, String type) {
        try {
            HashMap<String, String> params = new HashMap<>();
            JSONObject jsonObject = new JSONObject(RSSdkCore.getInstance().session.accountInfo.getUserDetail().toString());

            // Unlike buildSendEmailParams, type goes inside uinfo here, and bind_type is fixed at
            // 4 next to the email.
            jsonObject.put("bind_v", email);
            jsonObject.put("bind_type", 4);
            jsonObject.put("type", type);

            LogUtils.d("make verify email param. unifo -> " + jsonObject.toString());
            params.put("uinfo", SDKUtils.encodeSpecial(jsonObject.toString()));
            params.put("token", token);
            return params;
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.d("make verify email param. exception -> " + e.toString());
        }
        return null;
    }

    /**
     * add device info to  api
     */
    public static HashMap<String, String> addDeviceParams(String token, HashMap<String, String> params) {
        // Changes and returns the caller's own map. It overwrites any existing device_brand,
        // device_model, token or android_id entries. Unlike the login builders it adds no ad_id.
        params.put("device_brand", Build.BRAND);
        params.put("device_model", DeviceUtils.getModel());
        params.put("token", token);
        params.put("android_id", SDKUtils.getDev(RSSdkCore.getInstance().getActivity()));
        return params;
    }

    public static boolean isLoggedOut(Activity context) {
        // Logged out means the session holds no accountInfo.
        return RSSdkCore.getInstance().session.accountInfo == null;
    }

    // uinfo text for the debug log, with the password hidden
    private static String maskPassword(JSONObject jsonObject) {
        try {
            // Re-parsing the JSON text gives a separate copy, so writing "***" over pwd never
            // changes the object the caller encodes afterwards. A JSON error gives an empty
            // string, so building the log line cannot throw.
            JSONObject copy = new JSONObject(jsonObject.toString());
            if (copy.has("pwd")) {
                copy.put("pwd", "***");
            }
            return copy.toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
