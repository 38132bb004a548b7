/*
 * Builds each pull-to-refresh view on a Robolectric AppCompatActivity from an AttributeSet
 * carrying place_holder and, for grids, number_of_columns. It then checks the view's place holder,
 * spinner, listeners and layout. show sets the view as the content and runs the paused main
 * looper; placeHolder and refreshLayout reach the shared inner views by their dn_cv ids. pull
 * plays a finger drag and then the animation end that Robolectric never draws, so the refresh
 * listener is reached as it would be on a device. Listener calls and adapter callbacks append to
 * events, whose order several tests assert; Sections, Rows and Terms supply fixed data shaped for
 * those assertions.
 */
package dn.library.utility.view;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import dn.library.utility.R;
import dn.library.utility.adapter.SectionAdapter;
import dn.library.utility.view.model.IGroupItem;
import dn.library.utility.view.model.IProgressListener;
import dn.library.utility.view.model.IWebActionListener;
import dn.library.utility.view.model.RecyclerAdapter;
import dn.library.utility.view.model.RecyclerType;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pull-to-refresh views, each built from XML attributes as a layout would build it. */
@RunWith(RobolectricTestRunner.class)
public class RefreshViewsTest {
    private AppCompatActivity activity;
    /**
     * A new list per test instance; tests compare its whole text, so only calls made inside that
     * test appear.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static AttributeSet attrs(String placeHolder, String columns) {
        Robolectric.AttributeSetBuilder builder = Robolectric.buildAttributeSet().addAttribute(R.attr.place_holder, placeHolder);
        // A null column count leaves number_of_columns out, so only the grids get it.
        return (columns == null ? builder : builder.addAttribute(R.attr.number_of_columns, columns)).build();
    }

    /** Puts the view on screen and lets it lay out. */
    private <V extends View> V show(V view) {
        activity.setContentView(view);
        layout();
        return view;
    }

