/*
 * Streams the XML with a pull parser and remembers the name of the open channel element while
 * walking the events. It adds one entry for each module that falls inside that channel. The input
 * stream is always closed, whether parsing succeeds or throws.
 */
package com.solrotra.sdk.oversea.na.core;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a channel config file:
 * {@code <rsdk><channel name="FACEBOOK"><module type="USER" class="a.b.C"/>...</channel></rsdk>}.
 * A module outside a channel, or one without type or class, is skipped.
 */
public final class ChannelConfigParser {

    private ChannelConfigParser() {
    }

    public static ChannelConfig parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            ChannelConfig config = new ChannelConfig();
            String channel = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "channel".equals(parser.getName())) {
                    channel = parser.getAttributeValue(null, "name");
                } else if (event == XmlPullParser.END_TAG && "channel".equals(parser.getName())) {
                    // Clearing the name on the closing tag makes a module placed after a channel,
                    // for example directly under rsdk, fail the channel check below.
                    channel = null;
                } else if (event == XmlPullParser.START_TAG && "module".equals(parser.getName())) {
                    String type = parser.getAttributeValue(null, "type");
                    String className = parser.getAttributeValue(null, "class");
                    // A later module with the same channel and type replaces the earlier one
                    // inside ChannelConfig.
                    if (channel != null && type != null && className != null) {
                        config.add(new ChannelEntry(channel, type, className));
                    }
                }
            }
            return config;
        } finally {
            in.close();
        }
    }
}
