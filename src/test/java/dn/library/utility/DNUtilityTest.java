/*
 * Checks DNUtility helpers under Robolectric: the MD5 name builder, toasts requested from another
 * thread, the network check and dp-to-pixel conversion. Each test builds its own activity, and
 * only the last one initializes DNUtility.
 */
package dn.library.utility;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import support.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The DNUtility rules the cache, the task pipeline and the views rest on. */
@RunWith(RobolectricTestRunner.class)
public class DNUtilityTest {
    @Test
    public void toMD5IsNullSafeAndGivesAFileName() {
        assertNull(DNUtility.toMD5(null));
        // Known digest of "abc"; a URL becomes 32 lower-case hex characters, no slashes or colons.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DNUtility.toMD5("abc"));
        // Spaces, accented letters, slashes, colons and a query all vanish into the hex digest, so
        // the result works as a file name in the image cache.
        assertTrue(DNUtility.toMD5("http://127.0.0.1:80/a b/ảnh.png?x=1").matches("[0-9a-f]{32}"));
    }

    @Test
    public void showToastFromABackgroundThreadReachesTheMainLooper() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The thread has ended before the wait starts, so the text can only appear if showToast
        // hands the toast to the main looper.
        Thread thread = new Thread(() -> DNUtility.showToast(activity, "from background"));
        thread.start();
        thread.join();
        Wait.until(() -> "from background".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutNetworkNothingIsAvailableAndTheTypeIsNone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric starts with an active network, so the check reads true first; clearing the
        // active network info makes it false and the type NONE.
        assertTrue(DNUtility.isNetworkAvailable(activity));
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(DNUtility.isNetworkAvailable(activity));
        assertEquals("NONE", DNUtility.getNetworkType(activity));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpToPixelScalesByTheDensityKeptAtInitialize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The xhdpi qualifier gives a density of 2.0, so after initialize, 10 dp becomes 20 px.
        DNUtility.initialize(activity, "dn-utility-test");
        assertEquals(20, DNUtility.dpToPixel(10));
    }
}
