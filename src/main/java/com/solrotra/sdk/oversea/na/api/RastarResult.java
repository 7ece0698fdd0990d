/*
 * Plain holder whose three public fields are set by the constructor and can be changed later;
 * toString prints all three, showing null for absent data or msg.
 */
package com.solrotra.sdk.oversea.na.api;

/**
 * One SDK result: a {@link StatusCode} code, its data (often JSON text, may be null) and a message.
 */
public class RastarResult {

    public int code;
    public String data;
    public String msg;

    public RastarResult(int code, String data, String msg) {
        this.code = code;
        this.data = data;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "RastarResult{code=" + code + ", data=" + data + ", msg=" + msg + "}";
    }
}
