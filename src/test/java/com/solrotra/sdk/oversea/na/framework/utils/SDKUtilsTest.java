/*
 * Checks that encodeSpecial and encodeLocalInfo both give the JDK's standard Base64 of the UTF-8
 * bytes and that their decoders restore the text.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The encodings shared with the server: Base64 (no line breaks) of the UTF-8 text.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKUtilsTest {

    /**
     * Mixes a two-byte letter, CJK and a surrogate-pair emoji with 80 x's, so the encoded text
     * runs past 76 characters, where a line-wrapping encoder would break lines.
     */
    private static final String TEXT = "{\"uname\":\"Zoë 玩家 \uD83C\uDFAE\",\"long\":\"" + "x".repeat(80) + "\"}";

    @Test
    public void specialAndLocalEncodingsAreUtf8Base64RoundTrips() {
        assertEquals("WsO2IOeOqQ==", SDKUtils.encodeSpecial("Zö 玩"));
        String encoded = SDKUtils.encodeSpecial(TEXT);
        assertEquals(java.util.Base64.getEncoder().encodeToString(TEXT.getBytes(java.nio.charset.StandardCharsets.UTF_8)), encoded);
        assertEquals(TEXT, SDKUtils.decodeSpecial(encoded));
        assertEquals(encoded, SDKUtils.encodeLocalInfo(TEXT));
        assertEquals(TEXT, SDKUtils.decodeLocalInfo(SDKUtils.encodeLocalInfo(TEXT)));
    }
}
