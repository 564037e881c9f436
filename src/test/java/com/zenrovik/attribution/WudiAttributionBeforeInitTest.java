package com.zenrovik.attribution;

import static org.junit.Assert.*;

import com.wd.testing.TestEnv;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Its own class: the SDK keeps its init for the life of the process. */
@RunWith(RobolectricTestRunner.class)
public class WudiAttributionBeforeInitTest {
    @Test
    public void callsBeforeInitOrAfterInitWithoutSecretSendNothing() {
        List<String> heard = new ArrayList<>();
        ApiResponseListener listener = (key, ok, body) -> heard.add(key);
        TestEnv.device();
        // Called before any init, so every call must be refused.
        callAll(listener);
        // One refusal is logged for each of the nine calls.
        assertEquals(9, firstInitErrors());

        // empty secret: init still answers but stays uninitialized, and calls are still refused
        boolean[] done = new boolean[1];
        WudiAttribution.init(TestEnv.device(), TestEnv.domain(), "test-app-key", "", () -> done[0] = true);
        TestEnv.idleUntil("init listener", () -> done[0]);
        assertFalse(WudiAttribution.isInitialized());
        callAll(listener);
        // The log keeps the earlier nine, so the count is cumulative: 9 + 9.
        assertEquals(18, firstInitErrors());

        // after a good init one call goes out: the only request the server and the listener ever got
        done[0] = false;
        WudiAttribution.init(TestEnv.device(), TestEnv.domain(), "test-app-key", "test-secret", () -> done[0] = true);
        TestEnv.idleUntil("init listener", () -> done[0]);
        WudiAttribution.getCashTypes(listener);
        TestEnv.idleUntil("getCashTypes answer", () -> !heard.isEmpty());
        assertEquals(List.of("getCashTypes"), heard);
        // None of the eighteen refused calls reached the server.
        assertEquals(1, TestEnv.requests("/api/").size());
    }

    private static void callAll(ApiResponseListener l) {
        WudiAttribution.reportLogin(l);
        WudiAttribution.reportImpression("mopub", "{}", l);
        WudiAttribution.getConfiguration("k", l);
        WudiAttribution.sendVerifyCode("5551234", "1", l);
        WudiAttribution.cashApply("{\"type\":\"paypal\"}", l);
        WudiAttribution.getCashTypes(l);
        WudiAttribution.getCashApplyList(l);
        WudiAttribution.saveSetting("{}", l);
        WudiAttribution.getSetting(l);
        TestEnv.idle();
    }

    private static long firstInitErrors() {
        // Counts only the refusal lines under the WudiAttribution tag.
        return ShadowLog.getLogsForTag("WudiAttribution").stream().filter(l -> l.msg.contains("please call [WudiAttribution.init] first")).count();
    }
}
