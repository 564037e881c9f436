/*
 * Checks that MoPubUtils returns impression JSON for loaded MoPub ads and null otherwise. There
 * are three lookups: a rewarded video by unit id, an interstitial by its object, and an
 * interstitial by unit id. The last works only after injectMoPubControllerFactory succeeds. Each
 * test starts the MoPub SDK through startMoPub, and loaded ads are awaited through
 * TestEnv.idleUntil. assertImpression checks the unit id and the revenue set by the system
 * property.
 */
package com.zenrovik.ads.mopub;

import static org.junit.Assert.*;

import android.app.Activity;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.wd.testing.TestEnv;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoPubUtilsTest {

    @Test
    public void loadedAdsGiveTheirImpressionJson() throws Exception {
        // Every impression checked in assertImpression must report this value as
        // publisher_revenue.
        System.setProperty("mopub.stub.revenue", "0.25");
        Activity activity = startMoPub();

        MoPubRewardedVideos.loadRewardedVideo("rv-unit");
        TestEnv.idleUntil("rewarded loaded", () -> MoPubRewardedVideos.hasRewardedVideo("rv-unit"));
        assertImpression("rv-unit", MoPubUtils.getRewardedVideoImpressionData("rv-unit"));

        MoPubInterstitial interstitial = loaded(activity, "int-unit");
        assertImpression("int-unit", MoPubUtils.getInterstitialImpressionDataByObject(interstitial));

        // The factory is installed before the next interstitial is created, and lookup by unit id
        // is tested only on that one.
        assertTrue(MoPubUtils.injectMoPubControllerFactory());
        MoPubInterstitial tracked = loaded(activity, "int-unit-2"); // held: the library keeps its controller weakly
        assertImpression("int-unit-2", MoPubUtils.getInterstitialImpressionDataByMoPubUnitId("int-unit-2"));
        tracked.destroy();
    }

    /** Missing, unknown, unloaded or wrong-typed ads give null rather than throwing. */
    @Test
    public void missingOrUnloadedAdsGiveNull() {
        Activity activity = startMoPub();
        assertNull(MoPubUtils.getRewardedVideoImpressionData(null));
        assertNull(MoPubUtils.getRewardedVideoImpressionData(""));
        assertNull(MoPubUtils.getRewardedVideoImpressionData("never-loaded"));

        assertNull(MoPubUtils.getInterstitialImpressionDataByObject(null));
        assertNull(MoPubUtils.getInterstitialImpressionDataByObject("not an ad"));
        // Installed before this interstitial is created, yet both lookups still give null because
        // it was never loaded.
        assertTrue(MoPubUtils.injectMoPubControllerFactory());
        MoPubInterstitial unloaded = new MoPubInterstitial(activity, "int-unloaded");
        assertNull(MoPubUtils.getInterstitialImpressionDataByMoPubUnitId("int-unloaded"));
        assertNull(MoPubUtils.getInterstitialImpressionDataByObject(unloaded));

        assertNull(MoPubUtils.getInterstitialImpressionDataByMoPubUnitId("unknown-unit"));
        assertNull(MoPubUtils.getInterstitialImpressionDataByMoPubUnitId(null));
    }

    private static Activity startMoPub() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] done = new boolean[1];
        // The SDK is started with rv-unit as its configuration unit, and the test waits for the
        // init callback before any ad call.
        MoPub.initializeSdk(activity, new SdkConfiguration.Builder("rv-unit").build(), () -> done[0] = true);
        TestEnv.idleUntil("MoPub init", () -> done[0]);
        return activity;
    }

    private static MoPubInterstitial loaded(Activity activity, String unit) {
        MoPubInterstitial interstitial = new MoPubInterstitial(activity, unit);
        interstitial.load();
        // Waits until isReady, so impression data is read only from a loaded ad.
        TestEnv.idleUntil(unit + " loaded", interstitial::isReady);
        return interstitial;
    }

    private static void assertImpression(String unit, String json) throws Exception {
        assertNotNull(unit + " impression", json);
        JSONObject data = new JSONObject(json);
        assertEquals(unit, data.getString("adunit_id"));
        // A 1e-9 tolerance, since the revenue comes back as a parsed double.
        assertEquals(0.25, data.getDouble("publisher_revenue"), 1e-9);
    }
}
