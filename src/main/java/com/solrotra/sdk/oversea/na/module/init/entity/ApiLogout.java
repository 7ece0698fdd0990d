/*
 * Two addresses for the exit dialog, each null when the data has no such key.
 */
package com.solrotra.sdk.oversea.na.module.init.entity;

/**
 * The exit dialog's image and the page it opens.
 */
public class ApiLogout {

    private String dialog_url;
    private String target_url;

    public String getDialog_url() {
        return dialog_url;
    }

    public String getTarget_url() {
        return target_url;
    }
}
