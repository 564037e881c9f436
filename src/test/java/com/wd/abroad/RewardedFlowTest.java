/*
 * Follows an ads SDK rewarded video from load to close. The test waits for WudiAd to initialize,
 * loads with action 1001 and plays with 103. It then builds PlayerActivity from the started intent
 * and checks both the impression report among the requests TestEnv recorded and the state
 * callbacks the game hears. state() builds the exact callback text for who 2 with an empty what.
 */
package com.wd.abroad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.wd.base.WDUtils;
import com.wd.testing.TestEnv;
import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.internal.core.PlayerActivity;
import com.zenrovik.ads.loader.CampaignWrapper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game loads (1001), asks (105) and plays (103) an ads SDK rewarded video. */
@RunWith(RobolectricTestRunner.class)
public class RewardedFlowTest {
    private static String state(int s) {
        return "WDLibrary.android_callback({\"who\":2,\"what\":\"\",\"state\":" + s + "})";
    }

    @Test
    public void loadsPlaysAndRewards() {
        TestEnv.launch();
        assertEquals("N", WDUtils.cpp_action_retstring(105, null));
        // The SDK drops a load asked for before it is up (id fetched, device registered).
        TestEnv.idleUntil("ads SDK up", WudiAd::isSdkInitialized);
        WDUtils.cpp_actionvoid(1001, "");
        TestEnv.idleUntil("rewarded ready", () -> "Y".equals(WDUtils.cpp_action_retstring(105, null)));
        // At least one rewarded list request must have been recorded, showing the load went to the
        // backend.
        assertFalse(TestEnv.requests("GET /api/reward_video/list?").isEmpty());
        WDUtils.cpp_actionvoid(103, "");
        TestEnv.idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        // The campaign travels as a CampaignWrapper parcelable under the "campaign" extra, and its
        // sub task id is kept to match against the impression report.
        String subTask = ((CampaignWrapper) started.getParcelableExtra("campaign")).campaign.getSubTaskId();

        // setup() takes the player through create, start and resume, as a real launch would.
        Activity player = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
        TestEnv.idleUntil("impression report", () -> !TestEnv.requests("POST /api/reward_video/report/impression").isEmpty());
        // The trailing & shows the sub task id is a whole form field, not the prefix of a longer
        // id.
        assertTrue(TestEnv.requests("POST /api/reward_video/report/impression").get(0).contains("sub_task_id=" + subTask + "&"));
        assertEquals(Arrays.asList(state(100)), TestEnv.heard());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Four more seconds add nothing, and the fifth brings 101, so 101 is due between those two
        // marks after these idles.
        assertEquals(Arrays.asList(state(100)), TestEnv.heard());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(state(100), state(101)), TestEnv.heard());
        // The close control is found by its "Close" text, and clicking it must send 102 and finish
        // the player.
        TestEnv.find(player.getWindow().getDecorView(), "Close").performClick();
        assertEquals(Arrays.asList(state(100), state(101), state(102)), TestEnv.heard());
        assertTrue(player.isFinishing());
    }
}
