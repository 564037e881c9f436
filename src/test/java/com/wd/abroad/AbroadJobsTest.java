/*
 * Robolectric tests for the bridge's analytics, login and ad-network jobs. Each test launches the
 * activity through TestEnv, sends action codes with WDUtils.cpp_actionvoid and lets the main
 * looper run. It then checks what the Firebase, Facebook and IronSource classes recorded in their
 * static fields, or what TestEnv heard sent back to the game.
 */
package com.wd.abroad;

import static org.junit.Assert.*;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;
import com.wd.base.WDUtils;
import com.wd.testing.TestEnv;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Analytics, Facebook login and the IronSource init, as the game asks. */
@RunWith(RobolectricTestRunner.class)
public class AbroadJobsTest {
    @Test
    public void eventsAndPurchasesReachFirebaseAndFacebook() {
        TestEnv.launch();
        // The static event lists are cleared after the launch, so neither earlier tests nor the
        // launch's own events, such as activateApp, are counted.
        FirebaseAnalytics.events.clear();
        AppEventsLogger.events.clear();
        WDUtils.cpp_actionvoid(108, "level_up");
        WDUtils.cpp_actionvoid(107, "1;0.25");
        // a purchase needs exactly "payWay;amount"
        WDUtils.cpp_actionvoid(107, "0.5");
        // Three fields are as malformed as one, so of the three 107 calls only "1;0.25" becomes a
        // purchase, giving the single ecommerce_purchase asserted below.
        WDUtils.cpp_actionvoid(107, "1;0.5;x");
        TestEnv.idle();

        assertEquals(2, FirebaseAnalytics.events.size());
        assertEquals("level_up", FirebaseAnalytics.events.get(0)[0]);
        assertEquals("ecommerce_purchase", FirebaseAnalytics.events.get(1)[0]);
        Bundle purchase = (Bundle) FirebaseAnalytics.events.get(1)[1];
        assertEquals("USD", purchase.getString("currency"));
        assertEquals(0.25f, purchase.getFloat("value"), 0f);
        // The Facebook logger is expected to see the 108 event with null parameters, then a flush,
        // then the purchase in USD, in exactly that order.
        assertEquals(Arrays.asList("logEvent(level_up, null)", "flush", "logPurchase(0.25, USD, null)"),
                AppEventsLogger.events);
    }

    @Test
    public void facebookLoginAnswersTheGame() throws Exception {
        TestEnv.launch();
        WDUtils.cpp_actionvoid(1002, "");
        // With no test account set, the login ends in a cancel callback, and the wait polls for it
        // instead of sleeping a fixed time.
        TestEnv.idleUntil("cancel", () -> TestEnv.heard().contains("Facebook.OnLoginCancel()"));

        LoginManager.setTestAccount("tok-123", new JSONObject("{\"id\":\"42\",\"name\":\"Ann\"}"));
        try {
            WDUtils.cpp_actionvoid(1002, "");
            // A size of two means the first attempt's cancel plus one more message, which the
            // checks below expect to be the success.
            TestEnv.idleUntil("success", () -> TestEnv.heard().size() == 2);
        } finally {
            // Clearing the account in finally keeps a failed wait from leaving a logged-in account
            // for later tests.
            LoginManager.setTestAccount(null, null);
        }
        List<String> heard = TestEnv.heard();
        String success = heard.get(1);
        assertTrue(success, success.startsWith("Facebook.OnLoginSuccess("));
        // The payload is taken as the text between the prefix and the last character, which must
        // be the closing parenthesis for the JSON to parse.
        JSONObject profile = new JSONObject(success.substring("Facebook.OnLoginSuccess(".length(), success.length() - 1));
        assertEquals("tok-123", profile.getString("token"));
        assertEquals("42", profile.getString("id"));
    }

    @Test
    public void ironSourceDemandOnlyInit() {
        TestEnv.launch();
        WDUtils.cpp_actionvoid(1003, "mopub-unit");
        TestEnv.idle();
        assertEquals("YOUR_IRONSOURCE_APP_KEY", IronSource.initKey);
        assertEquals(Arrays.asList(IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL),
                Arrays.asList(IronSource.initUnits));
        // the mediation configuration initialises MoPub, so units set later load without 120/121
        WDUtils.cpp_actionvoid(115, "rv-14;inter-unit-14");
        // The wait ends only when action 112 answers Y, showing the units from 115 load without
        // any further setup action.
        TestEnv.idleUntil("interstitial loaded", () -> "Y".equals(WDUtils.cpp_action_retstring(112, null)));
    }
}
