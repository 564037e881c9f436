/*
 * Checks that loading campaigns downloads and caches each campaign's video, retries a download
 * that failed, and that init first removes cached files past the age limit. A mock server answers
 * three kinds of path: media downloads, the campaign list, and everything else. Media paths are
 * recorded in order so the dispatcher can fail only the first fetch of one file. List requests are
 * recorded so the test can count them and check their parameters. The test seeds the cache
 * directory with two aged files, runs init, loads the campaigns, then inspects the requests, the
 * callbacks and the files on disk.
 */
package com.zenrovik.ads.loader;

import static org.junit.Assert.*;

import android.app.Application;

import com.wd.testing.TestEnv;
import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.WudiRewardedVideoListener;
import com.zenrovik.ads.WudiRewardedVideos;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A campaign load caches each campaign's video, retrying a failed download; init drops files older than 72 h. */
@RunWith(RobolectricTestRunner.class)
public class MediaCacheTest {
    /**
     * Fixed bytes that every successful download serves; each cached file must hold exactly these
     * bytes.
     */
    private static final byte[] VIDEO = "\0\0\0\030ftypisomvideo".getBytes();
    private static final long HOUR = 3600_000L;
    private final MockWebServer server = new MockWebServer();
    /**
     * Paths of media requests in arrival order, shared with the dispatcher thread, so it uses a
     * copy-on-write list.
     */
    private final List<String> media = new CopyOnWriteArrayList<>();
    private final List<RecordedRequest> lists = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void campaignLoadCachesEachVideoAfterRetryingAFailedDownload() throws Exception {
        // The base address is used for the media URLs inside the list answer and for the API
        // property, so both point at the same mock server.
        String base = server.url("/").toString().replace("localhost", "127.0.0.1");
        // Each %1$s is filled with the same id, so String.format(item, "a") gives ad_id,
        // sub_task_id and title "a", bundle com.example.a and video path media/a.mp4.
        String item = "{\"type\":1,\"ad_id\":\"%1$s\",\"sub_task_id\":\"%1$s\",\"ecpm\":\"5\",\"bundle_id\":\"com.example.%1$s\","
                + "\"media\":{\"video_url\":\"" + base + "media/%1$s.mp4\",\"title\":\"%1$s\"}}";
        String list = "{\"code\":0,\"country_code\":\"US\",\"data\":{\"reward_amount\":10,\"list\":["
                + String.format(item, "a") + "," + String.format(item, "b") + "]}}";
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                String path = r.getPath();
                // The path is appended before the check below, so indexOf (first occurrence)
                // equals size - 1 only on its first request. First a.mp4 request at index 0 gives
                // 0 == 0 and a 500 answer. A later one gives 0 against a larger size - 1, so it
                // gets the video.
                if (path.startsWith("/media/")) {
                    media.add(path);
                    // the first download of a.mp4 fails
                    return path.equals("/media/a.mp4") && media.indexOf(path) == media.size() - 1
                            ? new MockResponse().setResponseCode(500)
                            : new MockResponse().setBody(new Buffer().write(VIDEO));
                }
                if (path.startsWith("/api/reward_video/list")) {
                    lists.add(r);
                    return new MockResponse().setBody(list);
                }
                // Any other call, such as a report, gets a bare success code.
                return new MockResponse().setBody("{\"code\":0}");
            }
        });
        System.setProperty("wudi.ads.base.url", base + "api/");
        Application app = RuntimeEnvironment.getApplication();
        ApiClientSigningTest.registerAdvertisingId(app);
        File dir = new File(app.getCacheDir(), "wudi_ad/video");
        // mkdirs returns false if the directory already exists, so this also proves the cache
        // starts empty.
        assertTrue(dir.mkdirs());
        // Ages of 73 h and 71 h sit on either side of the 72 h limit, so only the first file
        // should be deleted.
        File stale = aged(new File(dir, "stale"), 73 * HOUR);
        File kept = aged(new File(dir, "kept"), 71 * HOUR);

        List<String> loaded = new CopyOnWriteArrayList<>();
        WudiRewardedVideos.addRewardedVideoListener(new WudiRewardedVideoListener() {
            public void onRewardedVideoLoadSuccess() { loaded.add("loaded"); }
            public void onRewardedVideoStarted() { }
            public void onRewardedVideoClicked() { }
            public void onRewardedVideoCompleted() { }
            public void onRewardedVideoClosed() { }
        });
        AtomicBoolean ready = new AtomicBoolean();
        WudiAd.init(app, "key-1", "secret-1", () -> ready.set(true));
        TestEnv.idleUntil("init", ready::get);
        // Deletion is polled rather than asserted right after the init callback.
        TestEnv.idleUntil("stale file removed", () -> !stale.exists());
        assertTrue("a file younger than 72 h stays", kept.exists());

        WudiRewardedVideos.loadRewardedVideo();
        // One load-success callback is expected per campaign, two in all.
        TestEnv.idleUntil("two videos ready", () -> loaded.size() == 2);
        // Two requests for a.mp4: the 500 from the dispatcher, then the retry that succeeds.
        assertEquals("the failed download is fetched again", 2, Collections.frequency(media, "/media/a.mp4"));
        assertEquals(1, Collections.frequency(media, "/media/b.mp4"));
        // The kept file is filtered out, so only files written by this load are counted.
        File[] files = dir.listFiles((d, name) -> !name.equals("kept"));
        assertEquals(2, files.length);
        for (File f : files) {
            // No leftover .tmp name, and the full video bytes in each file.
            assertFalse(f.getName().endsWith(".tmp"));
            assertArrayEquals(VIDEO, Files.readAllBytes(f.toPath()));
        }
        assertTrue(WudiRewardedVideos.hasRewardedVideo());

        // Both campaigns came from a single list request.
        assertEquals(1, lists.size());
        Map<String, String> p = ApiClientSigningTest.params(lists.get(0));
        assertTrue("device_info is sent but not signed", p.containsKey("device_info"));
        ApiClientSigningTest.assertCommonAndSigned(p, "secret-1", app.getPackageName());
        // After everything settles, the count must still be 2, so no extra load-success callback
        // arrives late.
        TestEnv.idle();
        assertEquals(2, loaded.size());
    }

    /**
     * Writes the video bytes, then backdates the modification time by age milliseconds; the assert
     * fails the test if the file system refuses the new time.
     */
    private static File aged(File f, long age) throws Exception {
        Files.write(f.toPath(), VIDEO);
        assertTrue(f.setLastModified(System.currentTimeMillis() - age));
        return f;
    }
}
