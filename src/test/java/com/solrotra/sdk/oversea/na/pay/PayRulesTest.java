/*
 * Drives payments through a launched, signed-in game and checks the results. One part checks the
 * pay_ message the game gets for each store answer. Another checks how the retry counter of an
 * undelivered purchase grows as the host clock moves. The rest check which orders the order check
 * drops and that orders survive a reload. Every test calls launchAndLogin first, so that store is
 * bound. Between steps, UnityPlayer.MESSAGES is cleared so the next awaitMessage("pay_") only sees
 * the answer to the payment just made.
 */
package com.solrotra.sdk.oversea.na.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.solrotra.sdk.oversea.na.module.pay.analyze.PayAnalyzeManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/** The rules the pay jobs rest on: store answers, retries of undelivered purchases, the order check. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest extends PayTestBase {

    @Test
    public void storeAnswersMapToPayCodes() {
        launchAndLogin();
        pay("0.99");
        host.deliverResult(REQUEST_CODE, Activity.RESULT_CANCELED, null);   // response 1
        assertEquals("pay_cancel|null", host.awaitMessage("pay_"));

        // Clearing here keeps the earlier pay_cancel from answering the next awaitMessage.
        UnityPlayer.MESSAGES.clear();
        pay("0.99");
        // The activity result is OK, yet RESPONSE_CODE 6 still gives pay_fail: the response code
        // in the data decides, not the result code.
        host.deliverResult(REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6));
        assertEquals("pay_fail|null", host.awaitMessage("pay_"));

        UnityPlayer.MESSAGES.clear();
        pay("0.99");
        host.deliverResult(REQUEST_CODE, Activity.RESULT_OK, null);   // closed without paying
        assertEquals("pay_fail|null", host.awaitMessage("pay_"));

        UnityPlayer.MESSAGES.clear();
        // The purchase data has no developerPayload, and the expected answer is delivery failed
        // rather than success or fail.
        pay("0.99");   // a purchase that comes back without developer payload
        host.deliverResult(REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"GPA.1\",\"productId\":\"sku_0_99_usd\",\"purchaseToken\":\"t1\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "sig"));
        assertEquals("pay_notify_delivery_failed|null", host.awaitMessage("pay_"));

        UnityPlayer.MESSAGES.clear();
        // With billing off, the billing service answers 3 to getBuyIntent, so no purchase screen
        // opens. No deliverResult is needed, and nothing becomes owned.
        store.setBillingSupported(false);
        pay("0.99");
        assertEquals("pay_fail|null", host.awaitMessage("pay_"));
        assertFalse(store.isOwned("sku_0_99_usd"));
    }

    @Test
    public void undeliveredPurchaseIsRetriedWithGrowingDelayThenDropped() throws Exception {
        launchAndLogin();
        // Every receipt check now fails, so each delivery attempt fails and the purchase stays in
        // the stored list.
        serverRefusesReceipts(true);
        pay("1.99");
        // store.pay() completes the open purchase with signed data, and the item is owned from
        // this point.
        host.deliverResult(REQUEST_CODE, Activity.RESULT_OK, store.pay());
        host.awaitMessage("pay_notify_delivery_failed");
        // The first delivery, made straight after the purchase, counts as attempt 1.
        assertEquals(1, attempts());
        // Worked timing: there is no retry at 29 s, but attempt 2 comes by 31 s, so the first
        // retry falls about 30 s after the failure.
        host.advance(Duration.ofSeconds(29));
        assertEquals(1, attempts());
        host.advance(Duration.ofSeconds(2));
        host.waitFor(() -> attempts() == 2);
        // At 86 s in total the count is still 2, so the second delay is longer than 55 s, meaning
        // the delay grows.
        host.advance(Duration.ofSeconds(55));
        assertEquals(2, attempts());
        // Hour steps, at most 30, until the stored list is empty. attempts() gives 0 then, which
        // ends the loop.
        for (int i = 0; i < 30 && attempts() > 0; i++) {
            host.advance(Duration.ofHours(1));
        }
        assertEquals("given up after 20 attempts", 0, attempts());
        // Dropping the stored record does not consume the purchase: the billing service still owns
        // the SKU.
        assertTrue(store.isOwned("sku_1_99_usd"));
    }

    @Test
    public void orderCheckDropsPaidOrdersAndUnpaidOnesAfterSixChecks() throws Exception {
        launchAndLogin();
        // Lets the checks already started by init and login run first, so that they do not count
        // toward the passes below.
        host.advance(Duration.ofSeconds(11));   // the checks that init and login started
        server.setWebPay(true);
        pay("5.99");
        // Choosing the other payment and closing its page leaves a web order whose number the
        // server handed out.
        host.tap("rs_ppd_other_payment_ly");
        host.tap("rs_ppid_close_btn");
        String paid = server.lastOrderNo();
        server.markPaid(paid);
        // An order the server does not know, so it is never found paid.
        PayAnalyzeManager.getInstance().addOrder("NO-SUCH-ORDER");
        // Each pass schedules one check and runs it. The paid order must be gone after pass 1, and
        // the unknown one must stay through pass 5 and be gone at pass 6 (pass < 6 is false only
        // then).
        for (int pass = 1; pass <= 6; pass++) {
            PayAnalyzeManager.getInstance().scheduleOrderCheck();
            host.advance(Duration.ofSeconds(11));
            host.settle();
            assertFalse(PayJobsTest.orders().containsKey(paid));
            assertEquals(pass < 6, PayJobsTest.orders().containsKey("NO-SUCH-ORDER"));
        }
    }

    @Test
    public void ordersAreKeptAcrossRestarts() throws Exception {
        // With external storage removed, the order can only come back from preferences when it is
        // reloaded.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);   // preferences only
        launchAndLogin();
        PayAnalyzeManager.getInstance().addOrder("KEEP-1");
        // Lets the save of KEEP-1 finish before the manager is thrown away.
        host.settle();
        // Nulling the static instance makes the next getInstance build a new manager with nothing
        // in memory, as after a restart.
        Field instance = PayAnalyzeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PayAnalyzeManager.getInstance().loadOrdersAsync();
        // The load is asynchronous, so the test waits for the order instead of asserting at once.
        host.waitFor(() -> PayJobsTest.orders().containsKey("KEEP-1"));
    }

    /** Delivery attempts recorded for the one stored purchase, 0 once it is gone. */
    private int attempts() {
        try {
            // Reads retryCount of the first entry only, since the tests keep at most one
            // undelivered purchase.
            return storedPurchases().length() == 0 ? 0 : storedPurchases().getJSONObject(0).getInt("retryCount");
        } catch (Exception e) {
            // Checked JSON errors become assertion failures, so that lambdas passed to waitFor can
            // call this method.
            throw new AssertionError(e);
        }
    }
}