    private static void layout() {
        // Runs everything queued on the paused main looper, including the layout passes after
        // adapter changes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The place holder's text and whether it shows, e.g. "Trống shown". */
    private static String placeHolder(View view) {
        TextView text = view.findViewById(R.id.dn_cv_place_holder_view);
        // Reads the TextView's text and visibility together, so one equality check covers both.
        return text.getText() + (text.getVisibility() == View.VISIBLE ? " shown" : " hidden");
    }

    private static SwipeRefreshLayout refreshLayout(View view) {
        return view.findViewById(R.id.dn_cv_refresh_view);
    }

    /** A finger drags down the list from its top and lets go, as a user pulls to refresh. */
    private static void pull(View view) throws Exception {
        SwipeRefreshLayout layout = refreshLayout(view);
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // The touch starts at y 5 and moves down in 25 px steps to 600, making 24 moves, each 10
        // ms later; t is advanced in place, so the up event comes 10 ms after the last move.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int y = 25; y <= 600; y += 25) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 600, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric steps the spinner's animation but draws no frame; the frame that ends it is
        // where SwipeRefreshLayout calls its listener, so that frame's onAnimationEnd is played here.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        // onAnimationEnd is protected on View, so reflection has to open it.
        end.setAccessible(true);
        // The spinner is reached as an ImageView child; other children are skipped.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ImageView) {
                end.invoke(layout.getChildAt(i));
            }
        }
    }

    private ArrayAdapter<String> items(String... items) {
        // With no arguments this is an empty adapter, used for the place-holder case.
        return new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items);
    }

    @Test
    public void listViewShowsThePlaceHolderWhenEmptyAndRefreshesWithItsSpinner() throws Exception {
        RefreshListView view = show(new RefreshListView(activity, attrs("Không có dữ liệu", null)));
        view.setOnRefreshListener(() -> events.add("refresh"));
        // The empty adapter shows the place holder; prepare is expected to hide it and start the
        // spinner, and hideRefresh to stop the spinner.
        view.setAdapter(items());
        assertEquals("Không có dữ liệu shown", placeHolder(view));
        view.prepare();
        assertEquals("Không có dữ liệu hidden", placeHolder(view));
        assertTrue(refreshLayout(view).isRefreshing());
        view.hideRefresh();
        assertFalse(refreshLayout(view).isRefreshing());

        // After a pull, the list view is expected to call its listener once and keep spinning
        // until the caller stops it.
        pull(view);
        assertEquals("[refresh]", events.toString());
        assertTrue(refreshLayout(view).isRefreshing());
        view.setAdapter(items("a", "b"));
        // A non-empty adapter keeps the place holder hidden.
        assertEquals("Không có dữ liệu hidden", placeHolder(view));
    }

    @Test
    public void gridViewTakesItsColumnsFromXmlAndReportsToTheProgressListener() throws Exception {
        RefreshGridView view = show(new RefreshGridView(activity, attrs("Trống", "3")));
        view.setProgressListener(new IProgressListener() {
            public void show() { events.add("show"); }
            public void hide() { events.add("hide"); }
        });
        view.setOnRefreshListener(() -> events.add("refresh"));
        view.prepare();
        view.setAdapter(items("a", "b", "c", "d"));
        layout();
        // The grid takes its column count of 3 from the "3" attribute; a layout pass runs before
        // the count is read.
        assertEquals(3, ((GridView) view.findViewById(R.id.dn_cv_grid_view)).getNumColumns());
        assertEquals("Trống hidden", placeHolder(view));
        view.hideRefresh();
        // A pull hides the listener's indicator and stops the spinner before the caller refreshes.
        pull(view);
        // Traced: the pull adds "hide" then "refresh" after the "show" and "hide" already
        // recorded; unlike the list view, the spinner ends stopped.
        assertEquals("[show, hide, hide, refresh]", events.toString());
        assertFalse(refreshLayout(view).isRefreshing());
    }

    /** Section 0 with two items, section 1 with one; records the headers it is asked for. */
    class Sections extends BaseAdapter implements StickyGridHeadersBaseAdapter {
        /**
         * Header 0 counts 2 items and header 1 counts 1, which sums to getCount's 3.
         */
        public int getCountForHeader(int header) { return 2 - header; }
        public int getNumHeaders() { return 2; }
        public int getCount() { return 3; }
        public Object getItem(int position) { return position; }
        public long getItemId(int position) { return position; }
        public View getView(int position, View convertView, ViewGroup parent) { return new TextView(activity); }

        /**
         * Logs each header index asked for, so the test can see that both sections got a header.
         */
        public View getHeaderView(int header, View convertView, ViewGroup parent) {
            events.add("header " + header);
            return new TextView(activity);
        }
    }

    @Test
    public void gridView2PutsAHeaderOverEachSection() {
        RefreshGridView2 view = show(new RefreshGridView2(activity, attrs("Trống", "2")));
        view.setAdapter(new Sections());
        layout();
        assertEquals("Trống hidden", placeHolder(view));
        // containsAll rather than equality, because a header may be asked for more than once.
        assertTrue(events.containsAll(Arrays.asList("header 0", "header 1")));
        // Each header takes a row of its own: header + filler, 2 items, header + filler, 1 item + filler.
        assertEquals(8, ((GridView) view.findViewById(R.id.dn_cv_grid_view)).getAdapter().getCount());
    }

    /** Rows whose first letter is their group; a row spans as many grid columns as it has digits. */
    class Rows extends RecyclerAdapter {
        /**
         * Not final, because the sticky-header test swaps the rows in place before notifying a
         * data change.
         */
        List<String> rows;

        Rows(RecyclerType type, String... rows) {
            super(activity, type);
            this.rows = Arrays.asList(rows);
        }

        /**
         * Items and headers share one layout, whose dn_container the vertical test measures.
         */
        public int getItemViewLayout(int viewType) { return R.layout.cell_header_light; }
        public int getHeaderViewLayout() { return R.layout.cell_header_light; }
        public int getItemCount() { return rows.size(); }
        /**
         * The grid test treats this as the row width: a two-digit row fills a whole row and
         * one-digit rows share one.
         */
        public int getSpanSize() { return 2; }

        public IGroupItem getItemAt(int position) {
            String row = rows.get(position);
            return new IGroupItem() {
                // The first letter's char code, so "a1" and "a2" share group 97 and "b1" forms its
                // own group.
                public long getHeaderId() { return row.charAt(0); }
                // Counts the digits after the letter: "a12" spans 2 and "a1" spans 1.
                public int getColSpan() { return row.length() - 1; }
            };
        }

        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindHeaderViewHolder(holder, position);
            // Logs the row at which a header was bound, which the test expects to be each group's
            // first row.
            events.add("header " + rows.get(position));
        }
    }

    private RefreshRecyclerView recycler(RecyclerAdapter adapter) {
        RefreshRecyclerView view = show(new RefreshRecyclerView(activity, attrs("Trống", null)));
        view.setAdapter(adapter);
        // Layout runs before returning so that row() can find the view holders.
        layout();
        return view;
    }

    /** The item view of a position. */
    private static View row(RefreshRecyclerView view, int position) {
        // Only positions with a laid-out view holder can be read; any other position gives null
        // and throws here.
        return ((RecyclerView) view.findViewById(R.id.dn_cv_recycler_view)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void recyclerViewStretchesVerticalRowsToTheScreen() {
        assertEquals("Trống shown", placeHolder(recycler(new Rows(RecyclerType.VERTICAL))));
        RefreshRecyclerView view = recycler(new Rows(RecyclerType.VERTICAL, "a1", "a2"));
        assertEquals("Trống hidden", placeHolder(view));
        // The row container of a vertical list is expected to be as wide as the display, in
        // pixels.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, row(view, 1).findViewById(R.id.dn_container).getLayoutParams().width);
    }

    @Test
    public void recyclerGridGivesEachRowItsColumns() {
        RefreshRecyclerView view = recycler(new Rows(RecyclerType.GRID, "a12", "a1", "a2"));
        // "a12" spans both columns, so row 0 sits above the others; "a1" and "a2" share the next
        // row, left to right.
        assertTrue(row(view, 0).getBottom() <= row(view, 1).getTop());
        assertEquals(row(view, 1).getTop(), row(view, 2).getTop());
        assertTrue(row(view, 1).getRight() <= row(view, 2).getLeft());
    }

    @Test
    public void recyclerStickyHeadersHeadEachGroupAndFollowDataChanges() {
        Rows rows = new Rows(RecyclerType.VERTICAL_HEADER, "a1", "a2", "b1");
        RefreshRecyclerView view = recycler(rows);
        // Groups a (a1, a2) and b (b1) bind their headers at their first rows.
        assertEquals("[header a1, header b1]", events.toString());
        // Headers are kept per group; a data change must bind them again.
        rows.rows = Arrays.asList("a3", "b2", "b3");
        events.clear();
        view.notifyDataSetChanged();
        layout();
        assertEquals("[header a3, header b2]", events.toString());

        // A plain list set afterwards has no headers over it.
        view.setAdapter(new Rows(RecyclerType.VERTICAL, "c1"));
        layout();
        // A top of 0 shows that no header space is left above the plain list's first row.
        assertEquals(0, row(view, 0).getTop());
    }

    @Test
    public void webViewLoadsAndPageEventsDriveTheSpinnerAndPlaceHolder() {
        RefreshWebView view = show(new RefreshWebView(activity, attrs("Không tải được trang", null)));
        view.setActionListener(new IWebActionListener() {
            // Records the call (add returns true) and allows any URL except one ending in .pdf.
            public boolean onLoadingUrl(String url) { return events.add("loading") && !url.endsWith(".pdf"); }
            public void onStarted(String url) { events.add("started " + url); }
            public void onFinished(String url) { events.add("finished"); }
            public void onError() { events.add("error"); }
        });
        // Robolectric's WebView only records the URL, so nothing is fetched from this address.
        String url = "http://127.0.0.1:9/news";
        view.loadUrl(url);
        WebView web = view.findViewById(R.id.dn_cv_web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // What the WebView reports while the page loads and fails, then follows a link.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A started page is expected to turn the spinner on, and the main-frame connect error
        // below to turn it off.
        client.onPageStarted(web, url, null);
        assertTrue(refreshLayout(view).isRefreshing());
        client.onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "refused"; }
        });
        assertFalse(refreshLayout(view).isRefreshing());
        client.onPageFinished(web, url);
        // The page finishing after an error shows the place holder; a later start and finish
        // without an error hides it again.
        assertEquals("Không tải được trang shown", placeHolder(view));
        // The listener lets the WebView follow a link or keeps it from one.
        assertFalse(client.shouldOverrideUrlLoading(web, url));
        // Traced: for .../news the listener returns true and the client does not override; for
        // .../news.pdf it returns false and the client overrides.
        assertTrue(client.shouldOverrideUrlLoading(web, url + ".pdf"));
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        assertEquals("Không tải được trang hidden", placeHolder(view));
        // Both shouldOverrideUrlLoading calls log "loading", between the first finish and the
        // second start.
        assertEquals("[started " + url + ", error, finished, loading, loading, started " + url + ", finished]", events.toString());
    }

    /** Terms with the given numbers of courses, each course a row 60 px high. */
    class Terms extends SectionAdapter {
        /**
         * Rows per section; the section count is the array's length.
         */
        final int[] rows;

        Terms(int... rows) { this.rows = rows; }
        public int getSectionCount() { return rows.length; }
        public int getRowCount(int section) { return rows[section]; }
        /**
         * Items read as "section.row", for example "1.0" for the first row of section 1.
         */
        public Object getRowItem(int section, int row) { return section + "." + row; }
        public View getHeaderView(int section, View convertView, ViewGroup parent) { return new TextView(activity); }

        public View getRowView(int section, int row, View convertView, ViewGroup parent) {
            TextView text = new TextView(activity);
            // A fixed 60 px height lets 40 rows exceed the screen, so the list can scroll.
            text.setHeight(60);
            return text;
        }
    }

    @Test
    public void tableViewListsSectionsAndRefreshesOnlyAtTheTop() throws Exception {
        RefreshTableView view = show(new RefreshTableView(activity, attrs("Chưa có học phí", null)));
        // No sections at all, so the place holder shows.
        view.setAdapter(new Terms());
        assertEquals("Chưa có học phí shown", placeHolder(view));
        view.setAdapter(new Terms(2, 40));
        layout();
        assertEquals("Chưa có học phí hidden", placeHolder(view));
        ListView list = ((TableView) view.findViewById(R.id.dn_cv_table_view)).getListView();
        // 2 section headers plus 2 and 40 rows make 44; position 3 is section 1's header, which is
        // disabled, and position 4 is its first row.
        assertEquals(44, list.getCount());
        assertFalse(list.getAdapter().isEnabled(3));
        assertEquals("1.0", list.getAdapter().getItem(4));

        // Robolectric draws no frames, so the scroll notice the next frame would send is sent here.
        Method scrolled = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        // Reflection reaches dispatchOnScrollChanged, which test code cannot call directly.
        scrolled.setAccessible(true);
        list.scrollListBy(400);
        layout();
        scrolled.invoke(refreshLayout(view).getViewTreeObserver());
        // Scrolling 400 px down leaves the list off its top, so pull-to-refresh is expected to be
        // off; scrolling back turns it on again.
        assertFalse(refreshLayout(view).isEnabled());
        list.scrollListBy(-400);
        layout();
        scrolled.invoke(refreshLayout(view).getViewTreeObserver());
        assertTrue(refreshLayout(view).isEnabled());
    }
}
