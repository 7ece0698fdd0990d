/*
 * Drives purchases from the game side through UnityWrapper and checks the pay_ messages, the
 * server's order records and the store's owned purchases. The tests cover the init and login
 * guards, Google Play purchases that are paid and delivered or refused and retried, and the web
 * pay chooser. PayTestBase supplies launchAndLogin, pay, store and the REQUEST_CODE used to hand a
 * purchase result back to the activity. Private SDK state is read by reflection: the float ball's
 * visible flag and the pay analyzer's orderBills map.
 */
package com.solrotra.sdk.oversea.na.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.solrotra.sdk.oversea.na.module.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.na.module.pay.analyze.PayAnalyzeManager;
import com.syrino.ly11.UnityWrapper;
import com.syrino.ly11.example.ExampleHost;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The pay jobs as the game drives them through UnityWrapper. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest extends PayTestBase {

    @Test
    public void guardsRefuseBeforeInitAndBeforeLogin() throws Exception {
        // resetStaticState is called by reflection. The activity is then only created, so pay runs
        // before any init and is refused with the please-init log.
        Method reset = ExampleHost.class.getDeclaredMethod("resetStaticState");
        reset.setAccessible(true);
        reset.invoke(null);
        host.controller = Robolectric.buildActivity(UnityWrapper.class).create();
        host.activity = host.controller.get();
        host.activity.setUnityWrapper("rastarabroad", "RastarSDK", "OnRastarResult");
        pay("0.99");
        assertEquals("pay_fail|null", host.findMessage("pay_"));
        assertTrue(ShadowLog.getLogsForTag("ly11").toString().contains("please init first."));

        // Moving the same activity on through start and resume lets init finish; pay is then
        // refused because no one has logged in.
        host.controller.start().resume().visible();
        host.awaitMessage("init_success");
        UnityPlayer.MESSAGES.clear();
        pay("0.99");
        assertEquals("pay_fail|null", host.awaitMessage("pay_"));
        assertTrue(ShadowLog.getLogsForTag("ly11").toString().contains("please login first."));
    }

    @Test
    public void googlePayEndsInSuccessOnlyWhenPaidAndDelivered() {
        launchAndLogin();
        pay("0.99");
        assertNotNull("purchase screen opened", shadowOf((Activity) host.activity).getLastIntentSenderRequest());
        String orderNo = server.lastOrderNo();
        // Handing the store's purchase back as an OK result completes the flow. The server marks
        // the order paid, the purchase is consumed, and the order stays tracked in orderBills.
        host.deliverResult(REQUEST_CODE, Activity.RESULT_OK, store.pay());
        assertEquals("pay_success|null", host.awaitMessage("pay_"));
        assertEquals("true", server.order(orderNo).get("paid"));
        host.settle();
        assertEquals(1, store.consumedTokens().size());
        assertTrue(orders().containsKey(orderNo));
    }

    @Test
    public void refusedDeliveryReportsFailureAndIsRetriedLater() throws Exception {
        launchAndLogin();
        // With receipts refused, the paid purchase is not delivered: it stays owned in the store
        // and is reported as pay_notify_delivery_failed.
        serverRefusesReceipts(true);
        pay("1.99");
        String orderNo = server.lastOrderNo();
        host.deliverResult(REQUEST_CODE, Activity.RESULT_OK, store.pay());
        assertEquals("pay_notify_delivery_failed|null", host.awaitMessage("pay_"));
        assertEquals("false", server.order(orderNo).get("paid"));
        assertTrue(store.isOwned("sku_1_99_usd"));

        serverRefusesReceipts(false);
        // Advancing 31 seconds passes the 30-second retry delay. The retry delivers and consumes
        // the purchase without a second pay_success.
        host.advance(Duration.ofSeconds(31));
        host.waitFor(() -> "true".equals(server.order(orderNo).get("paid")));
        host.settle();
        assertFalse(store.isOwned("sku_1_99_usd"));
        assertNull(host.findMessage("pay_success"));
    }

    @Test
    public void alreadyOwnedAnswerRedeliversTheOwnedPurchase() throws Exception {
        launchAndLogin();
        serverRefusesReceipts(true);
        pay("2.99");
        String first = server.lastOrderNo();
        host.deliverResult(REQUEST_CODE, Activity.RESULT_OK, store.pay());
        host.awaitMessage("pay_notify_delivery_failed");

        serverRefusesReceipts(false);
        pay("2.99");   // Play answers 7 (already owned): 5004, and the owned purchase is delivered at once
        host.waitFor(() -> "true".equals(server.order(first).get("paid")));
        host.settle();
        // The first order's purchase must be consumed once it has been redelivered.
        assertFalse(store.isOwned("sku_2_99_usd"));
    }

    @Test
    public void undeliveredPurchaseIsDeliveredAtNextInit() throws Exception {
        launchAndLogin();
        serverRefusesReceipts(true);
        pay("3.99");
        String orderNo = server.lastOrderNo();
        host.deliverResult(REQUEST_CODE, Activity.RESULT_OK, store.pay());
        host.awaitMessage("pay_notify_delivery_failed");
        // The undelivered purchase is kept in storage as a single entry until it is delivered.
        assertEquals(1, storedPurchases().length());

        serverRefusesReceipts(false);
        host.launch();   // the game starts again; the purchase waits out its retry delay (30 s after one attempt)
        host.advance(Duration.ofSeconds(31));
        host.waitFor(() -> "true".equals(server.order(orderNo).get("paid")));
        host.settle();
        assertFalse(store.isOwned("sku_3_99_usd"));
        // Delivery after the relaunch empties the stored list.
        assertEquals(0, storedPurchases().length());
    }

    @Test
    public void webPayThroughTheChooserAndThePayPage() throws Exception {
        launchAndLogin();
        server.setWebPay(true);
        pay("4.99");
        // With web pay on, pay opens the chooser, and the float ball is hidden while the chooser
        // shows.
        assertNotNull(host.find("rs_ppd_google_payment_ly"));
        assertFalse("float ball hidden", floatVisible());
        host.tap("rs_ppd_other_payment_ly");
        WebView page = host.find("rs_ppid_webview");
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/web/pay.html?"));
        String orderNo = server.lastOrderNo();
        server.markPaid(orderNo);
        // This calls the page's payUtils bridge the way the web page would. The order was marked
        // paid first, so the later check finds it paid.
        Object bridge = shadowOf(page).getJavascriptInterface("payUtils");
        bridge.getClass().getMethod("paySuccess").invoke(bridge);
        assertEquals("pay_success|null", host.awaitMessage("pay_"));
        assertTrue("float ball back", floatVisible());

        assertTrue(orders().containsKey(orderNo));
        // After 11 seconds the order is checked against the server and, being paid, leaves
        // orderBills.
        host.advance(Duration.ofSeconds(11));
        host.waitFor(() -> !orders().containsKey(orderNo));   // checked, found paid, dropped

        UnityPlayer.MESSAGES.clear();
        pay("4.99");
        host.tap("rs_ppd_other_payment_ly");
        // Closing the pay page must report pay_cancel and bring the float ball back.
        host.tap("rs_ppid_close_btn");
        assertEquals("pay_cancel|null", host.awaitMessage("pay_"));
        assertTrue(floatVisible());
    }

    private static boolean floatVisible() throws Exception {
        Field field = FloatManager.class.getDeclaredField("visible");
        field.setAccessible(true);
        return field.getBoolean(FloatManager.getInstance());
    }

    @SuppressWarnings("unchecked")
    static Map<String, ?> orders() {
        try {
            Field field = PayAnalyzeManager.class.getDeclaredField("orderBills");
            field.setAccessible(true);
            Map<String, ?> map = (Map<String, ?>) field.get(PayAnalyzeManager.getInstance());
            // The map is copied while its own lock is held, giving a snapshot that later changes
            // cannot affect. A missing field fails the test as an AssertionError.
            synchronized (map) {
                return new HashMap<>(map);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
