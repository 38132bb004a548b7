/*
 * Polls a condition every 20 ms for up to 20 seconds, running the main looper's queued tasks
 * between polls. It idles once more after success, so tasks posted by the delivering callback also
 * run.
 */
package support;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper until background work (AsyncTask, executors, HTTP) has delivered. */
public final class Wait {
    private Wait() {
    }

    public static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // fail throws an Error, which passes through; exceptions from the condition or from
            // sleep are wrapped here.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
