// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): keeps each
// logged event in `events` ({name, Bundle}) and prints it; nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {
    public static final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static final class Param {
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";
    }

    public static final class Event {
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Nothing is uploaded; the real instance queues events for Firebase.
     */
    public void logEvent(String name, Bundle params) {
        events.add(new Object[]{name, params});
        System.out.println("FirebaseAnalytics.logEvent(" + name + ", " + params + ")");
    }
}
