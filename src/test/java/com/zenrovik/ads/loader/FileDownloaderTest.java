/*
 * Exercises FileDownloader against a MockWebServer whose dispatcher logs each path in hits. The
 * server answers with a 404, an empty body, an empty-then-valid body or a valid video, depending
 * on the path. Downloads report to a RewardedVideoManager's handler, and that manager's listener
 * records each load success in loaded. The tests expect an empty or missing file to be fetched
 * exactly twice and not stored. A file that succeeds on retry must be kept without its .tmp file,
 * a valid cached copy reused, and an emptied cached copy fetched again.
 */
package com.zenrovik.ads.loader;

import static org.junit.Assert.*;

import com.wd.testing.TestEnv;
import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.WudiRewardedVideoListener;
import com.zenrovik.ads.model.MediaInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** FileDownloader's temp file, validation and single retry, as a manager's handler drives them. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    /**
     * The bytes served as a good video; stored files are compared against them byte for byte.
     */
    private static final byte[] VIDEO = "\0\0\0\030ftypisomvideo".getBytes();
    private final MockWebServer server = new MockWebServer();
    /**
     * Both lists are copy-on-write because the server's dispatcher thread and the handler append
     * to them while the test thread reads and counts them.
     */
    private final List<String> hits = new CopyOnWriteArrayList<>();
    private final List<String> loaded = new CopyOnWriteArrayList<>();
    private RewardedVideoManager manager;

    @Before
    public void setUp() {
        WudiAd.sContext = RuntimeEnvironment.getApplication();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                hits.add(r.getPath());
                switch (r.getPath()) {
                    case "/missing.mp4":
                        return new MockResponse().setResponseCode(404);
                    case "/late.mp4": // empty the first time
                        // The count already includes this request, since its path was added to
                        // hits just above, so a count of 1 means this is the first fetch.
                        return Collections.frequency(hits, r.getPath()) == 1 ? new MockResponse() : video();
                    case "/ok.mp4":
                        return video();
                    default: // empty body
                        return new MockResponse();
                }
            }
        });
        manager = new RewardedVideoManager(null);
        manager.addRewardedVideoListener(new WudiRewardedVideoListener() {
            public void onRewardedVideoLoadSuccess() { loaded.add("loaded"); }
            public void onRewardedVideoStarted() { }
            public void onRewardedVideoClicked() { }
            public void onRewardedVideoCompleted() { }
            public void onRewardedVideoClosed() { }
        });
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void emptyOrMissingFileIsNotKeptAndRetriedOnlyOnce() throws Exception {
        MediaInfo empty = media("/empty.mp4"), missing = media("/missing.mp4");
        FileDownloader.download(empty, manager.handler);
        FileDownloader.download(missing, manager.handler);
        // Waiting until isDownloading is false for both files ensures the retries have finished,
        // not merely started.
        TestEnv.idleUntil("both fetched twice", () -> Collections.frequency(hits, "/empty.mp4") >= 2
                && Collections.frequency(hits, "/missing.mp4") >= 2
                && !FileDownloader.isDownloading(empty) && !FileDownloader.isDownloading(missing));
        // One more second of idling gives any third attempt time to show; hits must then still be
        // 4, two per file.
        long settle = System.currentTimeMillis() + 1000;
        TestEnv.idleUntil("settled", () -> System.currentTimeMillis() > settle);
        assertEquals("retried once only", 4, hits.size());
        assertEquals(0, loaded.size());
        // Neither a failed result nor a leftover temp file may remain in the video directory.
        assertEquals(0, new File(MediaInfo.getVideoDirectory()).list().length);
    }

    @Test
    public void retriedFileIsKeptAndACachedFileIsReusedOnlyWhileValid() throws Exception {
        MediaInfo late = media("/late.mp4");
        FileDownloader.download(late, manager.handler);
        TestEnv.idleUntil("ready after a retry", () -> loaded.size() == 1);
        // Two hits: the empty first response, then the retry that returned the video.
        assertEquals(2, hits.size());
        assertArrayEquals(VIDEO, Files.readAllBytes(late.getFile().toPath()));
        assertFalse(new File(late.getFilePath() + ".tmp").exists());

        FileDownloader.download(late, manager.handler);
        TestEnv.idleUntil("cached file ready", () -> loaded.size() == 2);
        // The second download of a valid cached file must report success without any new request.
        assertEquals("a valid cached file is not fetched again", 2, hits.size());

        // Emptying the cached file makes it invalid, so the next download must fetch it again and
        // overwrite it.
        Files.write(late.getFile().toPath(), new byte[0]);
        FileDownloader.download(late, manager.handler);
        TestEnv.idleUntil("invalid cached file fetched again", () -> loaded.size() == 3);
        assertEquals(3, hits.size());
        assertArrayEquals(VIDEO, Files.readAllBytes(late.getFile().toPath()));
    }

    private MediaInfo media(String path) {
        MediaInfo m = new MediaInfo();
        m.videoUrl = server.url(path).toString().replace("localhost", "127.0.0.1");
        return m;
    }

    /**
     * Each call builds a new response around the same bytes, so every fetch of a video path
     * returns the full body.
     */
    private static MockResponse video() {
        return new MockResponse().setBody(new Buffer().write(VIDEO));
    }
}
