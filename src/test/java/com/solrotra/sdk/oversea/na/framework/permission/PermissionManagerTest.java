/*
 * Runs permission checks through RastarSDKPoxy on the example host's activity and collects each
 * reported result in order. check wraps permission names and starts the check; answer plays the
 * system's reply by feeding the last recorded request back into the activity with one grant value
 * for every permission. The first test walks the game's check through codes 1004, 1005 and 1006,
 * the second shows a refused game init permission ending in exit.
 */
package com.solrotra.sdk.oversea.na.framework.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.RastarSDKPoxy;
import com.syrino.ly11.example.ExampleHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    private final ExampleHost host = new ExampleHost();
    private final List<RastarResult> results = new ArrayList<>();

    @After
    public void clear() {
        // PermissionManager is a singleton, so permissions left by one test would otherwise carry
        // into the next.
        PermissionManager.getInstance().clearPermissions();
    }

    private void check(String... permissions) {
        RSPermissionWrapper[] wrappers = new RSPermissionWrapper[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            wrappers[i] = new RSPermissionWrapper(permissions[i]);
        }
        RastarSDKPoxy.getInstance().checkSelfPermissions(host.activity, results::add, wrappers);
    }

    /** Answers the last permission request through the activity, as Android does. */
    private void answer(int grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        int[] grants = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(grants, grant);
        host.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
    }

    /**
     * The game's check: 1004 before init; 1005 at once when nothing is needed or all is granted,
     * else after the answer.
     */
    @Test
    public void gameCheckReports1004Or1005Or1006() {
        // After the reset the SDK is not initialised, so the check reports 1004 at once.
        ExampleHost.resetStaticState();
        check(Manifest.permission.CAMERA);
        assertEquals(1004, results.remove(0).code);
        host.launch();
        host.awaitMessage("init_success");

        // Neither an empty check nor an already granted CAMERA sends a request to the activity;
        // both answer 1005 straight away.
        check();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        check(Manifest.permission.CAMERA);
        assertNull(shadowOf(host.activity).getLastRequestedPermission());
        assertEquals(2, results.size());
        assertEquals(1005, results.get(0).code);
        assertEquals(1005, results.get(1).code);

        // Only RECORD_AUDIO is requested because CAMERA is granted, and no result arrives until
        // the answer; the refusal reports 1006 with that permission as data.
        check(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(host.activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(2, results.size());
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(1006, results.get(2).code);
        assertEquals(Manifest.permission.RECORD_AUDIO, results.get(2).data);
    }

    /** A game init permission refused at start ends the game (exit) instead of finishing init. */
    @Test
    public void refusedInitPermissionExits() {
        ExampleHost.startServer();
        ExampleHost.resetStaticState();
        // Added after the reset and before start, so the init that start runs asks for it and
        // waits; init_success stays absent until the answer, and after the refusal only
        // exit_success comes.
        RastarSDKPoxy.getInstance().addGameInitPermissions(new RSPermissionWrapper(Manifest.permission.READ_CONTACTS));
        host.start();
        assertNull(host.findMessage("init_success"));
        answer(PackageManager.PERMISSION_DENIED);
        host.awaitMessage("exit_success");
        assertNull(host.findMessage("init_success"));
    }
}
