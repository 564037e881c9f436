// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger: keeps each app event and
// purchase as one line in `events` and prints it; nothing is sent.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private static void keep(String event) {
        events.add(event);
        System.out.println("AppEventsLogger." + event);
    }

    public static void activateApp(Application application) {
        keep("activateApp");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        keep("logEvent(" + eventName + ", " + parameters + ")");
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        keep("logPurchase(" + purchaseAmount + ", " + currency + ", " + parameters + ")");
    }

    /**
     * Only records the call; the real logger sends its queued events to Facebook.
     */
    public void flush() {
        keep("flush");
    }
}
