/*
 * Sets the notification icon style and a client-push event through RastarSDKPoxy, then has LiveOps
 * deliver a push. The posted notification is read back from the NotificationManager shadow by id
 * 77 and checked for icon, colour and extras. The style is then switched to mode 1, and a second
 * push is checked for having no colour extra and no large icon.
 */
package com.solrotra.sdk.oversea.na.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.solrotra.sdk.oversea.na.api.RastarSDKPoxy;
import com.syrino.ly11.UnityWrapper;
import com.syrino.ly11.example.ExampleHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.liveops.LiveOps;

@RunWith(RobolectricTestRunner.class)
public class LiveOpsPushTest {

    /** The game's icon style and client-push settings reach the client notification LiveOps posts. */
    @Test
    public void clientPushPostedWithIconAndColour() {
        UnityWrapper activity = new ExampleHost().launch();
        RastarSDKPoxy.getInstance().setLiveOpsNotificationIconStyle(activity, "#ff0000", "#00ff00", 0);
        // 77 is the id the push is posted under and later read back with getNotification(77).
        // 0xFF3366CC is the colour expected in posted.color.
        RastarSDKPoxy.getInstance().setLiveOpsNormalClientPushEvent(activity, 77, "rastar_sdk_push_icon", 0xFF3366CC, false);
        LiveOps.getInstance().deliverClientPush(activity, "Energy full", "Come back and play");

        Notification posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(77);
        // The small icon must be the drawable named above, resolved by name in the app's package.
        assertEquals(activity.getResources().getIdentifier("rastar_sdk_push_icon", "drawable", activity.getPackageName()),
                posted.getSmallIcon().getResId());
        assertEquals(0xFF3366CC, posted.color);
        // The first colour string passed to the style reaches the notification as an extra.
        assertEquals("#ff0000", posted.extras.getString(LiveOps.EXTRA_ICON_COLOR));
        assertNotNull(posted.getLargeIcon());
        assertFalse(posted.extras.getBoolean(LiveOps.EXTRA_GCM));

        // 1 restores the default icon: the next push has no style
        RastarSDKPoxy.getInstance().setLiveOpsNotificationIconStyle(activity, "#ff0000", "#00ff00", 1);
        // This time the notification is taken from deliverClientPush's return value, not from the
        // manager.
        posted = LiveOps.getInstance().deliverClientPush(activity, "Energy full", "Come back and play");
        assertNull(posted.extras.getString(LiveOps.EXTRA_ICON_COLOR));
        assertNull(posted.getLargeIcon());
    }
}
