/*
 * Immutable value object for one decoded server reply. Callers branch on the code, show or log
 * msg, and parse data themselves when they need its fields.
 */
package com.solrotra.sdk.oversea.na.framework.model.http.entity;

/**
 * The SDK server's answer {"code": int, "msg": string, "data": string or object}. The data is kept
 * as text: a string as it was sent, an object or array as its JSON.
 */
public class ResponseData {

    private int code;
    private String msg;
    /**
     * Always text, so a caller that expects an object must parse this string again.
     */
    private String data;

    public ResponseData(int code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        // Prints data in full, so a large payload gives a long log line.
        return "ResponseData{code=" + code + ", msg='" + msg + "', data='" + data + "'}";
    }
}
