/*
 * Checks the storage permission flow of AppPermission under Robolectric. A request goes to the
 * system through the activity, and the shadow application then grants or denies it. The answer
 * comes back through the activity's onRequestPermissionsResult, which hands it to
 * AppPermission.onResponse. The shared answers list records which callback ran, so each test reads
 * the order and number of answers from its string form.
 */
package dn.library.utility;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import dn.library.utility.model.PermissionCallBack;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The storage permission request, answered by the user through the activity's result handler. */
@RunWith(RobolectricTestRunner.class)
public class AppPermissionTest {
    /** A caller's activity hands the system's answer to AppPermission. */
    public static class CallerActivity extends Activity {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Only the request code and permission names are passed on, not the grant results,
            // which is why request() sets the permission state in the shadow application before
            // delivering a result.
            AppPermission.onResponse(this, requestCode, permissions);
        }
    }

    /**
     * JUnit builds a new test instance for each test, so every test starts with an empty list.
     */
    private final List<String> answers = new ArrayList<>();
    private final PermissionCallBack callBack = new PermissionCallBack() {
        public void runAcceptedCallBack() { answers.add("accepted"); }
        public void runCancelledCallBack() { answers.add("cancelled"); }
    };

    /** Requests storage; the user grants (or not) and the system calls the activity back. */
    private List<String> request(boolean grant) {
        CallerActivity activity = Robolectric.buildActivity(CallerActivity.class).setup().get();
        AppPermission.requestStoragePermissions(activity, callBack);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The first permission asked for must be read access to external storage.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        } else {
            shadowOf(activity.getApplication()).denyPermissions(asked.requestedPermissions);
        }
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // Same result for each slot, so the outcome depends on the shadow state set above and not
        // on the array.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { result, result });
        // An answer is delivered once; a repeated result finds no pending callback.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { result, result });
        // The list holds a single entry only if the second delivery was ignored.
        return answers;
    }

    @Test
    public void grantedStorageRunsTheAcceptedCallBack() {
        assertEquals("[accepted]", request(true).toString());
    }

    @Test
    public void refusedStorageRunsTheCancelledCallBack() {
        assertEquals("[cancelled]", request(false).toString());
    }

    @Test
    public void alreadyGrantedAnswersAtOnceWithoutAsking() {
        CallerActivity activity = Robolectric.buildActivity(CallerActivity.class).setup().get();
        // When the permission is already granted, no request reaches the system, and the accepted
        // callback runs before requestStoragePermissions returns.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppPermission.requestStoragePermissions(activity, callBack);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals("[accepted]", answers.toString());
    }

    @Test
    public void anInterruptedRequestIsCancelled() {
        CallerActivity activity = Robolectric.buildActivity(CallerActivity.class).setup().get();
        AppPermission.requestStoragePermissions(activity, callBack);
        // Empty permission and result arrays for the pending request code count as a cancel.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals("[cancelled]", answers.toString());
    }
}
