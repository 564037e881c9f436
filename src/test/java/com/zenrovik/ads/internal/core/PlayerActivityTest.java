/*
 * Plays the two cached rewarded videos, each in its own PlayerActivity, to check the screen's
 * rules. In the first, back is ignored until the video's completion listener fires. After that,
 * the play-time timer adds no second completion, and back finishes the activity with a closed
 * event. In the second, the play time elapses first, so a late completion adds nothing. Its error
 * listener must then return true and send a PlayerError report carrying the what and extra codes.
 */
package com.zenrovik.ads.internal.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.wd.testing.TestEnv;
import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.WudiRewardedVideoListener;
import com.zenrovik.ads.WudiRewardedVideos;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** The ad screen's rules: completion once (video end or play time), back only after it, errors reported. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * Walks the view tree depth first and returns the first VideoView found, or null. It works
     * like TestEnv.find, but matches on type instead of text.
     */
    private static VideoView video(View v) {
        if (v instanceof VideoView) {
            return (VideoView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            VideoView hit = video(((ViewGroup) v).getChildAt(i));
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    @Test
    public void completesOnceClosesAfterTheEndAndReportsErrors() {
        Application app = TestEnv.device();
        AtomicInteger loaded = new AtomicInteger();
        List<String> events = new ArrayList<>();
        WudiRewardedVideos.addRewardedVideoListener(new WudiRewardedVideoListener() {
            public void onRewardedVideoLoadSuccess() { loaded.incrementAndGet(); }
            public void onRewardedVideoStarted() { events.add("started"); }
            public void onRewardedVideoClicked() { events.add("clicked"); }
            public void onRewardedVideoCompleted() { events.add("completed"); }
            public void onRewardedVideoClosed() { events.add("closed"); }
        });
        WudiAd.init(app, "key", "secret", null);
        TestEnv.idleUntil("init", WudiAd::isSdkInitialized);
        WudiRewardedVideos.loadRewardedVideo();
        TestEnv.idleUntil("both videos cached", () -> loaded.get() == 2);
        Intent[] screens = new Intent[2];
        for (int i = 0; i < 2; i++) {
            WudiRewardedVideos.showRewardedVideo();
            TestEnv.idle();
            screens[i] = shadowOf(app).getNextStartedActivity();
        }

        // The video ends first: one completion, the play-time timer adds none; back works only after it.
        PlayerActivity a = Robolectric.buildActivity(PlayerActivity.class, screens[0]).setup().get();
        ShadowVideoView videoA = shadowOf(video(a.getWindow().getDecorView()));
        // The player must be given the path of a file already on disk, not a remote URL.
        assertTrue(new File(videoA.getVideoPath()).isFile());
        a.onBackPressed();
        assertFalse(a.isFinishing());
        // Calling the completion listener directly simulates the video reaching its end.
        videoA.getOnCompletionListener().onCompletion(null);
        // Ten seconds is past the play time, so the timer has had its chance to fire; the event
        // list below proves it added no second completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Arrays.asList("started", "completed", "closed"), events);

        // The play time passes first: a late video end adds no second completion; a video error is reported.
        events.clear();
        PlayerActivity b = Robolectric.buildActivity(PlayerActivity.class, screens[1]).setup().get();
        ShadowVideoView videoB = shadowOf(video(b.getWindow().getDecorView()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        videoB.getOnCompletionListener().onCompletion(null);
        assertEquals(Arrays.asList("started", "completed"), events);
        // Returning true marks the error as handled. The report's msg1 is "what=1 extra=-1004",
        // URL-encoded with %3D for "=" and %20 for the space.
        assertTrue(videoB.getOnErrorListener().onError(null, 1, -1004));
        TestEnv.idleUntil("error report", () -> !TestEnv.requests("&event=PlayerError&msg1=what%3D1%20extra%3D-1004&").isEmpty());
    }
}
