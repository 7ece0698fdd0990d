/*
 * Carries two order numbers and a consume code for a receipt re-check, and its toString renders
 * the object as JSON via Gson, keyed by the field names.
 */
package com.solrotra.sdk.oversea.google.pay.entry;

import com.google.gson.Gson;

/**
 * @description: re-check object.
 */
public class CheckReceiptData {
    private String g_order_no;
    private String r_order_no;

    /**
     * Defaults to 500. Gson omits null fields by default, so unset order numbers drop out of the
     * JSON while this code always appears.
     */
    private int consume_code = 500;

    public String getR_order_no() {
        return r_order_no;
    }

    public void setR_order_no(String r_order_no) {
        this.r_order_no = r_order_no;
    }

    public String getG_order_no() {
        return g_order_no;
    }

    public void setG_order_no(String g_order_no) {
        this.g_order_no = g_order_no;
    }

    public int getConsume_code() {
        return consume_code;
    }

    public void setConsume_code(int consume_code) {
        this.consume_code = consume_code;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
