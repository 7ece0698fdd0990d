/*
 * Four constants that name which float-window page a caller opens.
 */
package com.solrotra.sdk.oversea.na.api;

/**
 * The float-window page to open.
 */
public enum RSFunctionViewType {
    RSFunctionTypeBind,
    RSEmailTypeBind,
    RSGuestTypeSwitchAccount,
    RSUserTypeSwitchAccount
}
