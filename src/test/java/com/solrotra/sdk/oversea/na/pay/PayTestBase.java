/*
 * Shared setup for the pay tests. prepare gives each test a new ExampleHost, a fresh ANDROID_ID
 * and a started server with web pay off. launchAndLogin must run before store is used, because it
 * copies the host's billing service only after launch. pay() and storedPurchases() let tests start
 * a payment and read the undelivered purchases kept in shared preferences.
 */
package com.solrotra.sdk.oversea.na.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.android.vending.billing.PlayBillingStandIn;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;
import com.syrino.ly11.example.ExampleHost;

import org.json.JSONArray;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPairGenerator;

import stub.server.StubServer;

/** Launches the game with the stand-in server and the Play billing stand-in bound, and signs in. */
public abstract class PayTestBase {

    /**
     * The request code that the tests hand to deliverResult for billing results.
     */
    static final int REQUEST_CODE = RSCallbackManagerImpl.RequestCodeOffset.GGIabBilling.toRequestCode();

    ExampleHost host;
    StubServer server;
    PlayBillingStandIn store;

    @Before
    public void prepare() {
        host = new ExampleHost();
        // "dev" plus nanoTime gives each test a device id no earlier test used.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "dev" + System.nanoTime());
        server = ExampleHost.startServer();
        // Web pay off sends pay() to Google billing; the order-check test turns it on itself.
        server.setWebPay(false);
    }

    /** Launches the game and signs in as a guest. */
    void launchAndLogin() {
        host.launch();
        store = host.store;
        host.activity.rastarabroadUserLogin();
        // No payment is made before login has answered.
        host.awaitMessage("login_success|");
    }

    /** Makes the server refuse Google receipts (it checks them with another key) or accept them again. */
    void serverRefusesReceipts(boolean refuse) throws Exception {
        // A freshly generated RSA key never matches the key that signs the purchase data, so every
        // receipt fails its check. Passing false restores the signing key.
        server.setPlayPublicKey(refuse ? KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic()
                : PlayBillingStandIn.publicKey());
    }

    /** The game asks to pay; amount and currency pick the server's SKU. */
    void pay(String amount) {
        // The order id is "G-" plus the amount, for example "G-0.99". Currency and amount pick the
        // server's SKU.
        host.activity.rastarabroadPay("Gems", "100 gems", amount, "G-" + amount, "gems", "extra", "r1", "Role", "3",
                "s1", "Server 1", "USD");
        host.settle();
    }

    /** The Google purchases waiting for delivery, as the SDK keeps them across restarts. */
    JSONArray storedPurchases() throws Exception {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("rs_gg_purchase_store", Context.MODE_PRIVATE);
        // With no saved entry, the "[]" default gives an empty array, which attempts() counts as
        // 0.
        return new JSONArray(sp.getString("rs_gg_purchases", "[]"));
    }
}
