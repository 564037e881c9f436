/*
 * Drives an interstitial through the public API against the local backend, which serves two ads
 * with ecpms 8 and 15. A bid floor above both returns no ad and reports the best one's loss; a
 * floor below keeps it and reports its win when it is shown. The started intent is then built into
 * a PlayerActivity, where the play time, an Install tap and a Close tap must produce, in order,
 * the four interstitial events. The test also checks the impression and jump requests, and that a
 * rewarded listener hears nothing.
 */
package com.zenrovik.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.wd.testing.TestEnv;
import com.zenrovik.ads.internal.core.PlayerActivity;
import com.zenrovik.ads.loader.CampaignWrapper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The interstitial library API, and its ad screen's events reaching the interstitial listener. */
@RunWith(RobolectricTestRunner.class)
public class WudiInterstitiallyTest {
    @Test
    public void loadsBidsShowsAndReportsEvents() {
        Application app = TestEnv.device();
        AtomicInteger loaded = new AtomicInteger();
        List<String> events = new ArrayList<>();
        WudiInterstitially.addInterstitialListener(new WudiInterstitialListener() {
            public void onInterstitialLoadSuccess() { loaded.incrementAndGet(); }
            public void onInterstitialStarted() { events.add("started"); }
            public void onInterstitialCompleted() { events.add("completed"); }
            public void onInterstitialClicked() { events.add("clicked"); }
            public void onInterstitialClosed() { events.add("closed"); }
        });
        // A rewarded listener must hear none of an interstitial's screen events.
        List<String> rewarded = new ArrayList<>();
        WudiRewardedVideos.addRewardedVideoListener(new WudiRewardedVideoListener() {
            public void onRewardedVideoLoadSuccess() {}
            public void onRewardedVideoStarted() { rewarded.add("started"); }
            public void onRewardedVideoClicked() { rewarded.add("clicked"); }
            public void onRewardedVideoCompleted() { rewarded.add("completed"); }
            public void onRewardedVideoClosed() { rewarded.add("closed"); }
        });
        // A null callback is accepted; readiness is polled through isSdkInitialized instead.
        WudiAd.init(app, "key", "secret", null);
        TestEnv.idleUntil("init", WudiAd::isSdkInitialized);
        WudiInterstitially.loadInterstitial();
        // The listener counts one load success per cached ad, so waiting for 2 means both ads are
        // ready before any bid is made.
        TestEnv.idleUntil("both interstitials cached", () -> loaded.get() == 2);
        assertFalse(TestEnv.requests("GET /api/interstitial/list?").isEmpty());
        assertTrue(WudiInterstitially.hasInterstitial());

        // Above every ecpm (8, 15): no ad, and the best one (ad 202, ecpm 15) is reported as a lost bid.
        assertFalse(WudiInterstitially.hasInterstitial(16));
        TestEnv.idleUntil("lost bid", () -> !TestEnv.requests("POST /api/interstitial/report/bid").isEmpty());
        // The request carries the floor as a double (16.0) beside the ad's integer ecpm, and
        // winner=0 marks the loss. Requests come back in log order, so index 0 is this loss.
        assertTrue(TestEnv.requests("/report/bid").get(0).contains("ad_id=202&ecpm=15&bid_ecpm=16.0&winner=0&"));
        // Below one: that ad is kept, and its win is reported when shown.
        assertTrue(WudiInterstitially.hasInterstitial(10));
        WudiInterstitially.showInterstitial();
        // The win is the second bid report, so waiting for two lines ensures it has been sent
        // before it is read at index 1.
        TestEnv.idleUntil("won bid", () -> TestEnv.requests("/report/bid").size() == 2);
        assertTrue(TestEnv.requests("/report/bid").get(1).contains("ad_id=202&ecpm=15&bid_ecpm=10.0&winner=1&"));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        // The campaign passed to the ad screen must be the bid winner's, with sub task 2002.
        assertEquals("2002", ((CampaignWrapper) started.getParcelableExtra("campaign")).campaign.getSubTaskId());
        Activity player = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
        TestEnv.idleUntil("impression", () -> !TestEnv.requests("POST /api/interstitial/report/impression").isEmpty());
        assertTrue(TestEnv.requests("/interstitial/report/impression").get(0).contains("sub_task_id=2002&"));
        // Advancing the main looper five seconds lets the play time pass with no video-end
        // callback, yet started and completed must both have fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("started", "completed"), events);
        View root = player.getWindow().getDecorView();
        assertNotNull(TestEnv.find(root, "Racer X"));
        TestEnv.find(root, "Install").performClick();
        // TestEnv.device registered a store activity for market: links, so the Install tap is
        // expected to start a VIEW intent for the ad's store page.
        assertEquals("market://details?id=com.example.racerx", shadowOf(app).getNextStartedActivity().getDataString());
        TestEnv.idleUntil("click report", () -> !TestEnv.requests("GET /api/interstitial/jump?").isEmpty());
        TestEnv.find(root, "Close").performClick();
        assertEquals(Arrays.asList("started", "completed", "clicked", "closed"), events);
        // Interstitial screen events must not leak into rewarded listeners, even though one is
        // registered.
        assertEquals(new ArrayList<String>(), rewarded);
    }
}
