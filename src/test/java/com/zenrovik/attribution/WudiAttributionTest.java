/*
 * Checks WudiAttribution end to end against TestEnv's server. Every call is made after a
 * successful init, and each must produce exactly one signed POST to its path and one successful
 * listener answer. send runs a call, waits for the answer, reads the newest matching request line
 * from TestEnv, decodes its form fields and checks the MD5 signature. Later calls depend on
 * earlier ones in the same test: the af_id from the login report must reappear, the applied
 * account must show up in the apply list, and the saved setting must be read back.
 */
package com.zenrovik.attribution;

import static org.junit.Assert.*;

import android.app.Application;

import com.wd.testing.TestEnv;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WudiAttributionTest {
    /**
     * The signature check appends this key and then this secret, so both must match what init was
     * given.
     */
    static final String KEY = "test-app-key";
    static final String SECRET = "test-secret";

    private final List<String[]> heard = new ArrayList<>();
    /**
     * Records each answer as {key, success flag as text, body}; send clears it before every call.
     */
    private final ApiResponseListener listener = (key, ok, body) -> heard.add(new String[] {key, String.valueOf(ok), body});

    @Test
    public void initThenEveryRequestIsSignedSentAndAnswered() throws Exception {
        init();
        Map<String, String> f = send("reportLogin", "login", () -> WudiAttribution.reportLogin(listener));
        assertEquals(TestEnv.GAID, f.get("idfa"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), f.get("bundle_id"));
        // af_id is not passed in by the test, so it is taken from the first request and must show
        // up in the answer and in later requests.
        String afId = f.get("af_id");
        assertFalse(afId.isEmpty());
        assertTrue(f.containsKey("version") && f.containsKey("timezone") && f.containsKey("timestamp") && f.containsKey("nonce"));
        assertTrue(body().contains(afId));

        f = send("reportImpression", "ad_worth", () -> WudiAttribution.reportImpression("mopub", "{\"publisher_revenue\":0.5}", listener));
        assertEquals("mopub", f.get("type"));
        assertEquals("{\"publisher_revenue\":0.5}", f.get("impression_data"));
        assertEquals(afId, f.get("af_id"));

        f = send("getConfiguration", "configuration", () -> WudiAttribution.getConfiguration("coin_rate", listener));
        assertEquals("coin_rate", f.get("key"));
        // The server echoes the requested key inside data.
        assertEquals("coin_rate", new JSONObject(body()).getJSONObject("data").getString("key"));

        f = send("sendVerifyCode", "send_verify", () -> WudiAttribution.sendVerifyCode("5551234", "1", listener));
        assertEquals("5551234", f.get("phone"));
        assertEquals("1", f.get("country_code"));

        // Each top-level field of the JSON argument becomes its own form field, so the number 5
        // arrives as the text "5", and idfa is added as well.
        f = send("cashApply", "cash_apply", () -> WudiAttribution.cashApply("{\"type\":\"paypal\",\"amount\":5,\"account\":\"a@b.c\"}", listener));
        assertEquals("paypal", f.get("type"));
        assertEquals("5", f.get("amount"));
        assertEquals("a@b.c", f.get("account"));
        assertEquals(TestEnv.GAID, f.get("idfa"));

        send("getCashTypes", "cash_types", () -> WudiAttribution.getCashTypes(listener));
        assertTrue(body().contains("paypal"));

        f = send("getCashApplyList", "cash_apply_list", () -> WudiAttribution.getCashApplyList(listener));
        assertEquals(afId, f.get("af_id"));
        // The account sent by the earlier cash apply shows up in the list.
        assertTrue(body().contains("a@b.c"));

        f = send("saveSetting", "save_setting", () -> WudiAttribution.saveSetting("{\"music\":false}", listener));
        assertEquals("{\"music\":false}", f.get("content"));

        send("getSetting", "get_setting", () -> WudiAttribution.getSetting(listener));
        // The content saved two steps earlier comes back as data.
        assertEquals("{\"music\":false}", new JSONObject(body()).getString("data"));
    }

    /** Sorting by character code (upper case first, shorter prefix first), URLEncoder's encoding, app_key then the secret. */
    @Test
    public void signatureFollowsTheSigningRule() throws Exception {
        init();
        Map<String, String> f = send("cashApply", "cash_apply",
                () -> WudiAttribution.cashApply("{\"ab\":\"~*\\u00e9&=+\",\"a_b\":\"x y\",\"a\":\"1\",\"Zebra\":\"Z\"}", listener));
        // Keys are in character-code order: Zebra first, since upper case sorts before lower case,
        // then a, a_b, ab, because '_' (0x5F) is below 'b' (0x62). Values use URLEncoder: space
        // becomes +, ~ becomes %7E, * stays, é becomes %C3%A9, and &, = and + are escaped.
        // app_key=KEY is added last, with the secret appended directly.
        String canonical = "Zebra=Z&a=1&a_b=x+y&ab=%7E*%C3%A9%26%3D%2B&af_id=" + f.get("af_id")
                + "&bundle_id=" + RuntimeEnvironment.getApplication().getPackageName() + "&idfa=" + TestEnv.GAID + "&nonce=" + f.get("nonce")
                + "&timestamp=" + f.get("timestamp") + "&app_key=" + KEY + SECRET;
        assertEquals(md5(canonical), f.get("signature"));
    }

    @Test
    public void emptyRequiredInputSendsNothing() {
        init();
        int before = TestEnv.requests("/api/").size();
        WudiAttribution.getConfiguration("", listener);
        WudiAttribution.getConfiguration(null, listener);
        WudiAttribution.sendVerifyCode("", "1", listener);
        WudiAttribution.sendVerifyCode("5551234", null, listener);
        WudiAttribution.cashApply("", listener);
        WudiAttribution.saveSetting(null, listener);
        // Each of the six calls has an empty or null required argument and logs one error line.
        assertEquals(6, ShadowLog.getLogsForTag("WudiAttribution").stream().filter(l -> l.msg.contains("] error, ")).count());
        // a valid call afterwards is the only one the server and the listener get
        send("getCashTypes", "cash_types", () -> WudiAttribution.getCashTypes(listener));
        // Only the valid call reached the server, so none of the six rejected calls sent anything.
        assertEquals(before + 1, TestEnv.requests("/api/").size());
    }

    private void init() {
        boolean[] done = new boolean[1];
        Application app = TestEnv.device();
        WudiAttribution.init(app, TestEnv.domain(), KEY, SECRET, () -> done[0] = true);
        TestEnv.idleUntil("init listener", () -> done[0]);
        assertTrue(WudiAttribution.isInitialized());
    }

    /** Runs one request, waits for the listener, checks what it heard and the request's signature; returns the form fields. */
    private Map<String, String> send(String key, String path, Runnable request) {
        String prefix = "POST /api/" + path + " ";
        // Request lines to this path from earlier calls are counted first, so lines.get(before)
        // below is the one this call sent.
        int before = TestEnv.requests(prefix).size();
        heard.clear();
        request.run();
        TestEnv.idleUntil(key + " answer", () -> !heard.isEmpty());
        assertEquals(1, heard.size());
        assertEquals(key, heard.get(0)[0]);
        assertEquals("true", heard.get(0)[1]);
        List<String> lines = TestEnv.requests(prefix);
        assertEquals(before + 1, lines.size());
        Map<String, String> fields = new HashMap<>();
        for (String pair : lines.get(before).substring(prefix.length()).split("&")) {
            // The split is limited to 2, so a value that contains '=' stays whole.
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        assertEquals(KEY, fields.get("app_key"));
        // TreeMap orders keys by String.compareTo, the character-code order of the signing rule.
        // For fields {b=2, a=x y} the signed text is a=x+y&b=2&app_key=test-app-keytest-secret.
        TreeMap<String, String> signed = new TreeMap<>(fields);
        signed.remove("app_key");
        signed.remove("signature");
        StringBuilder sb = new StringBuilder();
        signed.forEach((k, v) -> sb.append(k).append('=').append(URLEncoder.encode(v, StandardCharsets.UTF_8)).append('&'));
        assertEquals(md5(sb + "app_key=" + KEY + SECRET), fields.get("signature"));
        return fields;
    }

    private String body() {
        return heard.get(0)[2];
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger with signum 1 treats the digest as positive, and %032X pads it to 32
            // upper-case hex digits, so leading zero bytes keep their places.
            return String.format("%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
