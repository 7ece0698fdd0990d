/*
 * Shares to Facebook through UnityWrapper and checks the share_ message that reaches the game.
 * Each test starts with a launched, initialised game and a current access token, with the init
 * messages cleared. share() checks that the started intent is a share carrying the uri, and
 * returns it so the test can answer with its request code through deliverResult. Without a token,
 * a Facebook login comes first. With the init flag cleared, the share fails before any dialog
 * opens.
 */
package com.solrotra.sdk.oversea.na.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.facebook.AccessToken;
import com.facebook.share.widget.ShareDialog;
import com.solrotra.sdk.oversea.na.core.RSSdkCore;
import com.syrino.ly11.example.ExampleHost;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Sharing to Facebook as the game asks for it through UnityWrapper. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    private ExampleHost host;

    @Before
    public void prepare() {
        // A new ANDROID_ID per test, as in the other suites.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "dev" + System.nanoTime());
        // The token expires at Long.MAX_VALUE, so shares skip the login step unless a test clears
        // it.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb1", Long.MAX_VALUE));
        host = new ExampleHost();
        host.launch();
        host.awaitMessage("init_success");
        // Dropping init_success and the other start-up messages leaves only share answers for
        // awaitMessage("share_").
        UnityPlayer.MESSAGES.clear();
    }

    /** Asks for a share and returns the share dialog the SDK opened. */
    private ShadowActivity.IntentForResult share(String uri, String type) {
        host.activity.rastarabroadShareToFacebook(uri, type);
        host.settle();
        // The dialog is started for result; its request code is what routes the answer back to the
        // share code.
        ShadowActivity.IntentForResult started = host.nextStartedForResult();
        assertEquals(ShareDialog.ACTION_SHARE, started.intent.getAction());
        assertEquals(uri, started.intent.getStringExtra(ShareDialog.EXTRA_URI));
        return started;
    }

    @Test
    public void shareLinkImageAndVideo() {
        ShadowActivity.IntentForResult link = share("https://example.org/news", "rastar_share_link");
        // The type names map to dialog kinds: rastar_share_link gives link, rastar_share_image
        // gives photo, and rastar_share_video gives video.
        assertEquals("link", link.intent.getStringExtra(ShareDialog.EXTRA_KIND));
        host.deliverResult(link.requestCode, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "p1"));
        // The post id from the result extras comes back as a JSON object in the message.
        assertEquals("share_success|{\"postId\":\"p1\"}", host.awaitMessage("share_"));

        UnityPlayer.MESSAGES.clear();
        ShadowActivity.IntentForResult image = share("file:///sdcard/shot.png", "rastar_share_image");
        assertEquals("photo", image.intent.getStringExtra(ShareDialog.EXTRA_KIND));
        // A cancelled dialog with no data gives share_cancel.
        host.deliverResult(image.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("share_cancel|null", host.awaitMessage("share_"));

        UnityPlayer.MESSAGES.clear();
        ShadowActivity.IntentForResult video = share("file:///sdcard/clip.mp4", "rastar_share_video");
        assertEquals("video", video.intent.getStringExtra(ShareDialog.EXTRA_KIND));
        // A Facebook error is reported as 3003, the way the share code reports failures.
        host.deliverResult(video.requestCode, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_ERROR, "no network"));
        // The result is OK but carries EXTRA_ERROR, and the game still gets share_cancel, the same
        // message as a cancelled dialog.
        assertEquals("share_cancel|null", host.awaitMessage("share_"));
    }

    @Test
    public void withoutFacebookSessionTheUserLogsInFirst() {
        // With no token, the share has to go through a Facebook login first.
        AccessToken.setCurrentAccessToken(null);
        host.activity.rastarabroadShareToFacebook("https://example.org/news", "rastar_share_link");
        host.settle();
        host.answer(false);   // the Facebook login is cancelled
        assertEquals("share_cancel|null", host.awaitMessage("share_"));
        // After the login is cancelled, no share dialog is started at all.
        assertNull("no share dialog", host.nextStartedForResult());
    }

    @Test
    public void shareBeforeInitFails() {
        // Marks the SDK as not initialised on a running game.
        RSSdkCore.getInstance().initialized = false;
        host.activity.rastarabroadShareToFacebook("https://example.org/news", "rastar_share_link");
        host.settle();
        assertEquals("share_fail|null", host.findMessage("share_"));
        assertNull(host.nextStartedForResult());
        // Exactly one message, so the fail is not followed by a cancel or any other answer.
        assertEquals(1, UnityPlayer.MESSAGES.size());
    }
}
