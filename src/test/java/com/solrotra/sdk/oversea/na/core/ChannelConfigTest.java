/*
 * Launches the example host so the SDK reads its channel configuration, then checks that
 * ModuleRegistry gives the expected class for each channel and type name, the same object on a
 * repeated lookup, and null for pairs that were not configured.
 */
package com.solrotra.sdk.oversea.na.core;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solrotra.sdk.oversea.appsflyer.core.RSAFCore;
import com.solrotra.sdk.oversea.facebook.share.RSFBShare;
import com.solrotra.sdk.oversea.facebook.track.RSFBTrack;
import com.solrotra.sdk.oversea.facebook.user.RSFBUser;
import com.solrotra.sdk.oversea.google.core.RSGGCore;
import com.solrotra.sdk.oversea.google.pay.RSGGPay;
import com.solrotra.sdk.oversea.google.user.RSGGUser;
import com.solrotra.sdk.oversea.liveops.push.RSLiveOpsPush;
import com.syrino.ly11.example.ExampleHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelConfigTest {

    /** The channel config files in assets/rsdk name each module; the registry creates it once. */
    @Test
    public void assetConfigGivesEachModuleOnce() {
        new ExampleHost().launch();
        assertTrue(ModuleRegistry.getModule("FACEBOOK", "USER") instanceof RSFBUser);
        assertTrue(ModuleRegistry.getModule("FACEBOOK", "SHARE") instanceof RSFBShare);
        assertTrue(ModuleRegistry.getModule("FACEBOOK", "TRACK") instanceof RSFBTrack);
        assertTrue(ModuleRegistry.getModule("GOOGLE", "CORE") instanceof RSGGCore);
        assertTrue(ModuleRegistry.getModule("GOOGLE", "USER") instanceof RSGGUser);
        assertTrue(ModuleRegistry.getModule("GOOGLE", "PAY") instanceof RSGGPay);
        assertTrue(ModuleRegistry.getModule("APPSFLYER", "CORE") instanceof RSAFCore);
        assertTrue(ModuleRegistry.getModule("LIVEOPS", "PUSH") instanceof RSLiveOpsPush);
        // assertSame rather than equality: the second lookup must return the very object made by
        // the first.
        assertSame(ModuleRegistry.getModule("GOOGLE", "USER"), ModuleRegistry.getModule("GOOGLE", "USER"));
        // getChannelsByName groups channels by type name; comparing the key set as a string also
        // fixes their order, APPSFLYER before GOOGLE.
        assertTrue(RSSdkCore.getInstance().getChannelsByName("CORE").keySet().toString().equals("[APPSFLYER, GOOGLE]"));

        // A configured channel without that type and a pair with no configuration both give null
        // rather than an exception.
        assertNull(ModuleRegistry.getModule("FACEBOOK", "PAY"));
        assertNull(ModuleRegistry.getModule("NAVER", "CORE"));
    }
}
