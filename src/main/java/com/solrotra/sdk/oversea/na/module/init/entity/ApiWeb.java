/*
 * Holds the web page addresses with no getters, so they are read only by name through
 * InitData.getUrl, where a field's name is its key.
 */
package com.solrotra.sdk.oversea.na.module.init.entity;

/**
 * The web part of the init data: the pages the SDK opens, each under the lower-case name of its
 * {@code ApiUrls} constant.
 */
public class ApiWeb {

    private String service_center_url;
    private String user_agreement_url;
    private String customer_service;
    private String gift;
    private String official_url;
    private String official_backup_url;
}
