/*
 * Bids on rewarded videos through the public API against the local backend, which caches two
 * videos with ecpms 5 and 25. A floor above both must return false and send a lost-bid report for
 * ad 102. A floor equal to its ecpm must keep it, so showing it sends the win report and starts
 * PlayerActivity with that campaign. Requests are read back from the backend's log in arrival
 * order, so the first /report/bid line is the loss and the second is the win.
 */
package com.zenrovik.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.wd.testing.TestEnv;
import com.zenrovik.ads.internal.core.PlayerActivity;
import com.zenrovik.ads.loader.CampaignWrapper;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rewarded bidding through the public API: lost bid reported, won bid reported on show, the winner shown. */
@RunWith(RobolectricTestRunner.class)
public class WudiRewardedVideosTest {
    @Test
    public void bidsAreReportedAndTheWinnerIsShown() {
        Application app = TestEnv.device();
        AtomicInteger loaded = new AtomicInteger();
        WudiRewardedVideos.addRewardedVideoListener(new WudiRewardedVideoListener() {
            public void onRewardedVideoLoadSuccess() { loaded.incrementAndGet(); }
            public void onRewardedVideoStarted() {}
            public void onRewardedVideoClicked() {}
            public void onRewardedVideoCompleted() {}
            public void onRewardedVideoClosed() {}
        });
        WudiAd.init(app, "key", "secret", null);
        TestEnv.idleUntil("init", WudiAd::isSdkInitialized);
        WudiRewardedVideos.loadRewardedVideo();
        TestEnv.idleUntil("both videos cached", () -> loaded.get() == 2);
        assertTrue(WudiRewardedVideos.hasRewardedVideo());
        assertFalse(WudiRewardedVideos.hasRewardedVideo(0));

        // Above every ecpm (5, 25): no ad, and the best one (ad 102) is reported as a lost bid.
        assertFalse(WudiRewardedVideos.hasRewardedVideo(26));
        TestEnv.idleUntil("lost bid", () -> !TestEnv.requests("POST /api/reward_video/report/bid").isEmpty());
        assertTrue(TestEnv.requests("/report/bid").get(0).contains("ad_id=102&ecpm=25&bid_ecpm=26.0&winner=0&"));
        // Meeting one: that ad is shown and its win reported.
        assertTrue(WudiRewardedVideos.hasRewardedVideo(25));
        WudiRewardedVideos.showRewardedVideo();
        TestEnv.idleUntil("won bid", () -> TestEnv.requests("/report/bid").size() == 2);
        // The floor appears as 25.0 in the request even though it equals the integer ecpm 25.
        assertTrue(TestEnv.requests("/report/bid").get(1).contains("ad_id=102&ecpm=25&bid_ecpm=25.0&winner=1&"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        // Sub task 1002 identifies ad 102's campaign, which confirms the shown ad is the bid
        // winner.
        assertEquals("1002", ((CampaignWrapper) started.getParcelableExtra("campaign")).campaign.getSubTaskId());
    }
}
