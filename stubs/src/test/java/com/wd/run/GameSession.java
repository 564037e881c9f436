// Stand-in for the Unity engine and the device: the start program's session (not a test;
// surefire excludes com/wd/run/**). Sets up the local backend and the advertising-id service
// stand-ins, builds MainActivity under Robolectric and then plays the game's part, reading one
// command a line from standard input.
package com.wd.run;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.midatix.plinko.coin.MainActivity;
import com.wd.base.WDUtils;
import com.wd.stubs.LocalBackend;
import com.wd.testing.TestEnv;
import com.zenrovik.ads.WudiInterstitialListener;
import com.zenrovik.ads.WudiInterstitially;
import com.zenrovik.attribution.WudiAttribution;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GameSession {
    private static final String HELP = "commands: str ACTION [PARAM] | void ACTION [PARAM] | wait SECONDS | screen | tap TEXT"
            + " | back | attr METHOD [ARG] | inter load|has|has BID|show | quit";
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Application app;
    private LocalBackend backend;
    private int logs;
    private boolean interListening;

    @Test
    public void play() throws Exception {
        // the backend, Google Play services' advertising-id service and a store app for market:// links
        backend = TestEnv.backend();
        app = TestEnv.device();
        WudiAttribution.setApiResponseListener((key, ok, body) -> System.out.println("attr <- " + key + " success=" + ok + " " + body));
        stack.push(Robolectric.buildActivity(MainActivity.class).setup());
        System.out.println("started " + MainActivity.class.getName() + ", backend " + backend.url() + "\n" + HELP);
        afterCommand();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
            String[] w = line.trim().split(" ", 3);
            if (w[0].isEmpty() || w[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            if (w[0].equals("quit")) break;
            try {
                run(w[0], w.length > 1 ? w[1] : "", w.length > 2 ? w[2] : "");
            } catch (Throwable e) {
                System.out.println("error: " + e);
            }
            afterCommand();
        }
        backend.stop();
    }

    private void run(String cmd, String a, String p) throws Exception {
        switch (cmd) {
            case "str":
                System.out.println("str " + a + " -> " + WDUtils.cpp_action_retstring(Integer.parseInt(a), p));
                break;
            case "void":
                WDUtils.cpp_actionvoid(Integer.parseInt(a), p);
                break;
            case "wait":
                for (long ms = (long) (Double.parseDouble(a) * 1000); ms > 0; ms -= 100) {
                    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms)));
                    Thread.sleep(20);
                    for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) open(next);
                }
                break;
            case "screen":
                Activity top = stack.peek().get();
                System.out.println("screen: " + top.getClass().getName());
                walk(top.getWindow().getDecorView(), null);
                break;
            case "tap":
                View view = walk(stack.peek().get().getWindow().getDecorView(), (a + " " + p).trim());
                System.out.println(view == null ? "nothing shows: " + (a + " " + p).trim() : "tapped " + view.getClass().getSimpleName());
                if (view != null) view.performClick();
                break;
            case "back":
                stack.peek().get().onBackPressed();
                break;
            case "attr":
                attr(a, p);
                break;
            case "inter":
                inter(a, p);
                break;
            default:
                System.out.println(HELP);
        }
    }

    /** Prints what the views show (find == null), or returns the first view showing find. */
    private View walk(View v, String find) {
        if (v.getVisibility() != View.VISIBLE) return null;
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
        if (find == null) {
            if (text != null && text.length() > 0) System.out.println("  " + v.getClass().getSimpleName() + ": " + text);
            if (v instanceof WebView) System.out.println("  WebView page: " + shadowOf((WebView) v).getLastLoadedUrl());
            if (v instanceof VideoView) System.out.println("  VideoView playing: " + shadowOf((VideoView) v).getVideoPath());
        } else if (text != null && find.equalsIgnoreCase(text.toString().trim())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = walk(((ViewGroup) v).getChildAt(i), find);
            if (found != null) return found;
        }
        return null;
    }

    private void attr(String method, String p) {
        String[] two = p.split(" ", 2);
        String second = two.length > 1 ? two[1] : "";
        switch (method) {
            case "init":
                WudiAttribution.init(app, TestEnv.domain(), "demo_app_key", "demo_secret_key", () -> System.out.println("attr <- initialized"));
                break;
            case "reportLogin": WudiAttribution.reportLogin(); break;
            case "reportImpression": WudiAttribution.reportImpression(two[0], second); break;
            case "getConfiguration": WudiAttribution.getConfiguration(p); break;
            case "sendVerifyCode": WudiAttribution.sendVerifyCode(two[0], second); break;
            case "cashApply": WudiAttribution.cashApply(p); break;
            case "getCashTypes": WudiAttribution.getCashTypes(); break;
            case "getCashApplyList": WudiAttribution.getCashApplyList(); break;
            case "saveSetting": WudiAttribution.saveSetting(p); break;
            case "getSetting": WudiAttribution.getSetting(); break;
            default:
                System.out.println("attr init | reportLogin | reportImpression PLATFORM DATA | getConfiguration KEY | sendVerifyCode PHONE COUNTRY"
                        + " | cashApply JSON | getCashTypes | getCashApplyList | saveSetting CONTENT | getSetting");
        }
    }

    private void inter(String what, String p) {
        if (!interListening) {
            interListening = true;
            WudiInterstitially.addInterstitialListener(new WudiInterstitialListener() {
                public void onInterstitialLoadSuccess() { System.out.println("inter <- onInterstitialLoadSuccess"); }
                public void onInterstitialStarted() { System.out.println("inter <- onInterstitialStarted"); }
                public void onInterstitialCompleted() { System.out.println("inter <- onInterstitialCompleted"); }
                public void onInterstitialClicked() { System.out.println("inter <- onInterstitialClicked"); }
                public void onInterstitialClosed() { System.out.println("inter <- onInterstitialClosed"); }
            });
        }
        if (what.equals("load")) WudiInterstitially.loadInterstitial();
        else if (what.equals("show")) WudiInterstitially.showInterstitial();
        else if (what.equals("has")) System.out.println("inter has -> "
                + (p.isEmpty() ? WudiInterstitially.hasInterstitial() : WudiInterstitially.hasInterstitial(Double.parseDouble(p))));
        else System.out.println("inter load | has | has BID | show");
    }

    /** Runs the main looper, opens the screens the app started, closes finished ones, prints the app's warnings (the stand-ins print what the game and the backend get). */
    private void afterCommand() throws InterruptedException {
        for (int round = 0; round < 20; round++) {
            for (int i = 0; i < 5; i++) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(30);
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) break;
            open(next);
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            done.pause().stop().destroy();
            System.out.println("closed: " + done.get().getClass().getName());
            if (!stack.isEmpty()) stack.peek().resume();
        }
        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        for (; logs < items.size(); logs++) {
            if (items.get(logs).type >= Log.WARN) System.out.println("  [log] " + items.get(logs).tag + ": " + items.get(logs).msg);
        }
    }

    private void open(Intent intent) {
        Class<?> cls = null;
        try {
            cls = intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException ignored) {
        }
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            System.out.println("started outside the app: " + describe(intent));
            return;
        }
        if (!stack.isEmpty()) stack.peek().pause();
        stack.push(Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup());
        System.out.println("opened: " + cls.getName() + (intent.getData() != null ? " " + intent.getData() : ""));
    }

    private static String describe(Intent intent) {
        StringBuilder s = new StringBuilder(intent.getAction() + (intent.getData() != null ? " " + intent.getData() : ""));
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? Collections.<String>emptySet() : extras.keySet()) {
            Object v = extras.get(key);
            s.append(" ").append(key).append("=").append(v instanceof Intent ? "[" + describe((Intent) v) + "]"
                    : v instanceof Object[] ? Arrays.toString((Object[]) v) : v);
        }
        return s.toString();
    }
}
