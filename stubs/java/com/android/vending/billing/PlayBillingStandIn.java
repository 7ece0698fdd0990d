/*
 * Stand-in for the Google Play Store's in-app billing service, in-process. Bound through the
 * billing service intent (the example host hands it to Robolectric's bindService:
 * shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(PlayBillingStandIn.bindIntent(), cn, standIn)).
 * It keeps owned purchases, opens a purchase "screen" per buy request and answers unpaid: nothing
 * is bought until a test's own call to pay() completes the open purchase with purchase data,
 * signature (SHA1withRSA, key from publicKey()) and token. It consumes what it sold.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayBillingStandIn extends IInAppBillingService.Stub {

    private static KeyPair keyPair;

    private final Context context;
    private boolean billingSupported = true;
    /** Owned, not yet consumed purchases: token -> {purchase data, signature}. */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private final ArrayList<String> consumedTokens = new ArrayList<>();
    /** The open purchase screen: sku, developer payload, package. */
    private String[] openPurchase;
    private int orderCounter;

    public PlayBillingStandIn(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The intent BillingHelper binds with. */
    public static Intent bindIntent() {
        return new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
    }

    /** The key whose private half signs purchase data (for the server's receipt check). */
    public static synchronized PublicKey publicKey() {
        return keys().getPublic();
    }

    private static synchronized KeyPair keys() {
        if (keyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                keyPair = generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return keyPair;
    }

    public synchronized void setBillingSupported(boolean supported) {
        billingSupported = supported;
    }

    public synchronized boolean isOwned(String sku) {
        for (String[] p : owned.values()) {
            if (sku.equals(p[2])) {
                return true;
            }
        }
        return false;
    }

    public synchronized ArrayList<String> consumedTokens() {
        return new ArrayList<>(consumedTokens);
    }

    /**
     * The test's own call: the person pays on the open purchase screen. The item becomes owned and
     * the returned intent is what the screen hands back (RESPONSE_CODE 0, INAPP_PURCHASE_DATA,
     * INAPP_DATA_SIGNATURE), to be delivered with RESULT_OK.
     */
    public synchronized Intent pay() {
        if (openPurchase == null) {
            throw new IllegalStateException("no purchase screen is open");
        }
        String token = UUID.randomUUID().toString();
        String data;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", String.format("GPA.0000-%04d", ++orderCounter));
            json.put("packageName", openPurchase[2]);
            json.put("productId", openPurchase[0]);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("developerPayload", openPurchase[1]);
            json.put("purchaseToken", token);
            data = json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String signature = sign(data);
        owned.put(token, new String[]{data, signature, openPurchase[0]});
        openPurchase = null;
        Intent result = new Intent();
        result.putExtra("RESPONSE_CODE", 0);
        result.putExtra("INAPP_PURCHASE_DATA", data);
        result.putExtra("INAPP_DATA_SIGNATURE", signature);
        return result;
    }

    private static String sign(String data) {
        try {
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(keys().getPrivate());
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signer.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        // apiVersion is ignored, and every type other than inapp gives 3, subs included. The Play
        // service answers an error for API versions it does not support and accepts subs on
        // devices that have subscriptions.
        return billingSupported && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        Bundle bundle = new Bundle();
        if (!billingSupported) {
            bundle.putInt("RESPONSE_CODE", 3);
            return bundle;
        }
        if (isOwned(sku)) {
            bundle.putInt("RESPONSE_CODE", 7);
            return bundle;
        }
        openPurchase = new String[]{sku, developerPayload, packageName};
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("sku", sku).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] p : owned.values()) {
            data.add(p[0]);
            signatures.add(p[1]);
            skus.add(p[2]);
        }
        bundle.putInt("RESPONSE_CODE", billingSupported ? 0 : 3);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        if (owned.remove(purchaseToken) == null) {
            return 8;
        }
        consumedTokens.add(purchaseToken);
        return 0;
    }
}
