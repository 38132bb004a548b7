/*
 * Checks the launcher's routing, with Robolectric recording started activities rather than running
 * them. With no saved user, the start screen asks for login and login asks for a university. With
 * a user saved, an OK from login opens the main screen, and once the user is cleared an OK from
 * main routes back to login. A cancelled login finishes the start screen.
 */
package vn.evrero.uismobie;

import android.app.Activity;
import android.content.Intent;

import evrero.uis.core.page.ActivityUniversities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import support.App;
import vn.evrero.uismobie.common.UserManager;
import vn.evrero.uismobie.model.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: start routing from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        // Clears saved state so each test begins with no saved user.
        App.reset();
    }

    /**
     * Returns the class name of the next activity started for result; a started activity is
     * expected, since with none there is no intent to read.
     */
    private static String next(ShadowActivity activity) {
        return activity.getNextStartedActivityForResult().intent.getComponent().getClassName();
    }

    @Test
    public void withoutSavedUserOpensLoginWhichAsksForAUniversity() {
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        ShadowActivity shadow = shadowOf(start);
        assertEquals(ActivityLogin.class.getName(), next(shadow));

        // Built on its own rather than from the recorded intent, and still expected to start the
        // university picker.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        assertEquals(ActivityUniversities.class.getName(), next(shadowOf(login)));
    }

    @Test
    public void savedUserOpensMainAndOkRoutesAgainOtherResultsClose() {
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        ShadowActivity shadow = shadowOf(start);
        Intent login = shadow.getNextStartedActivityForResult().intent;

        User user = new User();
        user.token = "t";
        user.studentId = "SV1";
        UserManager.saveUser(user);
        // receiveResult delivers the result to the start screen for the login request it made, now
        // with a user saved.
        shadow.receiveResult(login, Activity.RESULT_OK, null);
        Intent main = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        // The start screen stays open while main runs, so later results still reach it.
        assertFalse(start.isFinishing());

        UserManager.reset();
        // With the user cleared, an OK from main routes to login again.
        shadow.receiveResult(main, Activity.RESULT_OK, null);
        assertEquals(ActivityLogin.class.getName(), next(shadow));

        // A cancelled login finishes the start screen.
        shadow.receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(start.isFinishing());
    }
}
