/*
 * Groups parsed entries by channel name and then by module type, both in sorted TreeMap order. add
 * keeps one entry per pair, the last one wins, and getChannels hands out the live map itself.
 */
package com.solrotra.sdk.oversea.na.core;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The channels of one config file: channel name -> (module type -> entry).
 */
public class ChannelConfig {

    private final TreeMap<String, SortedMap<String, ChannelEntry>> channels = new TreeMap<>();

    void add(ChannelEntry entry) {
        SortedMap<String, ChannelEntry> modules = channels.get(entry.getName());
        if (modules == null) {
            modules = new TreeMap<>();
            channels.put(entry.getName(), modules);
        }
        modules.put(entry.getType(), entry);
    }

    public TreeMap<String, SortedMap<String, ChannelEntry>> getChannels() {
        return channels;
    }
}
