/*
 * Checks the common parameters and the signature that ApiClient adds to requests, using a
 * MockWebServer instead of the shared local backend. One GET and one form POST are sent through
 * ApiService, with values that need encoding. params decodes each request's query and body into a
 * map. assertCommonAndSigned checks the shared fields, and expectedSign recomputes the sign from
 * the decoded values.
 */
package com.zenrovik.ads.loader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.google.android.gms.ads.identifier.AdvertisingIdBinder;
import com.zenrovik.ads.WudiAd;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiClientSigningTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void getAndFormPostCarryCommonParamsAndSign() throws Exception {
        server.start();
        // ApiClient reads its base url once, when it loads: this class never loaded it before
        System.setProperty("wudi.ads.base.url", server.url("/api/").toString().replace("localhost", "127.0.0.1"));
        Application app = RuntimeEnvironment.getApplication();
        // Setting WudiAd's fields directly skips init. Init would register the device, which would
        // put an extra request ahead of the two that takeRequest reads.
        WudiAd.sContext = app;
        WudiAd.appKey = "key-7";
        // The secret contains "+", "&" and "=", which have meaning in query strings, so the
        // signature check exercises the whole-string URL encoding.
        WudiAd.appSecret = "s3cret+&=";
        for (int i = 0; i < 2; i++) {
            // MockWebServer answers requests in the order they were enqueued, so one response is
            // queued for each of the two calls below.
            server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        }
        ApiService service = ApiClient.getInstance().createService();

        // The country value contains a space, a slash, a non-ASCII letter, "&" and "=". It can
        // decode back unchanged only if ApiClient encodes it.
        service.getRewardVideoList(0, "U S/é&x=1", "{\"brand\":\"b\"}", "imei-1").execute();
        RecordedRequest get = server.takeRequest();
        assertEquals("GET", get.getMethod());
        Map<String, String> query = params(get);
        assertEquals("U S/é&x=1", query.get("country"));
        assertEquals("{\"brand\":\"b\"}", query.get("device_info"));
        assertCommonAndSigned(query, "s3cret+&=", app.getPackageName());

        service.reportRewardImpression("US", "1.5", "1", "9", "Mozilla/5.0 (X; a+b)").execute();
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        Map<String, String> form = params(post);
        assertEquals("Mozilla/5.0 (X; a+b)", form.get("ua"));
        assertEquals("1.5", form.get("ecpm"));
        assertCommonAndSigned(form, "s3cret+&=", app.getPackageName());
    }

    /**
     * These checks are shared by both requests: the fixed platform, bundle and SDK fields, a
     * non-empty nonce, no AccessSecret on the wire, and a sign equal to the recomputed one.
     */
    static void assertCommonAndSigned(Map<String, String> p, String secret, String bundle) throws Exception {
        assertEquals("android", p.get("platform"));
        assertEquals(bundle, p.get("bundle_id"));
        assertEquals("2", p.get("sdk_version"));
        assertEquals(WudiAd.getAppKey(), p.get("AccessKey"));
        assertNotNull(p.get("idfa"));
        assertNotNull(p.get("app_version"));
        assertFalse(p.get("nonce").isEmpty());
        assertFalse("the secret is never sent", p.containsKey("AccessSecret"));
        // An MD5 digest is 16 bytes, which is 32 upper-case hex digits.
        assertTrue(p.get("sign").matches("[0-9A-F]{32}"));
        assertEquals(expectedSign(p, secret), p.get("sign"));
    }

    /** The rule, recomputed: name-sorted name=value pairs without sign/device_info/ua, plus AccessSecret,
     *  joined with '&', URL-encoded as a whole, MD5, upper case. */
    static String expectedSign(Map<String, String> p, String secret) throws Exception {
        // TreeMap orders the keys by case-sensitive String order, so upper-case names such as
        // AccessKey and AccessSecret sort before lower-case ones such as app_version.
        TreeMap<String, String> signed = new TreeMap<>(p);
        signed.remove("sign");
        signed.remove("device_info");
        signed.remove("ua");
        signed.put("AccessSecret", secret);
        StringJoiner joined = new StringJoiner("&");
        signed.forEach((k, v) -> joined.add(k + "=" + v));
        // For example, the pairs AccessSecret=s, a=1 and b=x y join to "AccessSecret=s&a=1&b=x y".
        // URLEncoder turns that into "AccessSecret%3Ds%26a%3D1%26b%3Dx+y" before hashing: "="
        // becomes %3D, "&" becomes %26, and the space becomes "+".
        byte[] md5 = MessageDigest.getInstance("MD5").digest(
                URLEncoder.encode(joined.toString(), "UTF-8").getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            // Masking to 0–255 makes a negative byte such as -1 print as FF, and %02X pads a small
            // value such as 10 to "0A".
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    /** A request's parameters: its query and its form body, decoded. */
    static Map<String, String> params(RecordedRequest r) {
        // The map is filled from the query first and then from the body, so a body field overrides
        // a query field with the same name.
        Map<String, String> p = new LinkedHashMap<>();
        HttpUrl url = r.getRequestUrl();
        for (String name : url.queryParameterNames()) {
            p.put(name, url.queryParameter(name));
        }
        // Reading a clone leaves the recorded body unread. A GET's empty body splits to [""],
        // which has no "=" and is skipped; a pair with an empty name (an "=" at position 0) is
        // skipped too.
        for (String pair : r.getBody().clone().readUtf8().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                // URLDecoder turns "+" into a space, so the user agent's "a+b" decodes back
                // correctly only if the client sent the plus as %2B.
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    /** Google Play services' advertising-id service, as a device has it (the SDK blocks on it at init). */
    static void registerAdvertisingId(Application app) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "com.google.android.gms.ads.identifier.service.AdvertisingIdService"),
                new AdvertisingIdBinder("gaid-t3", false));
    }
}
