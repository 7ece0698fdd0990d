/*
 * Base type for track modules, with hooks for role creation, entering the game and upgrading, plus
 * named events with optional values; every body is empty, so a subclass overrides only what its
 * channel reports.
 */
package com.solrotra.sdk.oversea.na.track;

import android.content.Context;
import android.support.annotation.Nullable;

import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;

import java.util.Map;

/**
 * Base class for track modules. Every method does nothing unless a subclass overrides it.
 */
public abstract class RSAbsTrack {

    public void roleCreate(RoleInfo roleInfo) {
    }

    public void roleEnterGame(RoleInfo roleInfo) {
    }

    public void roleUpgrade(RoleInfo roleInfo) {
    }

    /**
     * 事件跟踪
     */
    public void eventTracking(Context context, String eventName, @Nullable Map<String, Object> values) {
    }

    /**
     * 释放资源
     */
    public void dispose() {
    }
}
