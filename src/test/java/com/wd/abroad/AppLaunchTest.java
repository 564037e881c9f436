/*
 * Checks what launching MainActivity sets up: the Unity player as the first content view, the
 * bridge and helper singletons, Facebook's activateApp and the banner layout. It also checks that
 * a second activity finishes itself and that destroying the activity clears a loaded interstitial.
 * Each test starts from TestEnv.launch(), whose controller drives the lifecycle.
 */
package com.wd.abroad;

import static org.junit.Assert.*;

import android.view.ViewGroup;

import com.facebook.appevents.AppEventsLogger;
import com.midatix.plinko.coin.MainActivity;
import com.mopub.mobileads.MoPubView;
import com.unity3d.player.UnityPlayer;
import com.wd.base.WDUtils;
import com.wd.testing.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The launch shows Unity, sets up the helpers, drives the MoPub helper, and stays single. */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {
    @Test
    public void launchShowsUnityAndSetsUpTheHelpers() {
        ActivityController<MainActivity> first = TestEnv.launch();
        MainActivity activity = first.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue(WDUtils.getInstance() instanceof WDUtilsAbroad);
        assertNotNull(WDAdsUtils.getInstance());
        assertNotNull(FireBaseUtils.getInstance());
        assertNotNull(FaceBookUtils.getInstance());
        assertTrue(AppEventsLogger.events.contains("activateApp"));
        // The launch must make the MoPub video unit "rv-unit-1" readable through
        // WDUtils.getMetaData.
        assertEquals("rv-unit-1", WDUtils.getMetaData("MOPUB_VIDEO_ID"));

        // the banner (118) inflates R.layout.layout over Unity and finds its MoPubView
        WDUtils.cpp_actionvoid(118, "banner-launch");
        TestEnv.idle();
        assertTrue(activity.findViewById(R.id.adview) instanceof MoPubView);

        // a second MainActivity while this one lives finishes itself and takes nothing over
        WDUtils utils = WDUtils.getInstance();
        // create() alone is enough: finishing is already requested when it returns, and the
        // asserts after it check that the singleton and the current activity still belong to the
        // first launch.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(second.isFinishing());
        assertSame(utils, WDUtils.getInstance());
        assertSame(activity, UnityPlayer.currentActivity);
    }

    @Test
    public void destroyReachesTheMoPubHelper() {
        ActivityController<MainActivity> controller = TestEnv.launch();
        WDUtils.cpp_actionvoid(120, "");
        WDUtils.cpp_actionvoid(115, "rv-life;inter-life-unit");
        // The interstitial is loaded first, so the N after destroy shows the destroy reached the
        // helper and is not just a load that never happened.
        TestEnv.idleUntil("interstitial loaded", () -> "Y".equals(WDUtils.cpp_action_retstring(112, null)));
        // The controller walks pause, stop and destroy in order, as a real shutdown would, not
        // destroy alone.
        controller.pause().stop().destroy();
        assertEquals("N", WDUtils.cpp_action_retstring(112, null));
    }
}
