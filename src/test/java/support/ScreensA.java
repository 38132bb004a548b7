package support;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import vn.evrero.uismobie.ActivityMain;
import vn.evrero.uismobie.R;

import static org.robolectric.Shadows.shadowOf;

/** Test support for the main screen, timetable, messages and reminders: a signed-in ActivityMain. */
public final class ScreensA {
    private ScreensA() {
    }

    /** Signs the student in and opens the main screen as ActivityStart does. */
    public static ActivityMain main() {
        App.signIn();
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    /** The drawer's list; the timetable's day pages hold lists with the same id. */
    public static ListView drawer(Activity main) {
        return (ListView) ((ViewGroup) main.findViewById(R.id.profileView).getParent()).findViewById(R.id.listView);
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
