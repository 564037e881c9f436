package com.wd.abroad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.wd.base.WDUtils;
import com.wd.testing.TestEnv;
import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.internal.core.PlayerActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Action 110 "tips;unit" plays the ads SDK's rewarded video when a campaign's ecpm meets MoPub's
 * revenue x1000, else MoPub; without tips or impression data MoPub comes first, then the ads SDK.
 * The local backend's rewarded campaigns have ecpm 5 and 25.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardBiddingTest {
    @After
    public void resetRevenue() {
        // System properties outlive the test and would otherwise set the next test's MoPub
        // revenue.
        System.clearProperty("mopub.stub.revenue");
    }

    private static void launchWithAdsSdkReady() {
        TestEnv.launch();
        // a load asked for before the SDK is initialized is dropped
        TestEnv.idleUntil("ads SDK initialized", WudiAd::isSdkInitialized);
        // 1001 loads the ads SDK's rewarded video and 105 reads whether it is ready.
        WDUtils.cpp_actionvoid(1001, "");
        TestEnv.idleUntil("ads SDK rewarded ready", () -> "Y".equals(WDUtils.cpp_action_retstring(105, null)));
    }

    private static void loadMoPub(String unit) {
        // ";x" gives the short interstitial id, so only the rewarded unit loads.
        WDUtils.cpp_actionvoid(115, unit + ";x");
        TestEnv.idleUntil("MoPub rewarded ready", () -> "Y".equals(WDUtils.cpp_action_retstring(106, null)));
    }

    /** Plays through void 110 and tells who played: "ads" (the ads SDK's player) or MoPub's unit. */
    private static String play(String param) throws Exception {
        // Earlier starts are dropped so that an old PlayerActivity intent is not taken for this
        // play.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Only callbacks that arrive after this count for this play.
        int before = MoPubAdsTest.callbacks().size();
        WDUtils.cpp_actionvoid(110, param);
        TestEnv.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String mopub = null;
        for (JSONObject c : MoPubAdsTest.callbacks().subList(before, MoPubAdsTest.callbacks().size())) {
            // who 1 with state 100 marks MoPub starting a unit.
            if (c.getInt("who") == 1 && c.getInt("state") == 100) mopub = c.getString("what");
        }
        if (started != null && PlayerActivity.class.getName().equals(started.getComponent().getClassName())) {
            // Exactly one side may play.
            assertNull("both played", mopub);
            return "ads";
        }
        // null when neither side played.
        return mopub;
    }

    @Test
    public void bidsMoPubRevenueTimesThousandElseMoPubFirst() throws Exception {
        launchWithAdsSdkReady();
        // revenue 0.004 bids 4, which the campaigns (ecpm 5, 25) meet
        System.setProperty("mopub.stub.revenue", "0.004");
        loadMoPub("rv-low");
        // 109 reads Y here with both ready, and further down with only the ads SDK ready.
        assertEquals("Y", WDUtils.cpp_action_retstring(109, "a;b"));
        // tips off, or no impression data for the unit named: MoPub first
        assertEquals("rv-low", play("N;rv-low"));
        assertEquals("rv-low", play("Y;rv-unknown"));
        // The bid is 0.004 x 1000 = 4, which the ecpm 5 campaign meets, so the ads SDK plays.
        assertEquals("ads", play("Y;rv-low"));

        // revenue 0.03 bids 30, which no campaign meets
        System.setProperty("mopub.stub.revenue", "0.03");
        loadMoPub("rv-high");
        // The ads SDK played above and has to be ready again before the next bid.
        TestEnv.idleUntil("ads SDK rewarded ready", () -> "Y".equals(WDUtils.cpp_action_retstring(105, null)));
        // The bid is 0.03 x 1000 = 30, above both 5 and 25, so MoPub plays.
        assertEquals("rv-high", play("Y;rv-high"));

        // MoPub not ready: the ads SDK plays, and 109 still says Y
        WDUtils.cpp_actionvoid(115, ";x");
        TestEnv.idle();
        assertEquals("Y", WDUtils.cpp_action_retstring(109, "a;b"));
        assertEquals("ads", play("N;rv-high"));
    }
}
