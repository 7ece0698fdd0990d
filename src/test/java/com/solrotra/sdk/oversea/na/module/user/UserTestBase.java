/*
 * Shared setup for the account tests. Each test instance gets its own device id and a new
 * ExampleHost, and launch wraps the UserManager callback so every result is recorded before the
 * game sees it. Helpers read uids from messages, text from views and strings from resources.
 * result waits until a result with a given code has been recorded.
 */
package com.solrotra.sdk.oversea.na.module.user;

import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.syrino.ly11.example.ExampleHost;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.StubServer;

/** Launches the game on a device of its own against the stand-in server; records the account results. */
public abstract class UserTestBase {

    ExampleHost host = new ExampleHost();
    StubServer server;
    /** Everything that reached the SDK's account callback (Unity hears only the codes it maps). */
    final List<RastarResult> results = new CopyOnWriteArrayList<>();

    /** This test's device, so that its guest, Google and Facebook accounts are its own on the shared server. */
    String deviceId = "dev" + System.nanoTime();

    @Before
    public void newDevice() {
        // Storage is marked as mounted so the account file can be written to and read from
        // external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = ExampleHost.startServer();
    }

    void launch() {
        host.launch();
        // Every launch puts the same deviceId in place, so a relaunch is the same device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        // The current callback is kept and still called after recording, so recording does not
        // change what the game hears.
        final RastarCallback game = UserManager.getInstance().callback;
        UserManager.getInstance().callback = r -> {
            results.add(r);
            game.onResult(r);
        };
    }

    /** Logs in (guest or silent) and returns the uid in the result the game got. */
    String login() throws Exception {
        host.activity.rastarabroadUserLogin();
        return uid(host.awaitMessage("login_success|"));
    }

    /** The uid inside the bind_vinfo of a "event|{access_token, bind_vinfo}" message. */
    static String uid(String message) throws Exception {
        // For example, event|{"bind_vinfo":"{\"uid\":\"42\"}",...} gives 42. bind_vinfo holds JSON
        // as a string, so it is parsed a second time.
        JSONObject data = new JSONObject(message.substring(message.indexOf('|') + 1));
        return new JSONObject(data.getString("bind_vinfo")).getString("uid");
    }

    /** Opens the switch dialog and goes to the email sign-in page. */
    void openEmailSignIn() {
        host.activity.rastarabroadUserSwitch();
        host.settle();
        host.tap("rs_us_email_btn");
    }

    String text(String id) {
        View view = host.find(id);
        // The result is null when the view is not on screen, which the tests use to check that a
        // page has closed.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    String string(String name) {
        return host.activity.getString(host.activity.getResources().getIdentifier(name, "string", host.activity.getPackageName()));
    }

    RastarResult result(int code) {
        // This waits until a result with the code arrives, then returns the first such result, so
        // an earlier match wins unless results was cleared.
        host.waitFor(() -> results.stream().anyMatch(r -> r.code == code));
        return results.stream().filter(r -> r.code == code).findFirst().get();
    }
}
