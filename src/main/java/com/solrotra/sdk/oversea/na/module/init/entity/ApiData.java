/*
 * Holds the server endpoints by field name. Apart from init_api they have no getters;
 * InitData.getUrl reads them by reflection, so a field name is the key callers pass, and renaming
 * a field breaks that lookup.
 */
package com.solrotra.sdk.oversea.na.module.init.entity;

/**
 * The api part of the init data: the server's endpoints, each under the lower-case name of its
 * {@code ApiUrls} constant.
 */
public class ApiData {

    /**
     * A field that is declared but never filled stays null, and getUrl returns that null without
     * looking in the web part.
     */
    private String init_api;
    private String fetch_info_url;
    private String create_order_url;
    private String order_info;
    private String run_log_url;
    private String device_url;
    private String role_info_url;
    private String error_msg_url;
    private String enter_game_url;
    private String enter_game_two_days_url;
    private String guest_login;
    private String silent_login;
    private String bind_account;
    private String bind_account_url;
    private String change_bind_email_url;
    private String change_password;
    private String check_email_bound;
    private String verify_bind_email_url;
    private String send_email_code;
    private String send_email_url;
    private String unbind_send_code;
    private String verify_email_code;
    private String unbind_verify_email;
    private String switch_account_email;
    private String switch_account_guest;
    private String switch_account_third_party;
    private String translate;
    private String detect_language;
    private String supported_languages;

    public String getInit_api() {
        return init_api;
    }
}
