/*
 * Drives the SDK's translate, detect and language-list calls from the game side and checks the
 * pipe-separated messages Unity receives. Each test starts from a freshly launched host that has
 * already sent init_success, with the message log emptied so awaitMessage sees only this test's
 * replies. The last test clears the core's initialized flag to show that the same three calls then
 * send nothing at all.
 */
package com.solrotra.sdk.oversea.na.module.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.syrino.ly11.example.ExampleHost;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Translation, language detection and the language list, through UnityWrapper. */
@RunWith(RobolectricTestRunner.class)
public class TranslateJobsTest {

    private ExampleHost host;

    @Before
    public void prepare() {
        // A new ANDROID_ID for each test gives every run its own device identity, and nanoTime
        // keeps two tests from sharing one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "dev" + System.nanoTime());
        host = new ExampleHost();
        host.launch();
        host.awaitMessage("init_success");
        // The log is cleared after init so init_success can never match a later prefix, and the
        // size check in the last test starts from zero.
        UnityPlayer.MESSAGES.clear();
    }

    @Test
    public void translateDetectAndListLanguages() {
        host.activity.rastarabroadTranslateText("7", "hello", "fr");
        assertEquals("translate_success|7|bonjour", host.awaitMessage("translate_"));
        host.activity.rastarabroadDetectText("8", "hola");
        assertEquals("detect_text_success|8|es", host.awaitMessage("detect_text_"));
        host.activity.rastarabroadGetSupportLanguage();
        String list = host.awaitMessage("support_language_");
        // The received text is passed as the assertion message, so a failure shows what actually
        // arrived.
        assertTrue(list, list.startsWith("support_language_success|{") && list.contains("{\"language\":\"fr\"}"));
    }

    @Test
    public void emptyTextFails() {
        host.activity.rastarabroadTranslateText("7", "", "fr");
        // The two failures differ in shape: translate_fail carries no request id, while
        // detect_text_fail keeps the id 9 before null.
        assertEquals("translate_fail|null", host.awaitMessage("translate_"));
        host.activity.rastarabroadDetectText("9", " ");
        assertEquals("detect_text_fail|9|null", host.awaitMessage("detect_text_"));
    }

    @Test
    public void nothingIsSentBeforeInit() {
        RSSdkCore.getInstance().initialized = false;
        host.activity.rastarabroadTranslateText("7", "hello", "fr");
        host.activity.rastarabroadDetectText("8", "hola");
        host.activity.rastarabroadGetSupportLanguage();
        // settle is called before counting, so a message sent late would still be counted.
        host.settle();
        assertEquals(0, UnityPlayer.MESSAGES.size());
    }
}
