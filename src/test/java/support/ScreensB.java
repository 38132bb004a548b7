package support;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.time.Duration;

import org.robolectric.Robolectric;

import vn.evrero.uismobie.ActivityMain;
import vn.evrero.uismobie.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the screens of the study, exam, score, tuition and map tests: the signed-in
 * main screen, its drawer, and the rows and sticky headers of a RefreshRecyclerView.
 */
public final class ScreensB {
    private ScreensB() {
    }

    /** Signs the student in and builds the main screen, as the start screen does after login. */
    public static ActivityMain main() {
        App.signIn();
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    /** Taps the drawer entry at list position (the header row is 0) and waits for its fragment. */
    public static <F extends Fragment> F open(final ActivityMain main, int position, final Class<F> type) {
        // The drawer's own list: the timetable's pages hold ListViews with the same id.
        ListView drawer = (ListView) ((View) main.findViewById(R.id.profileView).getParent()).findViewById(R.id.listView);
        shadowOf(drawer).performItemClick(position);
        Wait.until(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.fragment)));
        return type.cast(main.getSupportFragmentManager().findFragmentById(R.id.fragment));
    }

    /** The list inside the RefreshRecyclerView under root, once it shows count rows. */
    public static RecyclerView rows(View root, final int count) {
        final RecyclerView list = (RecyclerView) root.findViewById(dn.library.utility.R.id.dn_cv_recycler_view);
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    /** The row at position, scrolled into sight and laid out. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Runs the frames that lay the rows out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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
