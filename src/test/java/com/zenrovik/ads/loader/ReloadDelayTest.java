/*
 * Checks how long each ad manager waits before reloading, for each kind of list answer, without a
 * network call for the list. Answers are parsed with the same converter used for live responses
 * and passed straight to onResponse or onFailure on a fresh manager. Then the main looper is
 * advanced one second at a time until the pending reload message fires. A shadow package manager
 * marks one bundle as installed, and a fake reporter collects the campaigns passed to reportBatch.
 * Both manager types are run through the same cases.
 */
package com.zenrovik.ads.loader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.data.converter.ApiConverterFactory;
import com.zenrovik.ads.model.ApiResponse;
import com.zenrovik.ads.model.Campaign;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;

/** The managers' reload delays by list response code (BaseAdvertising.onResponse/onFailure with getDelay). */
@RunWith(RobolectricTestRunner.class)
public class ReloadDelayTest {
    /**
     * Campaign template: %d is the type that picks the manager kind, %s is the bundle id, and the
     * video URL is left empty.
     */
    private static final String CAMPAIGN = "{\"type\":%d,\"ecpm\":\"5\",\"bundle_id\":\"%s\",\"media\":{\"video_url\":\"\"}}";
    private final MockWebServer server = new MockWebServer();
    /**
     * Campaigns passed to reportBatch by any manager built here; cleared at the end of each type's
     * pass.
     */
    private final List<Campaign> batch = new ArrayList<>();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void reloadDelayFollowsResponseCode() throws Exception {
        for (int i = 0; i < 10; i++) {
            server.enqueue(new MockResponse().setBody("{\"code\":0}")); // age reports of the interstitial
        }
        System.setProperty("wudi.ads.base.url", server.url("/api/").toString().replace("localhost", "127.0.0.1"));
        // Sets the context field directly instead of calling init.
        WudiAd.sContext = RuntimeEnvironment.getApplication();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Registers this bundle as installed, so campaigns naming it count as already installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);

        // Type 1 builds a RewardedVideoManager and type 2 an InterstitialAd; see manager.
        for (int type = 1; type <= 2; type++) {
            String fresh = String.format(CAMPAIGN, type, "com.example.fresh");
            String old = String.format(CAMPAIGN, type, "com.example.installed");
            // One fresh and one installed campaign: the list counts as filled, so no reload is
            // scheduled, and the installed one goes to reportBatch.
            assertEquals("filled: no reload", 0, delayAfter(type, list(0, fresh + "," + old)));
            assertEquals("installed campaigns are reported", 1, batch.size());
            assertEquals("com.example.installed", batch.get(0).getBundleId());
            assertEquals("empty list", 120_000, delayAfter(type, list(0, "")));
            // If every campaign names an installed app, the reload waits 60 s, half the 120 s wait
            // for an empty list.
            assertEquals("only installed", 60_000, delayAfter(type, list(0, old)));
            assertEquals(60_000, delayAfter(type, "{\"code\":10000}"));
            // Code 10001 schedules no reload at all, unlike 10000.
            assertEquals(0, delayAfter(type, "{\"code\":10001}"));
            assertEquals("http error", 60_000, delayAfter(type, null));
            BaseAdvertising<ApiResponse<ApiResponse.Data<List<Campaign>>>> failed = manager(type);
            // onFailure is called directly with a null call, as if the request had failed.
            failed.onFailure(null, new IOException("offline"));
            assertEquals("network failure", 60_000, pendingReload(failed));
            // Without this, the next type's batch.size() check would also count this type's
            // installed campaign.
            batch.clear();
        }
    }

    private static String list(int code, String items) {
        return "{\"code\":" + code + ",\"country_code\":\"US\",\"data\":{\"list\":[" + items + "]}}";
    }

    /** The delay of the reload a new manager schedules for this list answer (null: an HTTP 500). */
    @SuppressWarnings("unchecked")
    private long delayAfter(int type, String body) throws Exception {
        BaseAdvertising<ApiResponse<ApiResponse.Data<List<Campaign>>>> manager = manager(type);
        if (body == null) {
            manager.onResponse(null, Response.error(500, ResponseBody.create("oops", null)));
        } else {
            // The converter type is the first type argument of getRewardVideoList's declared
            // generic return type, so the body is parsed into the same ApiResponse shape a list
            // call produces.
            Type listType = ((ParameterizedType) ApiService.class.getMethod("getRewardVideoList", int.class,
                    String.class, String.class, String.class).getGenericReturnType()).getActualTypeArguments()[0];
            Object parsed = new ApiConverterFactory().responseBodyConverter(listType, new Annotation[0], null)
                    .convert(ResponseBody.create(body, null));
            manager.onResponse(null, Response.success((ApiResponse<ApiResponse.Data<List<Campaign>>>) parsed));
        }
        return pendingReload(manager);
    }

    private BaseAdvertising<ApiResponse<ApiResponse.Data<List<Campaign>>>> manager(int type) {
        VideoReportListener reporter = new VideoReportListener() {
            public void reportClick(Campaign campaign) { }
            public void reportImpression(Campaign campaign, String ua) { }
            public void reportBidding(Campaign campaign, String bidEcpm, boolean winner) { }
            public void reportBatch(List<Campaign> items) { batch.addAll(items); }
            public void reportSession() { }
            public void reportEvent(String event, String eventValue) { }
            public void reportAge(boolean yes) { }
        };
        // Every call gives a new manager, so a reload left pending by an earlier case cannot
        // affect the next one.
        return type == 1 ? new RewardedVideoManager(reporter) : new InterstitialAd(reporter);
    }

    /** Runs the clock a second at a time until the reload message (MSG_RELOAD) fires: its delay in ms, 0 if none. */
    private static long pendingReload(BaseAdvertising<?> manager) {
        long seconds = 0;
        // Time advances in whole seconds, so a 60 s reload stops the loop at seconds = 60 and
        // returns 60000, and no pending message returns 0. A delay that is not a whole second is
        // rounded up. Once the cap is passed the loop stops at 601 and returns 601000.
        while (manager.handler.hasMessages(MessageCodes.MSG_RELOAD) && seconds <= 600) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            seconds++;
        }
        return seconds * 1000;
    }
}
