/*
 * Builds a second WDUtils with its own host and subclass hooks and checks the order in which an
 * action is offered to them. The host's onBefore hooks come first, then the subclass's onHandle
 * hooks, and the built-in switch runs only when both decline. A string action is declined with
 * null and a void action with false.
 */
package com.wd.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Message;
import android.os.Vibrator;

import com.wd.testing.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WDUtils' dispatch: the host's hook, then the subclass's hook, then the built-in switch. */
@RunWith(RobolectricTestRunner.class)
public class WDUtilsDispatchTest {
    @Test
    public void hooksComeBeforeTheBuiltInSwitch() {
        final Activity activity = TestEnv.launch().get();
        // Action 999 has no built-in answer and yields null.
        assertNull(WDUtils.cpp_action_retstring(999, null));

        WDUtilsInterface host = new WDUtilsInterface() {
            public boolean isDebugLog() { return false; }
            public Activity getActivity() { return activity; }
            public void unityCallback(int who, String what, int state) { }
            // The host claims void action 19 alone, so the subclass never sees it.
            public boolean onBeforeHandleMessage(Message msg) { return msg.what == 19; }
            public String onBeforeHandleRetStringMessage(int what, String param) { return what == 1 ? "host" : null; }
        };
        WDUtils utils = new WDUtils() {
            // The subclass also claims 19, but the host takes it first, so only 18 is handled here
            // alone.
            protected boolean onHandleMessage(Message msg) { return msg.what == 18 || msg.what == 19; }
            protected String onHandleRetStringMessage(int action, String param) {
                // Both hooks claim string action 1, so the host's answer must win, while 12 is
                // claimed only here.
                return action == 1 || action == 12 ? "subclass" : null;
            }
            protected void onActivityCreate() { }
            protected void onActivityStart() { }
            protected void onActivityStop() { }
            protected void onActivityPause() { }
            protected void onActivityResume() { }
            protected void onActivityDestory() { }
        };
        WDUtils.handler = null; // start() makes the handler once a process; this one is a second WDUtils
        // Clearing the handler lets start() build a new one bound to this instance and its host.
        utils.start(host);

        assertEquals("host", WDUtils.cpp_action_retstring(1, null));
        assertEquals("subclass", WDUtils.cpp_action_retstring(12, null));
        // Neither hook claims 13, so the built-in value comes back, the same "1.0" BridgeJobsTest
        // expects.
        assertEquals("1.0", WDUtils.cpp_action_retstring(13, null));
        assertNull(WDUtils.cpp_action_retstring(14, null));

        WDUtils.cpp_actionvoid(19, "text");
        WDUtils.cpp_actionvoid(18, "com.example.game");
        WDUtils.cpp_actionvoid(3, "200");
        TestEnv.idle();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // No clip and no started activity show the hooks swallowed 19 and 18, while the recorded
        // vibration shows 3 still reached the built-in code.
        assertFalse(cm.hasPrimaryClip());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(200, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }
}
