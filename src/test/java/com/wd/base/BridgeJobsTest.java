/*
 * Exercises WDUtils' built-in actions on a launched MainActivity: value queries through
 * cpp_action_retstring, device actions through cpp_actionvoid, and replies to the game through
 * call_cpp_back. nextStarted() runs pending work and takes the next activity the application
 * started. Calling it once before a step discards earlier starts, so the next call sees only that
 * step's intent. The tests cover install-id persistence after the factory's static instance is
 * reset, the advertising id fetch, the store-page fallback when no store app resolves, and
 * callback text reaching the game intact.
 */
package com.wd.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Vibrator;

import com.wd.testing.TestEnv;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** What the game asks of the bridge on a launched MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {
    private static Intent nextStarted() {
        TestEnv.idle();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        return app.getNextStartedActivity();
    }

    @Test
    public void appAndDeviceFacts() {
        TestEnv.launch();
        assertEquals("com.midatix.plinko.coin", WDUtils.cpp_action_retstring(1, null));
        assertEquals("Y", WDUtils.cpp_action_retstring(2, null));
        // Action 11 reports the device model followed by the OS release in parentheses.
        assertEquals(Build.MODEL + "(" + Build.VERSION.RELEASE + ")", WDUtils.cpp_action_retstring(11, null));
        assertEquals("1", WDUtils.cpp_action_retstring(12, null));
        assertEquals("1.0", WDUtils.cpp_action_retstring(13, null));
        assertEquals("N", WDUtils.cpp_action_retstring(15, null));
        assertEquals(TimeZone.getDefault().getID(), WDUtils.cpp_action_retstring(16, null));
        // Action 16 answers the default time zone id and 17 the default Locale's toString, so both
        // follow the defaults of the running JVM.
        assertEquals(Locale.getDefault().toString(), WDUtils.cpp_action_retstring(17, null));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The Y earlier and the N now show that action 2 reads connectivity on each call rather
        // than once at launch.
        assertEquals("N", WDUtils.cpp_action_retstring(2, null));
    }

    @Test
    public void installIdStaysTheSameAcrossCallsAndLaunches() throws Exception {
        TestEnv.launch();
        String first = WDUtils.cpp_action_retstring(10, null);
        // UUID.toString gives canonical lower-case text, so this equality requires the id to
        // already be in that form.
        assertEquals(first, UUID.fromString(first).toString());
        assertEquals(first, WDUtils.cpp_action_retstring(10, null));
        // a new process: the factory's kept instance is gone, the app's preferences stay
        Field instance = DeviceUuidFactory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the private static field to null by reflection makes the factory rebuild, so the
        // next launch has to read the id back from stored preferences.
        instance.set(null, null);
        TestEnv.launch();
        assertEquals(first, WDUtils.cpp_action_retstring(10, null));
    }

    @Test
    public void advertisingIdFromPlayServices() {
        TestEnv.launch();
        TestEnv.idleUntil("launch's fetch", () -> "Y".equals(WDUtils.cpp_action_retstring(6, null)));
        // The fields are reset only after the launch's own fetch finishes, so action 5 must fetch
        // again and the wait below cannot pass on the old value.
        WDUtils.getInstance().gaidGot = false;
        WDUtils.getInstance().gaid = "";
        WDUtils.cpp_actionvoid(5, "");
        TestEnv.idleUntil("gaid", () -> "Y".equals(WDUtils.cpp_action_retstring(6, null)));
        // Action 8 answers the fetched advertising id, which must equal TestEnv.GAID.
        assertEquals(TestEnv.GAID, WDUtils.cpp_action_retstring(8, null));
    }

    @Test
    public void deviceActions() {
        TestEnv.launch();
        Application app = RuntimeEnvironment.getApplication();
        // Drains whatever the launch started, so later calls see only their own intents.
        nextStarted();

        WDUtils.cpp_actionvoid(3, "200");
        TestEnv.idle();
        assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // The parameter is split on | into address, subject and body, and the ACTION_SEND intent
        // arrives wrapped in a chooser.
        WDUtils.cpp_actionvoid(4, "a@b.c|subj|body");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(Arrays.asList("a@b.c"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("subj", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("body", mail.getStringExtra(Intent.EXTRA_TEXT));

        WDUtils.cpp_actionvoid(18, "com.example.game");
        // With a store app present, action 18 opens the market: details uri for the given package.
        assertEquals("market://details?id=com.example.game", nextStarted().getDataString());

        WDUtils.cpp_actionvoid(19, "copied text");
        TestEnv.idle();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied text", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void storePageFallsBackToHttpsWithoutAStoreApp() {
        TestEnv.launch();
        Application app = RuntimeEnvironment.getApplication();
        // Once the store activity is removed, nothing resolves the market: uri, and with no https
        // handler either, action 18 starts nothing.
        shadowOf(app.getPackageManager()).removeActivity(
                new ComponentName("com.android.vending", "com.android.vending.StoreActivity"));
        nextStarted();
        WDUtils.cpp_actionvoid(18, "com.example.game");
        assertNull(nextStarted());

        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        // A browser activity with an https VIEW filter in the default category is enough for the
        // https store page to resolve.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, https);
        WDUtils.cpp_actionvoid(18, "com.example.game");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game", nextStarted().getDataString());
    }

    @Test
    public void callbackReachesTheGameWhole() throws Exception {
        TestEnv.launch();
        // The text mixes braces, quotes, a comma, a semicolon and a pipe, so any splitting or
        // unescaped quoting on the way to the game would change it.
        String what = "{\"unit\":\"a;b|c\",\"n\":1}, \"quoted\"";
        // The two-argument form sends state -1, as asserted below.
        WDUtils.call_cpp_back(7, what);
        // the one-argument reply goes to the tag the game's last queued action carried
        WDUtils.cpp_actionvoid_callback(999, 42, "");
        // Idling lets the queued 999 action run, so its tag 42 is current when the reply is sent.
        TestEnv.idle();
        WDUtils.call_cpp_back("reply");
        List<String> heard = TestEnv.heard();
        assertEquals(2, heard.size());
        String prefix = "WDLibrary.android_callback(";
        JSONObject first = new JSONObject(heard.get(0).substring(prefix.length(), heard.get(0).length() - 1));
        assertEquals(7, first.getInt("who"));
        assertEquals(what, first.getString("what"));
        assertEquals(-1, first.getInt("state"));
        JSONObject second = new JSONObject(heard.get(1).substring(prefix.length(), heard.get(1).length() - 1));
        assertEquals(42, second.getInt("who"));
        assertEquals("reply", second.getString("what"));
    }
}
