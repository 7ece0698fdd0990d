/*
 * Immutable triple built by the config parser, which never passes null. toString joins the parts
 * as name/type -> className, so an entry A, CORE, a.b.C prints A/CORE -> a.b.C.
 */
package com.solrotra.sdk.oversea.na.core;

/**
 * One module of a channel: the channel name, the module type (such as "CORE") and the class that
 * implements it.
 */
public class ChannelEntry {

    private final String name;
    private final String type;
    private final String className;

    public ChannelEntry(String name, String type, String className) {
        this.name = name;
        this.type = type;
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getClassName() {
        return className;
    }

    @Override
    public String toString() {
        return name + "/" + type + " -> " + className;
    }
}
