package com.wd.abroad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.wd.base.WDUtils;
import com.wd.testing.TestEnv;
import com.zenrovik.ads.internal.core.PlayerActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RewardedFlowTest {
    @Test
    public void loadsPlaysAndRewards() {
        TestEnv.launch();
        WDUtils.cpp_actionvoid(1001, "");
        TestEnv.idleUntil("rewarded ready", () -> "Y".equals(WDUtils.cpp_action_retstring(105, null)));
        WDUtils.cpp_actionvoid(103, "");
        TestEnv.idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        Activity player = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        System.out.println(TestEnv.heard());
        System.out.println(TestEnv.requests(""));
    }
}
