/*
 * Drives MoPub rewarded, interstitial and banner ads through bridge action codes and reads the
 * results from the callbacks TestEnv heard. callbacks() parses each WDLibrary.android_callback
 * message into JSON, and states() and lastWithState() project that list. settle() runs queued work
 * plus one second of main-looper time, so delayed callbacks land before the assertions. The
 * failure test also advances the looper nine seconds at a time to get past the eight-second
 * reload.
 */
package com.wd.abroad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wd.base.WDUtils;
import com.wd.testing.TestEnv;
import com.zenrovik.ads.mopub.MoPubUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MoPub rewarded, interstitial and banner as the game drives them, and their failures. */
@RunWith(RobolectricTestRunner.class)
public class MoPubAdsTest {
    /** The bridge's callbacks the game heard, as {"who","what","state"} objects. */
    static List<JSONObject> callbacks() {
        List<JSONObject> out = new ArrayList<>();
        String prefix = "WDLibrary.android_callback(";
        for (String m : TestEnv.heard()) {
            // Messages with another prefix are skipped, and text between the prefix and the last
            // character that is not JSON fails the test with the message attached.
            if (m.startsWith(prefix)) {
                try {
                    out.add(new JSONObject(m.substring(prefix.length(), m.length() - 1)));
                } catch (JSONException e) {
                    throw new AssertionError(m, e);
                }
            }
        }
        return out;
    }

    static List<Integer> states() {
        List<Integer> out = new ArrayList<>();
        for (JSONObject c : callbacks()) {
            // optInt gives 0 for a callback without a state, so such a callback shows up as 0 in
            // the list.
            out.add(c.optInt("state"));
        }
        return out;
    }

    static JSONObject lastWithState(int state) throws JSONException {
        JSONObject found = null;
        for (JSONObject c : callbacks()) {
            // found is overwritten on every match, so the last matching callback wins, for example
            // the later of two 117s.
            if (c.getInt("state") == state) found = c;
        }
        assertNotNull("no callback " + state, found);
        return found;
    }

    /** Runs what is queued and what the MoPub helper delays by 100 ms. */
    static void settle() {
        TestEnv.idle();
        // Moving the looper clock one second runs everything posted with a delay up to then, which
        // covers the helper's 100 ms posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void rewardedInterstitialAndBannerPlayForTheGame() throws Exception {
        TestEnv.launch();
        WDUtils.cpp_actionvoid(120, "");
        WDUtils.cpp_actionvoid(115, "rv-11;inter-unit-11");
        // Both rewarded (106) and interstitial (112) must answer Y before playing, because the
        // state lists below assume both are loaded.
        TestEnv.idleUntil("MoPub ads loaded", () -> "Y".equals(WDUtils.cpp_action_retstring(106, null))
                && "Y".equals(WDUtils.cpp_action_retstring(112, null)));
        JSONObject impression = new JSONObject(MoPubUtils.getRewardedVideoImpressionData("rv-11"));
        assertEquals("rv-11", impression.getString("adunit_id"));
        assertEquals(0.01, impression.getDouble("publisher_revenue"), 1e-9);

        WDUtils.cpp_actionvoid(104, "");
        settle();
        // Playing rewarded with 104 yields 100, 101 and 102 in that order. 100 carries who 1 and
        // the unit id, and 102 carries the impression JSON as text.
        assertEquals(Arrays.asList(100, 101, 102), states());
        assertEquals(1, lastWithState(100).getInt("who"));
        assertEquals("rv-11", lastWithState(100).getString("what"));
        assertEquals("rv-11", new JSONObject(lastWithState(102).getString("what")).getString("adunit_id"));
        assertEquals("Y", WDUtils.cpp_action_retstring(106, null));

        WDUtils.cpp_actionvoid(111, "");
        settle();
        // The interstitial play (111) appends 113 and 114 to the earlier list, and 114's what
        // holds impression JSON naming the interstitial unit.
        assertEquals(Arrays.asList(100, 101, 102, 113, 114), states());
        assertEquals("inter-unit-11", new JSONObject(lastWithState(114).getString("what")).getString("adunit_id"));

        WDUtils.cpp_actionvoid(118, "banner-11");
        settle();
        // The banner reports state 119 with impression JSON naming the unit passed to 118.
        assertEquals("banner-11", new JSONObject(lastWithState(119).getString("what")).getString("adunit_id"));
    }

    @Test
    public void failuresAreReportedAndReloaded() throws Exception {
        TestEnv.launch();
        WDUtils.cpp_actionvoid(115, "rv-fail;x");
        TestEnv.idleUntil("rewarded loaded", () -> "Y".equals(WDUtils.cpp_action_retstring(106, null)));
        // an interstitial id this short makes no interstitial: not ready, and showing does nothing
        assertEquals("N", WDUtils.cpp_action_retstring(112, null));
        WDUtils.cpp_actionvoid(111, "");
        // the second play finds nothing loaded: 117, and a reload 8 s later
        WDUtils.cpp_actionvoid(104, "");
        WDUtils.cpp_actionvoid(104, "");
        settle();
        // The second play's 117 is listed before the first play's 102, because both plays are
        // issued before settle() runs the delayed callbacks.
        assertEquals(Arrays.asList(100, 101, 117, 102), states());
        assertEquals("rv-fail", lastWithState(117).getString("what"));
        // Nine seconds passes the eight-second reload, after which 106 answers Y again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("Y", WDUtils.cpp_action_retstring(106, null));

        // an empty rewarded unit fails to play (117) and then to load (116), and keeps retrying
        WDUtils.cpp_actionvoid(115, ";x");
        WDUtils.cpp_actionvoid(104, "");
        TestEnv.idle();
        // Only one 117 is added at once. The load failure 116 waits for the reload delay, so each
        // nine-second step below adds exactly one 116.
        assertEquals(Arrays.asList(100, 101, 117, 102, 117), states());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(Arrays.asList(100, 101, 117, 102, 117, 116), states());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(Arrays.asList(100, 101, 117, 102, 117, 116, 116), states());
    }
}
