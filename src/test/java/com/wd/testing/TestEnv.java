package com.wd.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdBinder;
import com.midatix.plinko.coin.MainActivity;
import com.unity3d.player.UnityPlayer;
import com.wd.base.WDUtils;
import com.wd.stubs.LocalBackend;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** What the tests share: the local backend, the advertising-id service, a launched MainActivity. */
public final class TestEnv {
    public static final String GAID = "test-gaid-0001";
    /**
     * Created lazily by backend() and shared by every test in the JVM; nothing shuts it down.
     */
    private static LocalBackend backend;

    private TestEnv() {}

    /** One backend a JVM; the ads SDK reads its base url once. */
    public static synchronized LocalBackend backend() {
        if (backend == null) {
            backend = LocalBackend.start();
            // Set only on the first call. Every helper here calls backend() first, so the property
            // exists before the ads SDK loads. url() already ends in '/', so the result is
            // "<url>api/".
            System.setProperty("wudi.ads.base.url", backend.url() + "api/");
        }
        return backend;
    }

    /** The backend's address without the trailing slash, as WudiAttribution takes a domain. */
    public static String domain() {
        String url = backend().url();
        return url.substring(0, url.length() - 1);
    }

    /** Google Play services' advertising-id service and a store app, as a device has them. */
    public static Application device() {
        backend();
        Application app = RuntimeEnvironment.getApplication();
        // Binding this intent hands back a binder that reports GAID, the value the register
        // request is checked against.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "com.google.android.gms.ads.identifier.service.AdvertisingIdService"),
                new AdvertisingIdBinder(GAID, false));
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.StoreActivity");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        // The filter lets an ACTION_VIEW "market:" intent resolve to an activity, so store links
        // can open.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);
        return app;
    }

    public static ActivityController<MainActivity> launch() {
        device();
        // UnityPlayer keeps static state across launches. It is reset so heard() lists only this
        // launch's messages.
        UnityPlayer.currentActivity = null;
        UnityPlayer.sentMessages.clear();
        // WDUtils makes its handler once a process; each launch here starts a new WDUtils
        ReflectionHelpers.setStaticField(WDUtils.class, "handler", null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work MainActivity posts while starting, before the caller looks at it.
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and lets background threads work) until the condition holds. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        // A 20-second limit, so a condition that never holds fails the test instead of hanging it.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                // Idles once more so callbacks posted by the work that made the condition true
                // have run before returning.
                idle();
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                // The main looper runs only inside idle(); the sleep gives background threads time
                // between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first view under v that shows the text, or null. */
    public static View find(View v, String text) {
        // contentEquals compares against any CharSequence, so styled text matches by its
        // characters.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // Depth-first in child order, so the first match wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** The messages the game heard, as "object.method(message)". */
    public static List<String> heard() {
        List<String> out = new ArrayList<>();
        synchronized (UnityPlayer.sentMessages) {
            for (String[] m : UnityPlayer.sentMessages) {
                // Each entry is read as {object, method, message}.
                out.add(m[0] + "." + m[1] + "(" + m[2] + ")");
            }
        }
        return out;
    }

    /** The backend's request lines whose text holds the given part. */
    public static List<String> requests(String part) {
        List<String> out = new ArrayList<>();
        // Lines are copied under the log's own lock and returned as a separate list.
        synchronized (backend().log) {
            for (String line : backend().log) {
                if (line.contains(part)) {
                    out.add(line);
                }
            }
        }
        return out;
    }
}
