/*
 * Turns an init response into InitData. Only a response code of 200 is parsed, with Gson reading
 * the data payload into InitData. Any other code, or malformed JSON, returns null, which the
 * caller counts as a failed attempt.
 */
package com.solrotra.sdk.oversea.na.module.init;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.module.init.entity.InitData;

public class InitResponseParser {

    public static InitData parseInitData(int attempt, RastarCallback callback, ResponseData data) {
        int code = data.getCode();
        InitData responseInitData = null;

        if (code == 200) {
            // success, parse to InitData

            Gson parser = new Gson();
            try {
                responseInitData = parser.fromJson(data.getData(), InitData.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                LogUtils.d("handle init data exception -> " + e.toString());
            }
        }

        return responseInitData;
    }

}
