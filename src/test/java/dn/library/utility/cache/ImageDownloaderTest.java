/*
 * Tests ImageDownloader against a local server that serves a 2000x1000 image and counts its hits.
 * A download goes through CacheManager's file cache into an in-memory cache, and the caller's
 * ResponseBitmap hears onStarted, onError and onResponse as they happen. A memory hit answers
 * synchronously. setUp fixes the device's total memory through the shadow ActivityManager before
 * the downloader is built, because the decode size depends on it. Tests read the hit count to tell
 * a network fetch from a cache hit.
 */
package dn.library.utility.cache;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import dn.library.utility.DNUtility;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.ImageServer;
import support.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ImageDownloader against a local image server: file cache, memory, size classes, remove, release. */
@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {
    private Activity activity;
    private ImageServer server;
    private ImageDownloader downloader;

    /** Records what a caller's ResponseBitmap is told. */
    static class Got extends ResponseBitmap {
        /**
         * Events in the order the downloader reported them; bitmap holds the last one delivered,
         * which is null after a failure.
         */
        final List<String> events = new ArrayList<>();
        Bitmap bitmap;

        @Override public void onStarted() { events.add("started"); }
        @Override public void onError() { events.add("error"); }

        @Override
        public void onResponse(Bitmap bitmap) {
            events.add("response");
            this.bitmap = bitmap;
        }
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DNUtility.initialize(activity, "images-test");
        // A 512 MB phone: thumbnails aim at 110 px, large images at 896 px.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 500_000_000L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        server = new ImageServer(2000, 1000);
        downloader = new ImageDownloader(activity, 8, 4);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits only for onResponse, which still comes last after an error, so failed downloads return
     * too.
     */
    private Got download(ImageSize size, String url) {
        Got got = new Got();
        downloader.downloadAsync(size, url, got);
        Wait.until(() -> got.events.contains("response"));
        return got;
    }

    @Test
    public void downloadsThroughTheFileCacheIntoMemory() {
        String url = server.url("photo.png");
        Got first = download(ImageSize.THUMBNAIL, url);
        // One request reached the server, and the file cache holds all of its bytes.
        assertEquals(1, server.hits.get());
        assertEquals(server.png.length, new File(CacheManager.getLocalPath(url)).length());

        // A memory hit answers at once, without onStarted and without the server.
        Got second = new Got();
        // The overload without a size is answered synchronously from memory, so the events are
        // checked right after the call.
        downloader.downloadAsync(url, second);
        assertEquals("[response]", second.events.toString());
        assertSame(first.bitmap, second.bitmap);

        List<String> paths = new ArrayList<>();
        downloader.downloadAsync(url, new ResponseLocalPath() {
            @Override public void onResponse(String localPath) { paths.add(localPath); }
        });
        // A local-path request for a cached URL gets the file's absolute path without a new server
        // hit.
        assertEquals("[" + new File(CacheManager.getLocalPath(url)).getAbsolutePath() + "]", paths.toString());
        assertEquals(1, server.hits.get());
    }

    @Test
    public void sizeClassesRemoveAndRelease() {
        String url = server.url("wide.png");
        // 2000x1000 halves to 1000x500, 500x250 and then 250x125; a further halving to 125x62
        // would fall below 220x110, so the thumbnail is 250x125.
        Bitmap thumbnail = download(ImageSize.THUMBNAIL, url).bitmap;
        // 2000x1000 halved while both halves still reach 220x110.
        assertEquals(250, thumbnail.getWidth());
        assertEquals(125, thumbnail.getHeight());

        // Removed from memory, the next request decodes the cached file, here at the large size.
        downloader.remove(url);
        Got large = new Got();
        downloader.downloadAsync(ImageSize.LARGE, url, large);
        // The bitmap comes from the file cache, not memory, so onStarted fires before onResponse,
        // and the server is not asked again.
        assertEquals("[started, response]", large.events.toString());
        assertEquals(1000, large.bitmap.getWidth());
        assertEquals(1, server.hits.get());
        // Removing the URL from memory leaves the bitmap already handed out unrecycled.
        assertFalse(thumbnail.isRecycled());

        // release recycles the bitmaps held in memory; the next large request decodes the file
        // again, at 1000x500.
        downloader.release();
        assertTrue(large.bitmap.isRecycled());
        assertEquals(500, download(ImageSize.LARGE, url).bitmap.getHeight());
    }

    @Test
    public void aFailedDownloadReportsAnErrorThenNull() {
        String url = server.url("missing.png");
        Got got = download(ImageSize.THUMBNAIL, url);
        // The events end with error followed by a null response, and no file is left in the cache.
        assertTrue(got.events.toString().endsWith("error, response]"));
        assertNull(got.bitmap);
        assertFalse(new File(CacheManager.getLocalPath(url)).exists());
    }

    @Test
    public void anImageOverTheMemoryBudgetIsDeliveredUnrecycled() {
        // Built with Integer.MAX_VALUE as the first argument and the extra flag set; the delivered
        // bitmap must still be usable.
        downloader = new ImageDownloader(activity, Integer.MAX_VALUE, 4, true);
        assertFalse(download(ImageSize.THUMBNAIL, server.url("photo.png")).bitmap.isRecycled());
    }

    @Test
    public void requestsInOneMillisecondEachTakeADownloadSlot() throws Exception {
        // Reads the private map of running downloads to count the entries two requests leave
        // behind.
        Field current = ImageDownloader.class.getDeclaredField("mCurrent");
        current.setAccessible(true);
        long start;
        int i = 0;
        // Retries with a fresh downloader and new URLs until both calls land in one millisecond,
        // so the check covers that case.
        do {   // two rows bound within the same millisecond
            downloader = new ImageDownloader(activity, 8, 4);
            start = Calendar.getInstance().getTimeInMillis();
            downloader.downloadAsync(server.url("a" + i), new Got());
            downloader.downloadAsync(server.url("b" + i++), new Got());
        } while (Calendar.getInstance().getTimeInMillis() != start);
        // Two distinct URLs must take two entries even when both were made within one millisecond.
        assertEquals(2, ((Map<?, ?>) current.get(downloader)).size());
    }

    @Test
    public void aDownloadCutHalfwayIsNeitherServedWhileWritingNorKept() throws Exception {
        String url = server.url("cut.png");
        File file = new File(CacheManager.getLocalPath(url));
        // True while any file in the images folder whose name starts with the cache name holds
        // bytes, which covers a partial file under a longer name as well as the final one.
        Callable<Boolean> written = () -> Arrays.stream(file.getParentFile().listFiles())
                .anyMatch(f -> f.getName().startsWith(file.getName()) && f.length() > 0);
        List<String> paths = new ArrayList<>();
        ResponseLocalPath response = new ResponseLocalPath() {
            @Override public void onResponse(String localPath) { paths.add(localPath); }
        };
        downloader.downloadAsync(url, response);
        Wait.until(written);
        // Asked again while the first download is still writing: no path to half a file.
        downloader.downloadAsync(url, response);
        assertTrue(paths.isEmpty());
        // Releasing the gate lets the server end the cut response; both waiting requests then get
        // null, and nothing is left on disk.
        server.gate.countDown();
        Wait.until(() -> paths.size() == 2);
        assertEquals("[null, null]", paths.toString());
        assertFalse(written.call());
    }
}
