/*
 * Runs WudiAd.init once, in a JVM where nothing else has started the SDK. Load calls made before
 * init must be dropped, and init with an empty or null key or secret must leave the SDK unstarted.
 * A valid init must run its callback once, on the main looper, and register the device with the
 * advertising id, with no list request sent until a load is asked for. A rewarded listener added
 * before init must receive the load success that follows.
 */
package com.zenrovik.ads;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Looper;

import com.wd.testing.TestEnv;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** WudiAd.init, in a JVM where nothing else has started the SDK. */
@RunWith(RobolectricTestRunner.class)
public class WudiAdInitTest {
    @Test
    public void refusesEmptyKeysThenInitsRegistersAndSyncsListeners() {
        Application app = TestEnv.device();
        List<Boolean> onMain = new ArrayList<>();
        AtomicInteger loaded = new AtomicInteger();
        // Before init: nothing to load or show, and no request goes out.
        WudiRewardedVideos.loadRewardedVideo();
        WudiInterstitially.loadInterstitial();
        assertFalse(WudiRewardedVideos.hasRewardedVideo() || WudiInterstitially.hasInterstitial(1));

        WudiAd.init(app, "", "secret", () -> onMain.add(true));
        WudiAd.init(app, "key", "", () -> onMain.add(true));
        WudiAd.init(app, "key", null, () -> onMain.add(true));
        // None of the three refused calls may set the initializing flag or keep the context.
        assertFalse(WudiAd.sdkInitializing.get());
        assertNull(WudiAd.getContext());

        // Added before init: queued, then handed to the core once it is up.
        WudiRewardedVideos.addRewardedVideoListener(new WudiRewardedVideoListener() {
            public void onRewardedVideoLoadSuccess() { loaded.incrementAndGet(); }
            public void onRewardedVideoStarted() {}
            public void onRewardedVideoClicked() {}
            public void onRewardedVideoCompleted() {}
            public void onRewardedVideoClosed() {}
        });
        // The callback records whether it ran on the main looper. onMain therefore ends as exactly
        // [true] only if this callback ran once, on that looper, and no refused init's callback
        // ran.
        WudiAd.init(app, "key", "secret", () -> onMain.add(Looper.myLooper() == Looper.getMainLooper()));
        TestEnv.idleUntil("initialized", () -> !onMain.isEmpty());
        assertTrue(WudiAd.isSdkInitialized());
        TestEnv.idleUntil("device registered", () -> !TestEnv.requests("POST /api/device/register").isEmpty());
        // The trailing "&" makes the match exact, so a longer id that merely starts with the test
        // GAID would not pass.
        assertTrue(TestEnv.requests("POST /api/device/register").get(0).contains("idfa=" + TestEnv.GAID + "&"));
        assertTrue(TestEnv.requests("/list?").isEmpty());

        WudiRewardedVideos.loadRewardedVideo();
        TestEnv.idleUntil("load success", () -> loaded.get() > 0);
        // One more idle lets any late, duplicate init callback land before the single-entry check.
        TestEnv.idle();
        assertEquals(List.of(true), onMain);
    }
}
