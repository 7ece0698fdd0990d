/*
 * Holds the create-order answer. The field names are the JSON keys, so they keep the server's
 * snake_case, and a renamed field is left null after parsing.
 */
package com.solrotra.sdk.oversea.na.module.pay.entity;

import java.util.Map;

/**
 * The data of the create-order answer (Gson; the JSON keys are the field names).
 */
public class OrderData {
    /**
     * The server's order number for this payment.
     */
    private String r_order_no;
    /** Encoded (SDKUtils.decodeSpecial gives {"id":..,"rs_url":..}). */
    private String device;
    /** Query parameters for rs_url. */
    private Map<String, String> trade_data;
    /**
     * Null when the answer has no cch_data object.
     */
    private CchData cch_data;

    public String getR_order_no() { return r_order_no; }
    public String getDevice() { return device; }
    public Map<String, String> getTrade_data() { return trade_data; }
    public CchData getCch_data() { return cch_data; }

    public static class CchData {
        /** The Google Play SKU. */
        private String product_id;
        /** Where the Google receipt is sent for delivery. */
        private String notify_url;
        private String check_bills_url;

        public String getProduct_id() { return product_id; }
        public String getNotify_url() { return notify_url; }
        public String getCheck_bills_url() { return check_bills_url; }
    }
}
