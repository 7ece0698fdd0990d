/*
 * Drives start-up and the core calls through UnityWrapper, as the game does. The tests cover init
 * success and app config, exit, init fallback when the server stops answering, and the
 * customer-service link. The fallback test restarts the host several times with resetStaticState
 * in between and changes static ApiUrls fields, so its order matters. The first init must succeed
 * against the second server to leave a cache behind, and the cache must be cleared before the
 * bundled data can be seen.
 */
package com.syrino.ly11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solrotra.sdk.oversea.na.api.RastarSDKPoxy;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrls;
import com.syrino.ly11.example.ExampleHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.server.StubServer;

/** The start and the core jobs, driven through UnityWrapper as the game drives it. */
@RunWith(RobolectricTestRunner.class)
public class UnityWrapperTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own host.
     */
    private final ExampleHost host = new ExampleHost();

    @Test
    public void initAndAppConfig() {
        host.launch();
        assertEquals("init_success|null", host.awaitMessage("init_"));
        // After a successful init, the init state reads 0.
        assertEquals(0, host.activity.rastarabroadGetInitState());

        host.activity.rastarabroadGetAppConfig();
        // A pipe-separated answer beginning with app id 10001, the same id the float-window links
        // carry.
        assertEquals("get_app_config_success|10001|2|3|2.1.1", host.findMessage("get_app_config"));
        String deviceId = RastarSDKPoxy.getInstance().getSDKDeviceId();
        assertFalse(deviceId.isEmpty());
        // A second call gives the same id, so the device id is fixed once made.
        assertEquals(deviceId, RastarSDKPoxy.getInstance().getSDKDeviceId());
    }

    @Test
    public void exitGameDisposesAndAnswers() {
        host.launch();
        host.awaitMessage("init_success");
        host.activity.rastarabroadExitGame();
        assertEquals("exit_success|null", host.awaitMessage("exit_"));
    }

    @Test
    public void initFallsBackToCachedThenBundledData() {
        // Port 0 lets the system pick any free port for this server.
        StubServer second = new StubServer().start(0);
        ExampleHost.startServer();
        // Pointing init at the second server means that stopping it later makes init unreachable.
        ApiUrls.DEFAULT_INIT_URL = second.baseUrl() + "/sdk/init";
        // Resetting static state before each start makes the SDK initialise anew instead of
        // reusing the last run.
        ExampleHost.resetStaticState();
        host.start();
        host.awaitMessage("init_success");
        second.stop();

        // The server is gone: three tries, then the data cached by the first init.
        ExampleHost.resetStaticState();
        host.start();
        // Advancing 1 s and then 2 s lets the retries after the first try fall due before the
        // fallback.
        host.advance(Duration.ofSeconds(1));
        host.advance(Duration.ofSeconds(2));
        assertEquals("init_success|null", host.awaitMessage("init_"));
        // FETCH_INFO_URL still points at the stopped server, so the values came from the cache the
        // first init left.
        assertEquals(second.baseUrl() + "/sdk/fetch_info", ApiUrls.FETCH_INFO_URL);

        // No cache either: the bundled data, its paths completed with the init server's address.
        RuntimeEnvironment.getApplication().getSharedPreferences("rs_sdk_session", 0).edit().clear().commit();
        ExampleHost.resetStaticState();
        // An init address that does not answer. Its prefix is what the bundled paths are then
        // completed with.
        ApiUrls.DEFAULT_INIT_URL = "http://127.0.0.1:1/sdk/init";
        host.start();
        host.advance(Duration.ofSeconds(1));
        host.advance(Duration.ofSeconds(2));
        assertEquals("init_success|null", host.awaitMessage("init_"));
        assertTrue(ApiUrls.FETCH_INFO_URL.startsWith("http://127.0.0.1:1/"));
    }

    @Test
    public void customerServiceOpensTheBrowserOrSaysNotSet() {
        host.launch();
        host.awaitMessage("init_success");
        host.activity.rastarabroadCustomerService();
        host.settle();
        // The next started activity is the browser, opened at SERVICE_CENTER_URL.
        Intent browser = shadowOf(host.activity).getNextStartedActivity();
        assertNotNull(browser);
        assertEquals(ApiUrls.SERVICE_CENTER_URL, browser.getDataString());

        // An empty address gives a toast instead of starting a browser.
        ApiUrls.SERVICE_CENTER_URL = "";
        host.activity.rastarabroadCustomerService();
        host.settle();
        assertEquals("This page is not available yet.", ShadowToast.getTextOfLatestToast());
    }
}
