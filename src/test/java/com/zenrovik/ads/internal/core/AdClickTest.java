/*
 * Shows both cached rewarded campaigns, then builds a PlayerActivity for each, lets its play time
 * pass and taps Install on the end card. The campaign with is_redirect "1" (Puzzle Town) must open
 * WebViewActivity on a signed app_store/jump URL of the local backend; that page's client must
 * send market: links to the store and then finish. The other campaign (Coin Rush) must open its
 * market URL directly and report the click with a GET to the jump path. Both taps count as clicks,
 * but the backend logs only one jump request, because the redirect URL is only handed to a
 * Robolectric WebView, which records it without fetching it.
 */
package com.zenrovik.ads.internal.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.wd.testing.TestEnv;
import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.WudiRewardedVideoListener;
import com.zenrovik.ads.WudiRewardedVideos;
import com.zenrovik.ads.loader.CampaignWrapper;
import com.zenrovik.ads.model.Campaign;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

/** The end card's button opens the signed landing page (is_redirect 1) or the store (0). */
@RunWith(RobolectricTestRunner.class)
public class AdClickTest {
    @Test
    public void endCardButtonOpensLandingPageOrStore() {
        Application app = TestEnv.device();
        ShadowApplication shadowApp = shadowOf(app);
        AtomicInteger loaded = new AtomicInteger(), clicked = new AtomicInteger();
        WudiRewardedVideos.addRewardedVideoListener(new WudiRewardedVideoListener() {
            public void onRewardedVideoLoadSuccess() { loaded.incrementAndGet(); }
            public void onRewardedVideoStarted() {}
            public void onRewardedVideoClicked() { clicked.incrementAndGet(); }
            public void onRewardedVideoCompleted() {}
            public void onRewardedVideoClosed() {}
        });
        WudiAd.init(app, "key", "secret", null);
        TestEnv.idleUntil("init", WudiAd::isSdkInitialized);
        WudiRewardedVideos.loadRewardedVideo();
        TestEnv.idleUntil("both videos cached", () -> loaded.get() == 2);

        // Both campaigns are shown (one is picked at random each time), then each end card is tapped.
        Intent[] screens = new Intent[2];
        // Both intents are collected before any screen is built, so the loop below covers each
        // campaign whatever order the shows picked them in.
        for (int i = 0; i < 2; i++) {
            assertTrue(WudiRewardedVideos.hasRewardedVideo());
            WudiRewardedVideos.showRewardedVideo();
            TestEnv.idle();
            screens[i] = shadowApp.getNextStartedActivity();
        }
        for (Intent screen : screens) {
            Campaign campaign = ((CampaignWrapper) screen.getParcelableExtra("campaign")).campaign;
            Activity player = Robolectric.buildActivity(PlayerActivity.class, screen).setup().get();
            // The end card with its Install button appears only once the campaign's play time has
            // elapsed on the main looper clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(campaign.getPlayTime()));
            View root = player.getWindow().getDecorView();
            // The title shown on the end card tells which of the two campaigns this screen is
            // playing.
            assertNotNull(TestEnv.find(root, "1".equals(campaign.getIsRedirect()) ? "Puzzle Town" : "Coin Rush"));
            TestEnv.find(root, "Install").performClick();
            Intent opened = shadowApp.getNextStartedActivity();
            if ("1".equals(campaign.getIsRedirect())) {
                assertEquals("1002", campaign.getSubTaskId());
                assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
                String url = opened.getDataString();
                assertTrue(url, url.startsWith(TestEnv.backend().url() + "api/app_store/jump?"));
                // The landing URL must carry the sub task, the access key and a sign parameter.
                assertTrue(url, url.contains("sub_task_id=1002") && url.contains("AccessKey=key") && url.contains("&sign="));
                // The landing page shows that url; a market:// link it reaches opens the store and ends it.
                Activity page = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
                // The page's WebView is expected to be the first child of the activity's content
                // view.
                WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
                assertEquals(url, shadowOf(web).getLastLoadedUrl());
                // True means the client handled the market link itself, by starting the store
                // activity, instead of loading it in the WebView.
                assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=x"));
                assertEquals("market://details?id=x", shadowApp.getNextStartedActivity().getDataString());
                assertTrue(page.isFinishing());
            } else {
                assertEquals(Intent.ACTION_VIEW, opened.getAction());
                assertEquals("market://details?id=" + campaign.getBundleId(), opened.getDataString());
                TestEnv.idleUntil("click report", () -> !TestEnv.requests("GET /api/app_store/jump?").isEmpty());
                assertTrue(TestEnv.requests("GET /api/app_store/jump?").get(0).contains("sub_task_id=1001&"));
            }
        }
        assertEquals(2, clicked.get());
        // Both taps reach the listener as clicks, but only the direct-store case sends a jump
        // request.
        assertEquals(1, TestEnv.requests("/api/app_store/jump?").size());
    }
}
