package support;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import vn.evrero.uismobie.ActivityMain;

import static org.robolectric.Shadows.shadowOf;

/** Test support for the main screen, timetable, messages and reminders: a signed-in ActivityMain. */
public final class ScreensA {
    private ScreensA() {
    }

    /** Signs the student in and opens the main screen as ActivityStart does. */
    public static ActivityMain main() {
        App.signIn();
        return Robolectric.buildActivity(ActivityMain.class, new Intent()).setup().get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every view of the class under root, depth first. */
    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
