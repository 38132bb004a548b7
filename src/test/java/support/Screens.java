package support;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import vn.evrero.uismobie.ActivityMain;
import vn.evrero.uismobie.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the app's screens: the signed-in main screen, its drawer, and the rows and
 * sticky headers of a RefreshRecyclerView.
 */
public final class Screens {
    private Screens() {
    }

    /** Signs the student in and builds the main screen, as the start screen does after login. */
    public static ActivityMain main() {
        App.signIn();
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    /** The drawer's list; the timetable's day pages hold lists with the same id. */
    public static ListView drawer(Activity main) {
        return (ListView) ((ViewGroup) main.findViewById(R.id.profileView).getParent()).findViewById(R.id.listView);
    }

    /** Taps the drawer entry at list position (the header row is 0) and waits for its fragment. */
    public static <F extends Fragment> F open(final ActivityMain main, int position, final Class<F> type) {
        shadowOf(drawer(main)).performItemClick(position);
        Wait.until(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.fragment)));
        return type.cast(main.getSupportFragmentManager().findFragmentById(R.id.fragment));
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

    /** The list inside the RefreshRecyclerView under root, once it shows count rows. */
    public static RecyclerView rows(View root, final int count) {
        final RecyclerView list = (RecyclerView) root.findViewById(dn.library.utility.R.id.dn_cv_recycler_view);
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    /** The row at position, scrolled into sight and laid out. */
    public static View row(RecyclerView list, int position) {
        // Runs the frames that lay the rows out, again when a late reply has just set a new adapter
        // (Robolectric's Spinner.setSelection also fires the listener, so some pages load twice).
        for (int i = 0; i < 20 && list.findViewHolderForAdapterPosition(position) == null; i++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The view id in the row at position. */
    public static TextView text(RecyclerView list, int position, int id) {
        return (TextView) row(list, position).findViewById(id);
    }

    /** The text of the sticky header drawn above the row at position. */
    public static String header(RecyclerView list, int position) {
        StickyRecyclerHeadersDecoration headers = (StickyRecyclerHeadersDecoration) list.getItemDecorationAt(0);
        return ((TextView) headers.getHeaderView(list, position).findViewById(dn.library.utility.R.id.dn_container)).getText().toString();
    }
}
