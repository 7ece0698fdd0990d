/*
 * Wraps the dialog part of the init data, which holds only the logout entry.
 */
package com.solrotra.sdk.oversea.na.module.init.entity;

public class ApiDialog {

    private ApiLogout logout;

    public ApiLogout getLogout() {
        return logout;
    }
}
