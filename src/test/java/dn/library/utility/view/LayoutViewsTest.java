/*
 * Checks four layout views on a Robolectric AppCompatActivity. These are CoordinateRecycler's
 * place holder taken from an XML attribute, CoordinateTabView's tabs tracking its pager,
 * TabControl's position, listener and swipe switch, and ProgressView keeping at most one overlay
 * in its container. show sets a view as the content and idles the main looper, so layout and
 * posted work finish before any assertion. swipe feeds the pager a synthetic drag and then lets
 * its settling scroll run.
 */
package dn.library.utility.view;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import dn.library.utility.R;
import dn.library.utility.model.TabHolder;
import dn.library.utility.view.model.RecyclerAdapter;
import dn.library.utility.view.model.RecyclerType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The coordinator layouts, the tab control with its pager, and the progress overlay. */
@RunWith(RobolectricTestRunner.class)
public class LayoutViewsTest {
    private AppCompatActivity activity;

    /** A page of a tab: a text. */
    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // Any view will do here; the tabs only need pages to attach.
            return new TextView(inflater.getContext());
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private <V extends View> V show(V view) {
        activity.setContentView(view);
        // Robolectric pauses the main looper, so layout and posted work run only when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** A finger drags across the pager by dx and lets go. */
    private static void swipe(ViewPager pager, int dx) {
        long t = SystemClock.uptimeMillis();
        // The drag starts 10 px from the edge it moves away from, halfway down; for example, on a
        // 480 px wide pager with dx -250 it runs from x 470 to x 220.
        int x = dx < 0 ? pager.getWidth() - 10 : 10, y = pager.getHeight() / 2;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 20 ms apart, each adding a tenth of dx, so the last one reaches x + dx;
            // the up event follows 20 ms later.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y, 0));
        // A second of looper time lets the pager's settling scroll finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void coordinateRecyclerGivesItsPlaceHolderToTheList() {
        CoordinateRecycler view = show(new CoordinateRecycler(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.place_holder, "Chưa có tin nhắn").build()));
        // An adapter with no items, so the place holder is expected to be visible.
        view.getRefreshRecyclerView().setAdapter(new RecyclerAdapter(activity, RecyclerType.VERTICAL) {
            public int getItemCount() { return 0; }
        });
        TextView placeHolder = view.getRefreshRecyclerView().findViewById(R.id.dn_cv_place_holder_view);
        assertEquals("Chưa có tin nhắn", placeHolder.getText().toString());
        assertEquals(View.VISIBLE, placeHolder.getVisibility());
    }

    @Test
    public void coordinateTabViewTabsFollowItsPager() {
        CoordinateTabView view = show(new CoordinateTabView(activity));
        view.getViewPager().setAdapter(new PagerAdapter() {
            public int getCount() { return 2; }
            // The page object is the TextView itself, so identity decides which view belongs to
            // it.
            public boolean isViewFromObject(View view, Object object) { return view == object; }

            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(activity);
                container.addView(page);
                return page;
            }
        });
        // One tab is made per pager page, and selecting tab 1 is expected to move the pager to
        // page 1.
        view.getTabLayout().setupWithViewPager(view.getViewPager());
        assertEquals(2, view.getTabLayout().getTabCount());
        view.getTabLayout().getTabAt(1).select();
        assertEquals(1, view.getViewPager().getCurrentItem());
    }

    @Test
    public void tabControlFromXmlSwitchesPagesByTabAndBySwipeUnlessTurnedOff() {
        // tab_at_bottom and hide_line are checked below: the tab strip must lie under the pager
        // and the line view must be GONE.
        TabControl view = show(new TabControl(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tab_at_bottom, "true").addAttribute(R.attr.hide_line, "true").build()));
        List<Integer> changes = new ArrayList<>();
        // Records each position the listener is given, in order.
        view.setTabChangedListener(changes::add);
        view.setUpTabs(new ArrayList<>(Arrays.asList(new TabHolder("Điểm", 0, new Page()), new TabHolder("Học phí", 0, new Page()))),
                android.R.layout.simple_list_item_1);
        // Idled so the page fragments are attached before the views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TabWidget tabs = view.findViewById(android.R.id.tabs);
        ExpressPager pager = view.getPager();
        assertTrue(tabs.getTop() >= pager.getBottom());
        assertEquals(View.GONE, view.findViewById(R.id.line).getVisibility());
        assertEquals(0, view.getCurrentPosition());

        // Robolectric's TabHost keeps the tabs to itself; choosing one is what a tap on it does.
        TabHost host = view.findViewById(android.R.id.tabhost);
        host.setCurrentTab(1);
        assertEquals(1, view.getCurrentPosition());
        assertEquals(Arrays.asList(1), changes);

        // A rightward drag goes back to page 0; after setSwipe(false), a leftward drag is expected
        // to leave the page unchanged.
        swipe(pager, 250);
        assertEquals(0, view.getCurrentPosition());
        pager.setSwipe(false);
        swipe(pager, -250);
        assertEquals(0, view.getCurrentPosition());

        // Null data leaves the tabs and their pages as they are.
        view.setUpTabs(null, android.R.layout.simple_list_item_1);
        host.setCurrentTab(0);
        // Tab 0 still reports to the listener after the null call, so the tabs kept their wiring.
        assertEquals(Arrays.asList(1, 0), changes);
    }

    @Test
    public void progressViewShowsHidesAndStaysWhileBlocked() {
        RelativeLayout container = new RelativeLayout(activity);
        // ProgressView(activity) looks for its container under this id, and the test expects it to
        // need a RelativeLayout there.
        container.setId(R.id.dn_main_container);
        show(container);
        ProgressView progress = new ProgressView(activity);
        progress.show();
        assertTrue(progress.isShowing());
        // A second show while already showing is expected to leave a single overlay child.
        progress.show();
        assertEquals(1, container.getChildCount());
        progress.hide();
        assertFalse(progress.isShowing());

        // Blocked over the shown overlay, and again: still one overlay.
        progress.show();
        progress.showBlocked();
        progress.showBlocked();
        progress.hide();
        progress.show();
        progress.show(container);
        // Through show, two blocked shows, hide and show(container), the container holds one
        // overlay; only hideUnblocked empties it.
        assertEquals(1, container.getChildCount());
        progress.hideUnblocked();
        assertEquals(0, container.getChildCount());

        // Without a RelativeLayout under the id nothing is shown; a container can be given instead.
        show(new FrameLayout(activity)).setId(R.id.dn_main_container);
        // The content is now a FrameLayout carrying this id, so the id-based ProgressView finds no
        // RelativeLayout and shows nothing.
        ProgressView other = new ProgressView(activity, R.id.dn_main_container);
        other.show();
        assertFalse(other.isShowing());
        // Passing the earlier RelativeLayout directly shows the overlay there.
        other.show(container);
        assertTrue(other.isShowing());
    }
}
