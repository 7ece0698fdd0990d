/*
 * Root of the init data with its api, web and dialog parts; getUrl looks up an address by field
 * name across the api and web parts.
 */
package com.solrotra.sdk.oversea.na.module.init.entity;

import java.lang.reflect.Field;

/**
 * Init data: {"api":{...}, "web":{...}, "dialog":{"logout":{...}}}.
 */
public class InitData {

    private ApiData api;
    private ApiWeb web;
    private ApiDialog dialog;

    public ApiData getApi() {
        return api;
    }

    public void setApi(ApiData api) {
        this.api = api;
    }

    public ApiWeb getWeb() {
        return web;
    }

    public void setWeb(ApiWeb web) {
        this.web = web;
    }

    public ApiDialog getDialog() {
        return dialog;
    }

    /**
     * The address that the api or web part gives under {@code key}, or null.
     */
    public String getUrl(String key) {
        // api is tried before web, and the first part that declares key wins even if its value is
        // null. For example, "gift" is not in ApiData, so NoSuchFieldException moves the lookup on
        // to ApiWeb's gift.
        for (Object part : new Object[]{api, web}) {
            if (part == null) {
                continue;
            }
            try {
                Field field = part.getClass().getDeclaredField(key);
                field.setAccessible(true);
                return (String) field.get(part);
            } catch (NoSuchFieldException | IllegalAccessException ignored) {
            }
        }
        // Also reached when both parts are null or neither one declares key.
        return null;
    }
}
