// Stand-in for the Facebook SDK's AppEventsLogger: logs each event and purchase it gets and keeps
// it in EVENTS (readable by a host or test).
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

    /** An event (amount and currency null) or a purchase (name "purchase", params null). */
    public static class Event {
        public final String name;
        public final Bundle params;
        public final BigDecimal amount;
        public final Currency currency;

        Event(String name, Bundle params, BigDecimal amount, Currency currency) {
            this.name = name;
            this.params = params;
            this.amount = amount;
            this.currency = currency;
        }
    }

    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());

    private AppEventsLogger() {
    }

    /**
     * The context is ignored and events never leave the device, unlike the Facebook SDK, which
     * uploads them in batches.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i("AppEventsLogger", "event " + eventName + " " + parameters);
        EVENTS.add(new Event(eventName, parameters, null, null));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i("AppEventsLogger", "purchase " + purchaseAmount + " " + currency);
        EVENTS.add(new Event("purchase", null, purchaseAmount, currency));
    }
}
