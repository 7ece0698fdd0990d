/*
 * Looks up the configured class for a channel and type pair through RSSdkCore and caches one
 * reflected instance per pair and class. All of this runs under one class-wide lock, so concurrent
 * callers always share the same instance.
 */
package com.solrotra.sdk.oversea.na.core;

import com.solrotra.sdk.library.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the module that the channel config names for a channel and type. Each module is created
 * once, with its public no-arg constructor, and the same instance is returned afterwards.
 */
public final class ModuleRegistry {

    private static final Map<String, Object> MODULES = new HashMap<>();

    private ModuleRegistry() {
    }

    /**
     * Null when no module is configured for the pair or its class cannot be created; a failed
     * creation is not remembered.
     */
    public static synchronized Object getModule(String channel, String type) {
        ChannelEntry entry = RSSdkCore.getInstance().getChannelConfig(channel, type);
        if (entry == null) {
            return null;
        }
        // The class name is part of the key, so if the config maps the pair to another class, a
        // new instance is made and the old one stays cached.
        String key = channel + "/" + type + "/" + entry.getClassName();
        Object module = MODULES.get(key);
        if (module == null) {
            try {
                module = Class.forName(entry.getClassName()).getConstructor().newInstance();
                MODULES.put(key, module);
            } catch (ReflectiveOperationException | LinkageError e) {
                LogUtils.e(RSSdkCore.LOG_TAG, "Module " + entry + " not available: " + e);
            }
        }
        return module;
    }
}
