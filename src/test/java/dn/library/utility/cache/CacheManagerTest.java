/*
 * Exercises CacheManager through its static API against a local image server. Text saves show up
 * later, while data text can be read back at once. A saved image goes to an images folder under
 * the MD5 of its URL, and the cache size counts the bytes of each new file once. Tests learn that
 * earlier background work has finished by waiting on the server's hit counter or on a no-op task
 * queued on AsyncTask's serial executor.
 */
package dn.library.utility.cache;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import dn.library.utility.DNUtility;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import support.ImageServer;
import support.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CacheManager as a caller uses it: text and data caches, saved images, cache size and clear. */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    private Activity activity;
    private ImageServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DNUtility.initialize(activity, "cache-test");
        server = new ImageServer(40, 30);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static long bytes() {
        // getCacheSize reports megabytes, so multiplying by 1024 twice and rounding gives bytes;
        // for example, 0.000019073 MB rounds to 20 bytes.
        return Math.round(CacheManager.getCacheSize() * 1024 * 1024);
    }

    @Test
    public void textAndDataCachesKeepTheTextAndCountOnlyNewFiles() {
        assertNull(CacheManager.getText("GetMessages1"));
        CacheManager.saveText("GetMessages1", "Thông báo");
        // A null key is ignored instead of throwing.
        CacheManager.saveText(null, "ignored");
        Wait.until(() -> CacheManager.getText("GetMessages1") != null);
        assertEquals("Thông báo", CacheManager.getText("GetMessages1"));

        CacheManager.saveDataText("programs", "[1,2]");
        assertEquals("[1,2]", CacheManager.getDataText("programs"));
        // Each new file counts once: the text's UTF-8 bytes, which exceed its character count
        // because of the accented letters, plus five bytes for [1,2].
        long size = "Thông báo".getBytes(StandardCharsets.UTF_8).length + 5;
        assertEquals(size, bytes());
        // A rewrite replaces the text but does not count again.
        CacheManager.saveDataText("programs", "[1,2,3,4]");
        assertEquals("[1,2,3,4]", CacheManager.getDataText("programs"));
        assertEquals(size, bytes());
    }

    @Test
    public void savedImageIsServedFromItsLocalPathAndCountedOnce() {
        String url = server.url("a.png");
        // Before a save, getImageUrl returns the remote URL unchanged.
        assertEquals(url, CacheManager.getImageUrl(url));
        CacheManager.saveImage(activity, url);
        Wait.until(() -> bytes() > 0);
        String local = CacheManager.getLocalPath(url);
        // The local name is the URL's MD5 inside an images folder, and getImageUrl now returns
        // that path.
        assertTrue(local.endsWith("/images/" + DNUtility.toMD5(url)));
        assertEquals(local, CacheManager.getImageUrl(url));
        assertEquals(server.png.length, new File(local).length());
        assertEquals(server.png.length, bytes());

        // Saved again, the file is replaced and counted once.
        int hits = server.hits.get();
        CacheManager.saveImage(activity, url);
        Wait.until(() -> server.hits.get() > hits);
        // Tasks run one after another, so this runs once the second save is done.
        AtomicBoolean saved = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> saved.set(true));
        Wait.until(saved::get);
        assertEquals(server.png.length, bytes());
    }

    @Test
    public void anImageCutHalfwayIsNotKept() {
        server.gate.countDown();
        String url = server.url("cut.png");
        CacheManager.saveImage(activity, url);
        // Waits for two hits on the server, then for the serial executor to drain, and only then
        // checks that no local copy is served.
        Wait.until(() -> server.hits.get() == 2);
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        Wait.until(done::get);
        assertEquals(url, CacheManager.getImageUrl(url));
    }

    @Test
    public void savingAnImageOfflineOnlyWarns() throws Exception {
        // With no active network, the save only shows the warning toast: the server gets no
        // request and no file is written.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String url = server.url("b.png");
        CacheManager.saveImage(activity, url);
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Vui lòng kiểm tra kết nối mạng!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.hits.get());
        assertFalse(new File(CacheManager.getLocalPath(url)).exists());
    }

    @Test
    public void clearEmptiesImagesAndTextsKeepsDataAndResetsTheSize() {
        String url = server.url("c.png");
        CacheManager.saveImage(activity, url);
        CacheManager.saveText("GetScores", "{}");
        CacheManager.saveDataText("programs", "[1]");
        Wait.until(() -> new File(CacheManager.getLocalPath(url)).exists() && CacheManager.getText("GetScores") != null);

        AtomicBoolean after = new AtomicBoolean();
        // The callback runs once clearing is done, so the checks below wait on it.
        CacheManager.clearCache(activity, () -> after.set(true));
        Wait.until(after::get);
        // The image and text caches are emptied, the data text survives, and both the byte count
        // and the size string drop to zero.
        assertEquals(url, CacheManager.getImageUrl(url));
        assertNull(CacheManager.getText("GetScores"));
        assertEquals("[1]", CacheManager.getDataText("programs"));
        assertEquals(0, bytes());
        assertEquals("0", CacheManager.getCacheSizeString());
    }
}
